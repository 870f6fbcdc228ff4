/*
 * Tracks how long the service has been alive today and persists the figures in IdGenerator prefs
 * under last_monitor and alive_duration. start loads both values, registers a receiver for a
 * per-package action, takes a start sample and arms a one-shot alarm ten minutes ahead. Each alarm
 * broadcast adds the elapsed time and arms the next alarm, which forms the repeating chain. The
 * total restarts at zero on a new calendar day or when no earlier sample is stored.
 */
package com.fenvolin.lib.link.ipc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;

import java.util.Calendar;

/**
 * 使用自重复的闹钟定期记录服务在当天的存活时长
 */
class ServiceMonitor {
    private MonitorReceiver monitorReceiver;
    private PendingIntent monitorIntent;
    private long lastMonitorTime = 0;
    private long aliveDuration  = 0;
    private Context context;

    public ServiceMonitor(Context context) {
        this.context = context;
    }

    public void start(){
        lastMonitorTime = IdGenerator.getPrefs(context).getLong("last_monitor");
        aliveDuration = IdGenerator.getPrefs(context).getLong("alive_duration");
        registerMonitor();
        // The start sample only moves lastMonitorTime forward, so the gap since the last stored
        // sample is not counted as alive time.
        updateAliveDuration(true);
        scheduleAlarm();
    }

    public void stop(){
        if(monitorReceiver!=null){
            context.unregisterReceiver(monitorReceiver);
        }
    }

    private void registerMonitor() {
        if(monitorReceiver==null){
            monitorReceiver = new MonitorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getMonitorAction(context));
            // 以 34 为目标时动态注册的广播须标明不导出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(monitorReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(monitorReceiver, filter);
            }
        }
        if (monitorIntent == null) {
            Intent intent = new Intent(getMonitorAction(context));
            // Created once and reused by every scheduleAlarm call; request code 0 with
            // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action.
            monitorIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    private void scheduleAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 600000 ms, which is ten minutes. RTC uses wall-clock time and does not wake a
            // sleeping device, so a tick may arrive late.
            long interval = 10 * 60 * 1000;
            long time = System.currentTimeMillis() + interval;
            if(Build.VERSION.SDK_INT >= 19){
                alarmManager.setExact(AlarmManager.RTC, time, monitorIntent);
            }else{
                alarmManager.set(AlarmManager.RTC, time, monitorIntent);
            }
        } catch (Exception e) {
            // A failure here is only logged, so the alarm chain stops until start runs again.
            LinkLog.error("service monitor error:", e);
        }
    }

    private void updateAliveDuration(boolean isStart) {
        long currentTime = System.currentTimeMillis();
        // Example: samples at 10:00 and 10:10 on one day add 600000 ms. A restart at 11:00 the
        // same day adds nothing and just moves lastMonitorTime to 11:00. A sample after midnight
        // resets the total to 0.
        if (lastMonitorTime == 0) {
            aliveDuration = 0;
        } else  {
            if (isSameDay(lastMonitorTime,currentTime)) {
                if (!isStart) {
                    aliveDuration += currentTime - lastMonitorTime;
                }
            } else {
                aliveDuration = 0;
            }
        }
        lastMonitorTime = currentTime;
        IdGenerator.getPrefs(context).putLong("last_monitor",lastMonitorTime);
        IdGenerator.getPrefs(context).putLong("alive_duration",aliveDuration);
    }

    private boolean isSameDay(long time1, long time2) {
        Calendar time1Cal = Calendar.getInstance();
        Calendar time2Cal = Calendar.getInstance();
        time1Cal.setTimeInMillis(time1);
        time2Cal.setTimeInMillis(time2);

        // Compares year and day of year in the default time zone, so 23:55 and 00:05 the next
        // morning count as different days.
        return time1Cal.get(Calendar.YEAR) == time2Cal.get(Calendar.YEAR) &&
                time1Cal.get(Calendar.DAY_OF_YEAR) == time2Cal.get(Calendar.DAY_OF_YEAR);
    }

    private static String getMonitorAction(Context context){
        // The package name makes the action distinct per app, for example
        // com.fenvolin.lib.service.monitor.package.com.example.app.
        return "com.fenvolin.lib.service.monitor." + getMonitorPackageTag(context);
    }

    private static String getMonitorPackageTag(Context context) {
        return "package." + context.getPackageName();
    }

    class MonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAliveDuration(false);
            scheduleAlarm();
        }
    }
}
