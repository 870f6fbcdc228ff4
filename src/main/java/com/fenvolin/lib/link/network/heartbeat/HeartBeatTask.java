/*
 * Sends one heartbeat and reports the result through the callback: network unavailable, a reply,
 * or failure once the allowed attempts are used. Each attempt waits on ResultHolder for up to 10 s
 * and retries only when that wait returns null; an exception fails at once.
 */
package com.fenvolin.lib.link.network.heartbeat;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.util.NetworkUtils;
import com.fenvolin.lib.link.util.ResultHolder;
import com.fenvolin.lib.link.network.ConnectionManager;

class HeartBeatTask implements Runnable {

    private Context context;
    private HeartBeatCallback callback;
    private long startTime;

    private int maxRetry = 1;
    private int retryCount = 0;

    /**
     * cancel and run may be called on different threads, and volatile makes the flag visible to
     * run.
     */
    private volatile boolean cancelled = false;

    HeartBeatTask(Context mContext, HeartBeatCallback heartBeatCallback) {
        context = mContext;
        callback = heartBeatCallback;

        // Fixed when the task is built, so the policy state at scheduling time decides the attempt
        // limit.
        maxRetry = HeartBeatPolicy.getRetryTimes();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            LinkLog.debug("heart beat task has cancel");
            return;
        }

        // Set only once, so the reported cost covers every attempt, including retry waits.
        startTime = SystemClock.elapsedRealtime();
        sendHeartBeat();
    }

    private void sendHeartBeat() {
        if (cancelled) {
            LinkLog.debug("心跳任务已取消");
            return;
        }

        retryCount++;
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                LinkLog.info("发送心跳包...");
                ConnectionManager.getInstance(context).sendHeartbeat();
                Object result = ResultHolder.await("key_blocker_heartbeat", 10000L);
                // Checked again after the possibly long wait, so a task replaced in the meantime
                // reports nothing.
                if (cancelled) {
                    LinkLog.debug("心跳任务已取消");
                    return;
                }

                if (result == null) {
                    // retryCount already counts this attempt: with maxRetry 2, the first null
                    // result retries and the second reports failure.
                    if (retryCount < maxRetry) {
                        LinkLog.info("发送心跳包失败，重试...");
                        sendHeartBeat();
                        return;
                    }
                    callback.onHeartBeatFailed();
                } else {
                    callback.onHeartBeatSucceeded(SystemClock.elapsedRealtime() - startTime);
                }
            } catch (Exception e) {
                LinkLog.debug("发送心跳包错误", e);
                callback.onHeartBeatFailed();
            }
        } else {
            callback.onNetworkUnavailable();
        }
    }
}
