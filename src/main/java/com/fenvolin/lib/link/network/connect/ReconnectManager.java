/*
 * Singleton that runs reconnect attempts on its own HandlerThread, with a backoff table. reconnect
 * and reconnectAfter reset the retry count, while scheduleReconnect takes the next delay from
 * RetryPolicy. Each attempt is message 100, handled by doReconnect, which gives up once the
 * retries are used, resumes if already connected, and otherwise asks SessionManager to connect.
 * pause drops the pending attempt and listens for connectivity changes, which trigger an immediate
 * reconnect once the network is back. cancelReconnect clears the pending attempt, the count and
 * the listener.
 */
package com.fenvolin.lib.link.network.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;
import com.fenvolin.lib.link.network.ConnectionManager;

import java.util.Random;

public class ReconnectManager {

    private static volatile ReconnectManager instance;

    private NetworkChangeReceiver receiver;
    private HandlerThread handlerThread;
    private ReconnectHandler handler;

    private Context context;
    /**
     * Time of the last scheduling call; used to add 10 s when calls come less than 10 s apart.
     */
    private long lastAttemptTime;

    private ReconnectManager(Context context) {
        this.context = context;
        startThread();
    }

    /**
     * Double-checked lock on a volatile instance. The first caller's context is kept for the life
     * of the singleton.
     */
    public static ReconnectManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReconnectManager.class) {
                if (instance == null) {
                    instance = new ReconnectManager(context);
                }
            }
        }
        return instance;
    }

    private final class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * Set by pause(), which registers this receiver.
         */
        ReconnectManager manager;

        /**
         * No-connectivity broadcasts are ignored. On a usable network the receiver unregisters
         * itself first, so one recovery triggers one reconnect, and nothing is scheduled if
         * already connected.
         */
        public void onReceive(Context context, Intent intent) {
            LinkLog.debug("检测到网络变化，执行相应的链接策略");
            boolean disconnected = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (disconnected) {
                LinkLog.debug("网络不可用，检测当前链接状态");
                return;
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                LinkLog.debug("网络恢复，尝试链接");
                manager.unregisterReceiver();
                if (!ConnectionManager.getInstance(manager.context).isConnected()) {
                    manager.reconnectAfter(0);
                }
            } else {
                LinkLog.debug("网络不可用，检测当前链接状态");
            }
        }
    }

    /**
     * All state is static, so every caller shares one retry count that doReconnect increments
     * after each failed doConnect.
     */
    static class RetryPolicy {
        private final static long[] retryDelays = new long[]{
                10 * 1000,    // 10s
                30 * 1000,    // 30s
                60 * 1000,    // 1min
                5 * 60 * 1000,    // 5min
                10 * 60 * 1000,    // 10min
                20 * 60 * 1000,    // 20min
                30 * 60 * 1000,    // 30min
                30 * 60 * 1000,    // 30min
                60 * 60 * 1000,    // 1h
                60 * 60 * 1000,    // 1h
                60 * 60 * 1000,    // 1h
                60 * 60 * 1000,    // 1h
                60 * 60 * 1000,    // 1h
        };

        /**
         * There are 13 entries, and hasRetriesLeft requires retryCount + 1 < 13. Retries stay
         * available while retryCount is 0 through 11; after 12 failures, currentAttempt is 13 and
         * doReconnect gives up.
         */
        private final static int maxRetries = retryDelays.length;
        private static int retryCount = 0;

        public static void incrementRetry() {
            retryCount++;
        }
        public static void resetRetry() {
            retryCount = 0;
        }
        public static boolean hasRetriesLeft() {
            return currentAttempt() < maxRetries;
        }

        public static int currentAttempt() {
            return retryCount + 1;
        }

        /**
         * Returns 0 to 2999 ms.
         */
        public static long randomJitter() {
            return new Random().nextInt(3 * 1000);
        }

        /**
         * For example, retryCount 2 gives 60000 ms plus 0 to 2999 ms of jitter. A count past the
         * table gives 1 h plus jitter.
         */
        public static long nextDelay() {
            long delay = randomJitter();
            if (retryCount < retryDelays.length) {
                delay = retryDelays[retryCount] + delay;
            } else {
                delay = delay + 60 * 60 * 1000;
            }
            return delay;
        }
    }

    private void startThread() {
        // Stops any existing thread first, so the manager keeps one HandlerThread at a time.
        if(handler != null || handlerThread != null){
            stopThread();
        }

        handlerThread = new HandlerThread("ReconnectManager");
        handlerThread.setDaemon(true);
        handlerThread.start();
        handler = new ReconnectHandler(handlerThread.getLooper());
    }

    /**
     * Resets the count and fires after only the jitter, 0 to 3 s.
     */
    public synchronized void reconnect() {
        reconnectAfter(RetryPolicy.randomJitter());
    }

    public synchronized void reconnectAfter(long delay) {
        RetryPolicy.resetRetry();
        scheduleReconnectAfter(delay);
    }

    public synchronized void scheduleReconnect() {
        scheduleReconnectAfter(RetryPolicy.nextDelay());
    }

    /**
     * For example, a call with delay 0 made 4 s after the previous one runs after 10000 ms.
     * Because lastAttemptTime is updated before sending, the resend path below adds another 10 s:
     * a 5000 ms delay becomes 15000 ms.
     */
    private void scheduleReconnectAfter(long delay) {
        long now = System.currentTimeMillis();
        long difference = now - lastAttemptTime;

        // 距离上次触发不足 10s 时延长重连延迟
        if(difference < 10 * 1000) {
            LinkLog.debug("距离上次触发重连时间不足 10s，这里延长下重连时间");
            delay += 10 * 1000;
        }
        lastAttemptTime = now;

        LinkLog.debug("重连延迟: " + delay + ", 当前重试次数: " + RetryPolicy.currentAttempt());

        boolean success = false;
        if (handler != null) {
            // Removing message 100 first keeps at most one pending attempt; a new schedule
            // replaces the earlier one.
            handler.removeMessages(100);
            success = delay > 0 ? handler.sendEmptyMessageDelayed(100, delay) :
                    handler.sendEmptyMessage(100);
        }
        // The send fails when the handler is null, for example after stopThread in doReconnect. A
        // new thread is then started and the schedule repeated.
        if (!success) {
            LinkLog.warn("发送重连命令失败，再次发送");
            startThread();
            scheduleReconnectAfter(delay);
        }
    }

    /**
     * 暂停重连，网络恢复后再重连
     */
    public void pause() {
        if(handler != null) {
            handler.removeMessages(100);
        }
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            receiver.manager = this;
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void cancelReconnect() {
        if(handler != null) {
            handler.removeMessages(100);
        }
        RetryPolicy.resetRetry();

        unregisterReceiver();
    }

    /**
     * 执行一次重连：超过最大重试次数则退出重连，已连接则直接回调成功，
     * 否则发起连接，失败时累加重试次数
     */
    private void doReconnect() {
        if (!RetryPolicy.hasRetriesLeft()){
            stopThread();
            ConnectionManager.getInstance(context).onConnectFail();
            LinkLog.debug("超过最大重试次数，退出重连");
            return;
        }

        if(ConnectionManager.getInstance(context).isConnected()){
            handler.removeMessages(100);
            LinkLog.debug("开始重连，但是连接已经建立，直接回调成功");
            ConnectionManager.getInstance(context).resumeConnection();
            return;
        }

        // No follow-up is scheduled here; another attempt happens only when a caller invokes one
        // of the scheduling methods.
        if (!SessionManager.getInstance(context).doConnect()) {
            LinkLog.error("重连失败，按照已有策略执行后续操作");
            RetryPolicy.incrementRetry();
        }
    }

    private synchronized void stopThread() {
        if (handler != null) {
            handler.removeMessages(100);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * 取消注册网络监听广播
     */
    private void unregisterReceiver() {
        LinkLog.debug("取消注册网络链接监听广播");
        // Unregistering a receiver that Android no longer holds throws; the exception is logged,
        // and receiver then stays set.
        try {
            if(receiver == null) return;
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            LinkLog.exception("取消注册网络链接监听广播异常: ", e);
        }
    }

    private class ReconnectHandler extends Handler {

        public ReconnectHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message runs doReconnect; only what = 100 is ever sent.
         */
        @Override
        public void handleMessage(Message msg) {
            doReconnect();
        }
    }

}
