/*
 * Tries a WebSocket connection to the first server address only and treats the first failure as
 * final. The task runs on a pool that is created lazily inside the lock, sized by getRetryLimit. A
 * failed task is recorded and its host removed, every task is cancelled, and the callback is told
 * that all attempts failed. It relies on state held by ConnectionScheme: lock, connected,
 * runningTasks, threadPool, connectTasks, listener and callback.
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
 * WebSocket 连接调度器, 只连接第一个服务器地址, 连接失败后取消所有任务
 */

public class SingleConnectScheduler extends ConnectionScheme {

    /**
     * Cached pool size; zero means the value has not been loaded yet.
     */
    private int maxConcurrent;

    public SingleConnectScheduler(Context context, LongConnectionManager manager, HostPool hostPool) {
        super(context, manager, hostPool);
    }

    @Override
    public void connect() {
        List<ServerAddress> serverList = getServerList();
        if (serverList == null || serverList.size() == 0) {
            LinkLog.error("服务信息为空，不能请求连接");
            return;
        }

        // Any addresses after the first are ignored, and the attempt is scheduled with no delay.
        scheduleConnect(serverList.get(0), 0);
    }

    @Override
    protected int getRetryLimit() {
        // A configured value of 0 falls back to 5; a value of 3 gives a pool of three fixed
        // threads. Once set, the value is never reloaded.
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
            // Checked under the lock, so no new task starts after a success has been recorded.
            if (connected) {
                return;
            }

            try {
                ConnectTask task = new WebSocketConnectTask(context, info, new ConnectionCallback() {
                    @Override
                    public void onSuccess(ConnectTask task) {
                        SingleConnectScheduler.this.onSuccess(task);
                    }

                    @Override
                    public void onFailure(ConnectTask task) {
                        SingleConnectScheduler.this.onFailure(task);
                    }
                });

                // 缓存当前执行的任务
                if (runningTasks == null) {
                    runningTasks = new CopyOnWriteArrayList<ConnectTask>();
                }

                // contains() uses ConnectTask.equals, so a task equal to one already running is
                // not submitted twice.
                if (!runningTasks.contains(task)) {
                    runningTasks.add(task);

                    if (threadPool == null) {
                        int retryLimit = getRetryLimit();
                        // Core and maximum sizes are equal, so the pool is fixed. If all threads
                        // are busy and the 100-slot queue is full, execute throws, and the catch
                        // below logs the error.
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
        // Checked without the lock; a late failure after success is dropped.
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

            // One failure is enough to end the whole attempt, since only one address was tried.
            cancelAll();

            if (callback != null) {
                callback.onAllFailed();
            }
        }
    }
}
