/*
 * Keeps a periodic heartbeat on the connection. start registers a receiver and sends the first
 * beat at once. After each beat, HeartBeatPolicy picks the delay, and an exact wake-up alarm
 * broadcasts back to that receiver, which starts the next HeartBeatTask on one daemon thread. The
 * task's ManagerCallback either reschedules or hands the failure to ConnectionManager. Screen-on
 * and server-sent beats also trigger sends, and onReverseHeartBeat does nothing until start has
 * stored a context.
 */
package com.fenvolin.lib.link.network.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.network.host.ServerAddress;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HeartBeatManager {

    private static HeartBeatManager instance = new HeartBeatManager();

    public static HeartBeatManager getInstance(){return  instance;}

    private HeartBeatManager(){

    }

    private Context context;
    private HeartBeatReceiver receiver;
    private HeartBeatTask heartBeatTask;

    /**
     * A single daemon thread runs the tasks one after another, so a new task starts only after the
     * previous one has returned.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "heartbeat");
                    t.setDaemon(true);

                    return t;
                }

            }
    );

    /**
     * The PendingIntent is made once and reused, so each later setExact replaces the pending alarm
     * and each cancel hits it.
     */
    private PendingIntent alarmIntent;

    /**
     * Registers the receiver only when none is held, so repeated calls just reschedule. Passing
     * true while the policy is in ADIL yields interval 0, so the first beat goes out at once.
     */
    public synchronized void start(Context mContext) {
        context = mContext;
        if (receiver == null) {
            receiver = new HeartBeatReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getHeartBeatAction(context));
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // A failed registration is only logged; scheduling still goes ahead, but alarm
            // broadcasts will then not reach executeHeartBeat.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, intentFilter);
                }
            } catch (Exception e) {
                LinkLog.warn(e.toString());
            }
        }

        LinkLog.info("链接成功，准备发送心跳");
        scheduleNextHeartBeat(true);
    }

    /**
     * A null context means start never ran. Cancelling a task only sets its flag; a task already
     * waiting for a reply finishes its wait and then reports nothing.
     */
    public synchronized void stop() {
        if (this.context == null) {
            return;
        }

        LinkLog.info("链接断开，取消心跳任务");
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }
        this.successCount = 0;
        this.totalCost = 0;
        this.averageCost = 0;
        // reset does nothing while the status is ADIL, for example right after a failed beat, so
        // learned intervals then stay.
        HeartBeatPolicy.reset();

        //取消定时器
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
        //注销广播接收
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LinkLog.warn(e.toString());
            }
            receiver = null;
        }
    }

    /**
     * Answers a beat sent by the server, and both branches send at once. When the policy is not
     * ACTIVE, scheduling with true enters ACTIVE from another state, so getNextInterval returns 0
     * and sendNow runs.
     */
    public void onReverseHeartBeat() {
        if (context == null) {
            return;
        }

        if (!HeartBeatPolicy.isActive()) {
            LinkLog.info("收到服务器发送的反向心跳，转为活跃状态");
            scheduleNextHeartBeat(true);
        } else {
            LinkLog.info("收到服务器发送的反向心跳，直接回一个心跳");
            sendNow();
        }
    }

    private void sendNow() {
        nextDelay = 0;
        taskElapsed = 0;
        lastScheduleTime = SystemClock.elapsedRealtime();

        executeHeartBeat(context);
    }

    /**
     * Example: with the screen off, ADJUSTED, warm-up done and curHeart 240000, this arms a 240 s
     * alarm. A policy result of 0 sends at once instead.
     */
    private void scheduleNextHeartBeat(boolean isActive) {
        // A screen that is on, or an explicit active request, keeps the policy in active mode
        // with the fixed base interval.
        long interval = HeartBeatPolicy.getNextInterval(IdGenerator.isScreenOn(context) || isActive);
        if (interval == 0) {
            sendNow();
            return;
        }

        nextDelay = interval;
        taskElapsed = 0;
        lastScheduleTime = SystemClock.elapsedRealtime();

        try {
            if (alarmIntent == null) {
                Intent i = new Intent(getHeartBeatAction(context));
                alarmIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            // 延迟一段时间执行下一个心跳
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes a wall-clock time and wakes the device. setExact, available from
            // API 19, avoids the deferral that plain set gets there.
            long triggerAtTime = System.currentTimeMillis() + interval;

            LinkLog.debug("延迟一段时间发送下一个心跳 - " + "time: " + interval / 1000 + "s");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
            }
        } catch (Exception e) {
            // If arming fails, no further beat follows until a screen-on broadcast, a server-sent
            // beat or another start.
            LinkLog.debug("准备下一个心跳异常: ", e);
        }
    }

    private int successCount;

    private long totalCost;
    private long averageCost;

    private long nextDelay;
    private long taskElapsed;
    private long lastScheduleTime;

    class ManagerCallback implements HeartBeatCallback {
        Context context = null;

        ManagerCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onHeartBeatSucceeded(long timeCost) {
            LinkLog.debug("心跳包发送成功，准备下一个心跳");
            // A negative cost is left out of the statistics but still counts as a success for the
            // policy. The average is an integer: 120 and 95 ms give 215 / 2 = 107.
            if (timeCost >= 0) {
                successCount++;
                totalCost += timeCost;
                averageCost = totalCost / successCount;

            }

            HeartBeatPolicy.onHeartBeatSucceeded();

            scheduleNextHeartBeat(false);
        }

        @Override
        public void onHeartBeatFailed() {
            LinkLog.warn("心跳包发送失败，断开连接，重新连接");
            ServerAddress currentServer = ConnectionManager.getInstance(context).getCurrentServer();
            int baseInterval = HeartBeatPolicy.getBaseInterval();
            int maxInterval = HeartBeatPolicy.getMaxInterval();
            int intervalStep = HeartBeatPolicy.getIntervalStep();
            if (currentServer != null) {
                long elapsed = taskElapsed;
            }

            successCount = 0;
            totalCost = 0;
            averageCost = 0;
            // Leaves the policy in ADIL, so the next interval it returns is 0 and that beat is
            // sent immediately.
            HeartBeatPolicy.onHeartBeatFailed();

            ConnectionManager.getInstance(context).closeConnection();
            ConnectionManager.getInstance(context).scheduleHeartbeat(false);
        }

        @Override
        public void onNetworkUnavailable() {
            LinkLog.warn("网络不可用，断开并重新连接");

            ConnectionManager.getInstance(context).closeConnection();
            ConnectionManager.getInstance(context).scheduleHeartbeat(false);
        }
    }

    /**
     * Cancels the pending alarm so it cannot fire a second beat, and flags any earlier task as
     * cancelled. It then queues a new task, whose attempt limit is read from the policy at this
     * moment.
     */
    private void executeHeartBeat(Context context) {
        LinkLog.info("开始执行心跳任务...");
        taskElapsed = SystemClock.elapsedRealtime() - lastScheduleTime;

        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
        }

        if (heartBeatTask != null) {
            heartBeatTask.cancel();
        }
        heartBeatTask = new HeartBeatTask(this.context, new ManagerCallback(context));
        executor.execute(heartBeatTask);
    }

    private static String getHeartBeatAction(Context context) {
        return "com.fenvolin.lib.heart.beat." + getPackageTag(context);
    }

    private static String getPackageTag(Context context) {
        return "package." + context.getPackageName();
    }

    /**
     * Screen-on reschedules in active mode, but only while connected; from any status but ACTIVE
     * this yields 0 and an immediate send. Any other action is the alarm, and it starts a beat.
     */
    class HeartBeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                boolean connected = ConnectionManager.getInstance(context).isConnected();
                if (!connected) {
                    return;
                }

                LinkLog.debug("设备被唤醒，准备下一个心跳");
                scheduleNextHeartBeat(true);

            } else {
                executeHeartBeat(context);
            }
        }
    }
}
