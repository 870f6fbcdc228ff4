/*
 * Queries the Tinker hot-patch library only through reflection, so this class has no compile-time
 * link to it. Each method turns any exception into a null or false result. getPatchFile resolves
 * the host's application-like object and returns the loaded patch resource file. The other two
 * methods check whether the current process is the patch process and whether the patch service is
 * running.
 */
package com.qualator.framework.tinker;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class TinkerHelper {

    /**
     * 获取Tinker补丁文件
     * @param application
     * @return 补丁文件
     */
    public static File getPatchFile(Application application) {
        try {
            Class classTinkerHelper = Class.forName("com.tencent.tinker.lib.tinker.TinkerApplicationHelper");
            Class classApplicationLike = Class.forName("com.tencent.tinker.entry.ApplicationLike");

            // First tries a public getApplicationLike() method. If that method is missing,
            // NoSuchMethodException goes to the catch, so the field fallback runs only when the
            // method exists but returns null.
            Object applicationlike = application.getClass().getMethod("getApplicationLike").invoke(application);
            if(applicationlike == null) {
                applicationlike = application.getClass().getField("applicationLike").get(application); // 回退获取成员变量 applicationLike
            }

            // Passes applicationlike as the only argument to static helpers that take an
            // ApplicationLike; a false load result goes straight to returning null.
            if((Boolean)classTinkerHelper.getDeclaredMethod("isTinkerLoadSuccess", classApplicationLike).invoke(null, applicationlike)) {
                String path = (String)classTinkerHelper.getDeclaredMethod("getLoadRes", classApplicationLike).invoke(null, applicationlike);
                if(!TextUtils.isEmpty(path)) {
                    File patchFile = new File(path);
                    // Only an existing, regular, non-empty file is returned; a zero-length file,
                    // for example, yields null.
                    if(patchFile.exists() && patchFile.isFile() && patchFile.length() > 0)
                        return patchFile;
                }
            }
        } catch (Exception e) {
            //It is ok
            Log.w("DyncManager", "Get patch resource error, error:" + e.getMessage());
        }

        return null;
    }

    /**
     * 判断是否是Tinker热补丁进程
     * @param application
     * @return 是否为Tinker热补丁进程
     */
    public static boolean isTinkerPatchProcess(Application application) {
        try {
            Class classTinker = Class.forName("com.tencent.tinker.lib.tinker.Tinker");
            // The static with(Context) is invoked with a null receiver, and the instance it
            // returns is then asked for the patch-process flag.
            Object tinker = classTinker.getDeclaredMethod("with", Context.class).invoke(null, application);// Tinker.with(application);
            return (Boolean)classTinker.getDeclaredMethod("isPatchProcess").invoke(tinker); // tinker.isPatchProcess();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Patch服务是否在运行
     * @param context
     * @return 是否在运行
     */
    public static boolean isPatchServiceRunning(Context context) {
        try {
            Class classTinkerHelper = Class.forName("com.tencent.tinker.lib.util.TinkerServiceInternals");
            // A missing class or method, or any error from the call, is reported as not running.
            return (Boolean)classTinkerHelper.getDeclaredMethod("isTinkerPatchServiceRunning", Context.class).invoke(null, context); // TinkerServiceInternals.isTinkerPatchServiceRunning(context);
        } catch (Exception e) {
            return false;
        }
    }
}
