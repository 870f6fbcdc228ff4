/*
 * Static helpers for the push module: posting work to the main thread, checking connectivity,
 * mapping a PushType to its report code, blocking until PushManager has registered its channels,
 * and deciding whether the current process is the app's main process. The process check drives
 * PushManager.registerChannels, which opens channels only when getProcessName matches the package
 * name. On API 28 and above the name comes from Application.getProcessName; below that it is read
 * through reflection on android.app.ActivityThread, trying three lookups in turn and falling back
 * to an empty string.
 */
package com.fenvolin.lib.push;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class PushUtils {
    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    /**
     * Bound to the main looper at class load, so runnables passed to post and postDelayed run on
     * the main thread whichever thread submits them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Without a context the check can't be made and the network is assumed available.
        if (context == null) {
            return true;
        }

        boolean available = true;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info == null) {
                available = false;
            } else {
                // Either flag counts as available; any exception from the lookup leaves the result
                // at true.
                available = info.isAvailable() || info.isConnected();
            }
        } catch (Exception e) {
        }
        return available;
    }

    /**
     * 根据通道类型获取发送渠道代码
     *
     * @param pushType 通道类型
     * @return 对应的推送通道渠道代码（上报服务端数据）
     */
    public static int getChannelCode(PushConstants.PushType pushType) {

        // Unlisted types, GETUI_PLUS included, fall back to 3001, the same code as GETUI; for
        // example XIAOMI gives 2001 and MZ 2003.
        int code = 3001;
        if(pushType == PushConstants.PushType.GETUI){
           code = 3001;
        }else if(pushType == PushConstants.PushType.XIAOMI){
            code = 2001;
        }else if(pushType == PushConstants.PushType.XINGE){
            code = 3002;
        }else if(pushType == PushConstants.PushType.HW){
            code = 2002;
        }else if(pushType == PushConstants.PushType.MZ){
            code = 2003;
        }
        return code;
    }

    /**
     * 等待push注册完成
     *
     * @param context context
     */
    public static void waitForPushInit(Context context) {
        long startTime = System.currentTimeMillis();
        PushManager pushManager = PushManager.getInstance(context);
        if (!pushManager.isInitialized()) {
            String threadName = Thread.currentThread().getName();
            // wait needs the monitor of the object it is called on, so the loop holds the lock on
            // the thread-name string; the 10 ms timeout makes it poll isInitialized instead of
            // relying on notify.
            synchronized (threadName) {
                // The loop ends only once isInitialized returns true; there is no overall timeout.
                while (!pushManager.isInitialized()) {
                    try {
                        logger.debug("wait push init:" + Thread.currentThread().getName());
                        threadName.wait(10);
                    } catch (Throwable e) {
                    }
                }
            }
        }
        long useTime = System.currentTimeMillis() - startTime;
        // Only logs; a wait of, say, 1500 ms still returns normally.
        if (useTime > 1000) {
            logger.warn("wait push init spent too much time:" + useTime);
        }
    }

    /**
     * 判断当前进程是否是主进程
     *
     * @param context context
     * @return 是主进程返回true
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            logger.warn("======> isMainProcess context == null");
            return false;
        } else {
            String processName = getProcessName(context);
            // A null or empty name, which the reflective path returns on failure, counts as not
            // the main process.
            if (TextUtils.isEmpty(processName)) {
                return false;
            } else {
                // Android names secondary processes package:suffix, so they fail this exact
                // comparison.
                return context.getPackageName().equals(processName);
            }
        }
    }

    /**
     * 得到当前进程名 API 28以上采用系统方法获取进程名
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            return getProcessNameLegacy(context);
        }
    }

    /**
     * 利用反射获取进程名 获取不到则返回空字符串
     */
    private static String getProcessNameLegacy(Context context) {
        Object activityThread = getActivityThread(context);
        if (activityThread == null) {
            return "";
        }
        try {
            Method m = activityThread.getClass().getMethod("currentProcessName");
            m.setAccessible(true);
            return (String) m.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Object getActivityThread(Context context) {
        // Lookups are tried from the static field, then the static method, then the Application's
        // loaded-APK field; the first non-null result wins and each failure is only logged.
        Object activityThread = getActivityThreadFromField();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadFromMethod();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadFromLoadedApk(context);

        return activityThread;
    }

    /**
     * 从 android.app.ActivityThread 中的静态字段中获取
     */
    private static Object getActivityThreadFromField() {
        Object activityThread = null;
        try {
            Class aClass = Class.forName("android.app.ActivityThread");
            Field field = aClass.getDeclaredField("sCurrentActivityThread");
            field.setAccessible(true);
            activityThread = field.get(null);
        } catch (Exception e) {
            logger.warn("getActivityThreadInActivityThreadStaticField: " + e.getMessage());
        }
        return activityThread;
    }

    /**
     * 从 android.app.ActivityThread 中的静态方法中获取
     */
    private static Object getActivityThreadFromMethod() {
        Object activityThread = null;
        try {
            Class aClass = Class.forName("android.app.ActivityThread");
            Method method = aClass.getMethod("currentActivityThread");
            activityThread = method.invoke(null);
        } catch (Exception e) {
            logger.warn("getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
        }
        return activityThread;
    }

    /**
     * 从 Application 中的 mLoadedApk 字段中的属性 mActivityThread 中获取
     */
    private static Object getActivityThreadFromLoadedApk(Context context) {
        Object activityThread = null;
        try {
            Field field = Application.class.getDeclaredField("mLoadedApk");
            field.setAccessible(true);
            // The field is declared on Application, so this only works when the context is an
            // Application instance; any other context throws here and the method returns null.
            Object mLoadedApk = field.get(context);
            Field aThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            aThreadField.setAccessible(true);
            activityThread = aThreadField.get(mLoadedApk);
        } catch (Exception e) {
            logger.warn("getActivityThreadInLoadedApkField: " + e.getMessage());
        }
        return activityThread;
    }

}
