/*
 * Base for connection strategies. start() runs the subclass's connect() on a shared single daemon
 * thread, and subclasses queue attempts through scheduleConnect, whose Timer later calls
 * runConnectTask. The first connected task to reach onSuccess sets connected under lock, then
 * cancels the timer, the running tasks and the pool. It then hands the connection to
 * LongConnectionManager and adds its address to the HostPool. Failures go to the subclass's
 * onFailure.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.connection.AbstractConnection;
import com.fenvolin.lib.link.network.host.HostPool;
import com.fenvolin.lib.link.network.host.ServerAddress;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

abstract class ConnectionScheme {

    /**
     * started is checked by start() to reject a second call on the same instance; connected is set
     * by the first successful task and read under lock to stop further scheduling.
     */
    protected volatile boolean started;
    protected volatile boolean connected;

    public interface ConnectionCallback {
        void onSuccess(ConnectTask result);
        void onFailure(ConnectTask result);
    }

    /**
     * Threads are daemons so pending connection work does not keep the process alive; the counter
     * only makes thread names distinct.
     */
    protected static final class ConnectThreadFactory implements ThreadFactory {

        private int threadCount = 0;

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CreateConnectionExecutorService :" + threadCount++);
            t.setDaemon(true);
            return t;
        }
    }

    /**
     * Static, so every scheme instance shares this one thread and their connect() calls run one
     * after another.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ConnectionScheme");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Runs on the Timer's thread, so runConnectTask implementations are called there, not on the
     * executor thread.
     */
    private class ScheduleTask extends TimerTask {

        private ServerAddress serverInfo;

        ScheduleTask(ServerAddress serverInfo) {
            this.serverInfo = serverInfo;
        }

        @Override
        public void run() {
            runConnectTask(serverInfo);
        }
    }

    protected Context context;
    protected LongConnectionManager callback;
    protected HostPool listener;
    protected Object lock = new Object();
    protected Timer timer;
    protected ThreadPoolExecutor threadPool;
    protected List<ConnectTask> connectTasks;
    protected CopyOnWriteArrayList<ConnectTask> runningTasks;
    protected List<ServerAddress> serverList;

    /**
     * listener is dereferenced here, so it must not be null.
     */
    public ConnectionScheme(Context context, LongConnectionManager callback, HostPool listener) {
        this.context = context;
        this.callback = callback;
        this.listener = listener;
        this.serverList = listener.getHosts();
    }

    /**
     * started is never reset in this class, so each instance can be started once; a second call
     * throws MultipleRequestConnectException.
     */
    public void start() throws LinkException {
        if (started) {
            throw new LinkException.MultipleRequestConnectException();
        }
        started = true;
        try {
            executor.execute(new Runnable() {
                public void run() {
                    connect();
                }
            });
        } catch (Error ignored) {
            // 丢失执行失败的任务，request 线程会在超时后返回
        }
    }

    protected void scheduleConnect(ServerAddress serverInfo, long delay) {
        if (serverInfo == null) {
            LinkLog.warn("服务信息为空，不进行链接");
            return;
        }

        LinkLog.debug("准备链接 - delay:" + delay + ", info: " + serverInfo.toString());

        // The timer is created lazily outside the lock; it is reused until cancelAll cancels it
        // and sets it to null.
        if (timer == null) {
            timer = new Timer();
        }
        // Shares lock with onSuccess, so once connected is true and cancelAll has cancelled the
        // timer, no task is scheduled on that cancelled timer.
        synchronized (lock) {
            if (!connected) {
                TimerTask task = new ScheduleTask(serverInfo);
                timer.schedule(task, delay);
            }
        }
    }

    protected abstract void connect();

    protected abstract void runConnectTask(ServerAddress serverInfo);

    /**
     * A null task is ignored, and a task whose connection is null or not connected is routed to
     * onFailure. Only the first success under lock wins; later ones log and return. The callback
     * and addHost run outside the lock.
     */
    protected void onSuccess(ConnectTask task) {
        if (task == null) {
            return;
        }
        AbstractConnection connection = task.getConnection();
        if (connection == null || !connection.isConnected()) {
            onFailure(task);
            return;
        }
        synchronized (lock) {
            if(connected){
                LinkLog.debug("connection task connect success,but other task has connect success yet!");
                return;
            }
            LinkLog.debug("build connection success " + task.getServerInfo().toString());

            connected = true;
            cancelAll();
        }
        if (callback != null) {
            callback.onConnected(connection);
        }
        listener.addHost(task.getServerInfo());
    }

    protected abstract void onFailure(ConnectTask task);

    /**
     * Called while holding lock from onSuccess. Cancelling the Timer drops every pending
     * ScheduleTask, each running task gets its cancel flag set, and the pool is shut down without
     * waiting.
     */
    protected void cancelAll() {
        LinkLog.debug("关闭链接线程池");
        if (timer != null) {
            timer.cancel();
            timer = null;
            LinkLog.debug("链接计时器已取消并置空");
        }

        if (runningTasks != null) {
            for (int i = 0; i < runningTasks.size(); i++) {
                ConnectTask task = runningTasks.get(i);
                if (task != null) {
                    task.cancel();
                }
                LinkLog.debug("取消任务:" + (i + 1) + "/" + runningTasks.size() + ", " + task.getServerInfo().toString());
            }
        }

        if (threadPool != null && !threadPool.isShutdown()) {
            // shutdown() lets tasks already submitted finish, so they rely on the cancelled flag
            // set above to stop early.
            threadPool.shutdown();
            threadPool = null;
            LinkLog.debug("链接线程池已关闭");
        }
    }

    protected abstract int getRetryLimit();

    protected List<ServerAddress> getServerList() {
        return serverList;
    }
}
