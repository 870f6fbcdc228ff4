/*
 * Builds TCP connections by starting a task for every server address, with staggered start delays.
 * Each task runs a TcpConnectTask on a shared fixed pool that is created lazily under the lock.
 * Failures are recorded and their hosts removed. Only when the number of failed tasks equals the
 * number of addresses does it cancel everything and report that all attempts failed; success
 * handling comes from ConnectionScheme.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;

import com.fenvolin.lib.link.network.host.HostPool;
import com.fenvolin.lib.link.network.host.ServerAddress;
import com.fenvolin.lib.link.network.host.ServerConfigManager;
import com.fenvolin.lib.link.util.LinkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 交错建立长链调度器, 针对 TCP 协议
 */

public class StaggeredConnectScheduler extends ConnectionScheme {

    /**
     * Cached pool size; zero means the value has not been loaded from ServerConfigManager yet.
     */
    private int maxConcurrent;

    public StaggeredConnectScheduler(Context context, LongConnectionManager manager, HostPool hostPool) {
        super(context, manager, hostPool);
    }

    @Override
    public void connect() {
        List<ServerAddress> serverList = getServerList();
        if (serverList == null || serverList.size() == 0) {
            LinkLog.error("serverInfo list is null when connectionScheme");
            return;
        }

        for (int i = 0; i < serverList.size(); i++) {
            // Delays grow by 2 seconds per index and cap at 10 seconds, so seven addresses start
            // at 0, 2, 4, 6, 8, 10 and 10 seconds.
            switch (i) {
                case 0:
                    scheduleConnect(serverList.get(i), 0);
                    break;
                case 1:
                    scheduleConnect(serverList.get(i), 2 * 1000);
                    break;
                case 2:
                    scheduleConnect(serverList.get(i), 4 * 1000);
                    break;
                case 3:
                    scheduleConnect(serverList.get(i), 6 * 1000);
                    break;
                case 4:
                    scheduleConnect(serverList.get(i), 8 * 1000);
                    break;
                default:
                    scheduleConnect(serverList.get(i), 10 * 1000);
                    break;
            }
        }
    }

    @Override
    protected int getRetryLimit() {
        // A configured 0 falls back to 5 threads. The result is cached, so later config changes
        // have no effect on this instance.
        if (maxConcurrent == 0) {
            maxConcurrent = ServerConfigManager.getInstance().getMaxConnect(context);

            if (maxConcurrent == 0) {
                maxConcurrent = 5;
            }
        }

        LinkLog.info("最大并发链接数: " + maxConcurrent);
        return maxConcurrent;
    }

    @Override
    protected void runConnectTask(ServerAddress info) {
        if (info == null) {
            return;
        }

        synchronized (lock) {
            // Under the lock, a staggered task whose delay ends after a success has been recorded
            // is skipped.
            if (connected) {
                return;
            }

            try {
                ConnectTask task = new TcpConnectTask(context, info, new ConnectionCallback() {
                    @Override
                    public void onSuccess(ConnectTask task) {
                        StaggeredConnectScheduler.this.onSuccess(task);
                    }

                    @Override
                    public void onFailure(ConnectTask task) {
                        StaggeredConnectScheduler.this.onFailure(task);
                    }
                });

                // 缓存当前执行的任务
                if (runningTasks == null) {
                    runningTasks = new CopyOnWriteArrayList<ConnectTask>();
                }

                // Uses ConnectTask.equals, so an equal task already in runningTasks is not
                // submitted again.
                if (!runningTasks.contains(task)) {
                    runningTasks.add(task);

                    if (threadPool == null) {
                        int retryLimit = getRetryLimit();
                        // Fixed pool of retryLimit threads. With more addresses than threads, the
                        // extra tasks wait in the 100-slot queue.
                        threadPool = new ThreadPoolExecutor(retryLimit, retryLimit, 0, TimeUnit.SECONDS,
                                new ArrayBlockingQueue<Runnable>(100), new ConnectThreadFactory());
                    }

                    // 提交执行
                    threadPool.execute(task);

                    LinkLog.info("执行链接任务: " + task.getServerInfo().toString());
                }
            } catch (Exception e) {
                LinkLog.error("执行链接任务失败: ", e);
            }
        }
    }

    @Override
    protected void onFailure(ConnectTask task) {
        // Read without the lock; failures reported after a success are ignored.
        if (connected) {
            return;
        }

        if (task == null) {
            return;
        }

        synchronized (lock) {
            LinkLog.warn("链接失败回调: " + task.getServerInfo().toString());

            if (connectTasks == null) {
                connectTasks = new ArrayList<ConnectTask>();
            }

            connectTasks.add(task);

            listener.removeHost(task.getServerInfo());

            // Every failure is counted. With three addresses, only the third failure cancels the
            // remaining work and fires onAllFailed.
            if (connectTasks.size() == serverList.size()) {
                cancelAll();

                if (callback != null) {
                    callback.onAllFailed();
                }
            }
        }
    }
}
