/*
 * Static helpers for the link library: running work on the main thread or on one of two background
 * pools, caching the "lib_link" preference wrapper, starting, binding and unbinding services with
 * failures logged instead of thrown, checking running services and screen state, and issuing
 * wrapping integer ids. The Handler, id counter and pools are created when the class loads. The
 * preference wrapper is created on the first getPrefs call. Callers need no setup step beyond
 * passing a Context where one is asked for.
 */
package com.fenvolin.lib.link.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PrefsManager.SharedPrefs prefs;

    private static AtomicInteger sequence = new AtomicInteger(1);

    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads past the core
     * size when the queue is full, which never happens here. Tasks therefore run one at a time in
     * submission order, and the one thread is reclaimed after 10 idle seconds.
     */
    private static ExecutorService workerPool = new ThreadPoolExecutor(1, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory());

    /**
     * A separate pool of the same shape, so tasks sent here queue independently of runOnWorker
     * tasks.
     */
    private static ExecutorService taskPool = new ThreadPoolExecutor(1, 10, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory());

    private final static class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;

        @Override
        public Thread newThread(Runnable r) {
            // Each factory keeps its own counter, so both pools name threads link:0, link:1 and so
            // on. Daemon threads do not keep the JVM from exiting.
            Thread t = new Thread(r, "link:" + (threadCount++));
            t.setDaemon(true);
            return t;
        }
    }

    public static void runOnMainThread(Runnable runnable){
        // Runs inline when already on the main looper's thread, so the effect is visible before
        // returning. A null runnable is skipped only on this path.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if(runnable != null) {
                runnable.run();
            }
        }
        else {
            runOnMainThreadDelayed(runnable, 0);
        }
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay){
        mainHandler.postDelayed(runnable, delay);
    }

    public static PrefsManager.SharedPrefs getPrefs(Context context){
        // Not synchronized, but PrefsManager returns one shared wrapper per name, so a racing
        // second call ends up holding the same object.
        if(prefs == null){
            prefs = PrefsManager.getPreferences(context, "lib_link");
        }
        return prefs;
    }

    public static String getLinkProcessName(Context context){
        if(context == null)
            return null;
        // For a package named a.b this yields a.b:link.
        return context.getPackageName() + ":link";
    }

    private static String processName;

    public static void runOnWorker(Runnable runnable){
        workerPool.execute(runnable);
    }

    public static void runOnTaskPool(Runnable runnable){
        taskPool.execute(runnable);
    }

    public static void startServiceSafely(Context context, Intent intent){
        if(context == null || intent == null)
            return;
        try {
            // Any exception from startService is caught and logged, so the caller gets no signal
            // of failure.
            context.startService(intent);
            LinkLog.debug("服务启动成功: " + intent.toString());
        } catch (Exception e) {
            LinkLog.error("服务启动成功: ", e);
        }
    }

    public static void bindServiceSafely(Context context, Intent intent, ServiceConnection serviceConnection, int flag){
        if(context == null || intent == null || serviceConnection == null)
            return;
        try{
            // The boolean returned by bindService is not checked, so the debug line is written
            // whenever no exception is thrown.
            context.bindService(intent, serviceConnection, flag);
            LinkLog.debug("服务绑定成功: " + intent.toString());
        }
        catch (Exception e){
            LinkLog.error("服务绑定失败: ", e);
        }
    }

    public static void unbindServiceSafely(Context context, ServiceConnection serviceConnection){
        if(context == null || serviceConnection == null)
            return;
        try{
            context.unbindService(serviceConnection);
        }
        catch (Exception e){
            LinkLog.error("解绑服务失败:", e);
        }
    }

    /**
     * 对应服务是否已运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are examined, and a match needs the exact fully qualified
        // class name of the service component.
        List<ActivityManager.RunningServiceInfo>  serviceList = activityManager.getRunningServices(200);
        if(serviceList == null || serviceList.isEmpty()) {
            return false;
        }
        for(int i = 0; i < serviceList.size(); i++) {
            if(serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context cxt) {
        PowerManager pm = null;
        try {
            pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
        } catch (Exception e) {
        }
        // When the PowerManager cannot be obtained, the screen is treated as on.
        if (pm == null) return true;

        // isInteractive exists from API 20 (KITKAT_WATCH); older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isScreenOn();
        } else {
            return pm.isInteractive();
        }
    }

    /**
     * Compare-and-set loop: read the counter, compute the next value, and retry if another thread
     * changed it in between, so each successful update hands out a distinct value until the
     * counter wraps. The first id is 2 because the counter starts at 1. When the next value would
     * reach Integer.MAX_VALUE it wraps to 1: current 2147483646 gives 2147483647, which is
     * replaced by 1.
     */
    public static int nextId(){
        int current;
        int id;
        do {
            current = sequence.get();
            id = current + 1;
            if(id >= Integer.MAX_VALUE) {
                id = 1;
            }
        } while(!sequence.compareAndSet(current, id));
        return id;
    }

    /**
     * An ack carries the seq of the packet it answers, which is that message's packet number.
     */
    public static int seqToMessageId(int seq){
        return seq;
    }

    /**
     * Unboxes, mapping null to 0 instead of throwing.
     */
    public static int toIntOrZero(Integer m){
        if(m != null){
            return m;
        }
        return 0;
    }

    /**
     * Produces text such as packetNum:42.
     */
    public static String formatPacketNum(int packetNum){
        return "packetNum:" + packetNum;
    }
}
