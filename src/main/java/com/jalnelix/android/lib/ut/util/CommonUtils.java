/*
 * Static helpers used across the library: a UTF-8 size gate for request strings, map-to-JSON
 * conversion, stack-trace serialization, page names read through ValueProvider, process and
 * permission checks, and the external files path. The process name is cached in the static
 * processName. On API 28 and up it comes from Application.getProcessName. Below that it comes from
 * an ActivityThread instance, found by three reflective routes tried in turn. Most helpers catch
 * their exceptions and fall back to an empty, false or null result instead of throwing.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.ValueProvider;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {


    /**
     * Returns true only for non-empty input whose UTF-8 encoding is at most 500 * 1024 = 512000
     * bytes. The limit counts bytes, not characters: 200000 three-byte characters (600000 bytes)
     * fail even though the string is shorter than the limit.
     */
    public static boolean isWithinSizeLimit(String request) {
        if (TextUtils.isEmpty(request)) {
            return false;
        }

        byte[] bytes = request.getBytes(Charset.forName("UTF-8"));
        if (bytes.length > 500 * 1024) {
            return false;
        }
        return true;
    }

    /**
     * Keeps only entries whose values JSONObject can hold directly (String, JSONObject, JSONArray,
     * Boolean, Double, Integer, Long). Null values and other types, such as Float or a nested Map,
     * are dropped without notice. A null or empty map gives an empty object, never null.
     */
    public static JSONObject mapToJson(Map<String, Object> map) {

        if (map == null || map.isEmpty()) {
            return new JSONObject();
        }

        JSONObject jsonObject = new JSONObject();

        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object value = map.get(key);

            if (value == null) {
                continue;
            }

            if (!(value instanceof String
                    || value instanceof JSONObject
                    || value instanceof JSONArray
                    || value instanceof Boolean
                    || value instanceof Double
                    || value instanceof Integer
                    || value instanceof Long
                    || value.getClass() == int.class
                    || value.getClass() == boolean.class
                    || value.getClass() == double.class
                    || value.getClass() == long.class)) {
                continue;
            }

            // put throws JSONException for a NaN or infinite Double; such an entry is left out and
            // the loop goes on.
            try {
                jsonObject.put(key, value);
            } catch (Exception e) {

            }
        }

        return jsonObject;
    }

    /**
     * Gives "" for a null or empty map or when conversion throws; otherwise the JSON text of the
     * map.
     */
    public static String mapToJsonString(Map<String, String> map) {
        String result = "";
        if (map == null || map.isEmpty()) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(map);
            result = jsonObject.toString();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns "" for null and also when the throwable, or any cause in its chain, is an
     * UnknownHostException. Otherwise the full printed trace, causes included, is Base64-encoded
     * with whitespace removed, so the result is one line.
     */
    public static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }

        Throwable current = e;
        while (current != null) {
            if (current instanceof UnknownHostException) {
                return "";
            }
            current = current.getCause();
        }

        // The trace is printed into memory, and flush must run before toString so no buffered text
        // is lost.
        StringWriter writer = new StringWriter();
        PrintWriter p = new PrintWriter(writer);
        e.printStackTrace(p);
        p.flush();
        String ret = writer.toString();
        return EncodeUtils.base64Encode(ret);
    }


    /**
     * The name is whatever the activity returns from ValueProvider.getValue; an activity that does
     * not implement it, or null, gives "".
     */
    public static String getPageName(Activity activity) {
        String pageName = "";
        if (activity instanceof ValueProvider) {
            pageName = ((ValueProvider) activity).getValue();
        }
        return pageName;
    }

    public static String getPageName(Fragment fragment) {
        String pageName = "";
        if (fragment instanceof ValueProvider) {
            pageName = ((ValueProvider) fragment).getValue();
        }
        return pageName;
    }

    /**
     * Process-wide cache filled by getProcessName and reused once it is non-empty; the local
     * variable in isMainProcess has the same name but is separate.
     */
    private static String processName;

    /**
     * True only when the current process name equals the package name. A null context, an unknown
     * name, or a secondary process such as "pkg:remote" gives false.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            return false;
        }

        return context.getPackageName().equals(processName);
    }


    /**
     * Fills the cache only while it is empty, so an empty or failed lookup is retried on later
     * calls. The context is used only on the pre-API-28 path.
     */
    public static String getProcessName(Context context) {

        try {
            if (TextUtils.isEmpty(processName)) {
                // Android P及以上直接通过Application获取processName
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    processName = Application.getProcessName();
                } else {
                    processName = getProcessNameLegacy(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }


    /**
     * Calls currentProcessName on a found ActivityThread instance; gives "" when no instance is
     * found or the reflective call fails.
     */
    public static String getProcessNameLegacy(Context context) {
        String processName = "";
        Object activityThread = findActivityThread(context);
        if (activityThread != null) {
            try {
                Method getProcessName = activityThread.getClass()
                        .getMethod("currentProcessName");
                getProcessName.setAccessible(true);
                processName = (String) getProcessName.invoke(activityThread);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }


    /**
     * The sources are tried in order (static field, static method, then the context's loaded-APK
     * object), and the first non-null one is returned.
     */
    private static Object findActivityThread(Context context) {
        Object activityThread;
        activityThread = activityThreadFromStaticField();
        if (activityThread != null) return activityThread;
        activityThread = activityThreadFromStaticMethod();
        if (activityThread != null) return activityThread;
        activityThread = activityThreadFromLoadedApk(context);
        if (activityThread != null) return activityThread;
        return null;
    }

    private static Object activityThreadFromStaticField() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field sCurrentActivityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            sCurrentActivityThreadField.setAccessible(true);
            // The field is static, so the receiver is null.
            return sCurrentActivityThreadField.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticField: " + e.getMessage());
            return null;
        }
    }

    private static Object activityThreadFromStaticMethod() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method m = activityThreadClass.getMethod("currentActivityThread");
            return m.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils", "getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
            return null;
        }
    }

    private static Object activityThreadFromLoadedApk(Context context) {
        Class<?> contextCls = Application.class;
        try {
            // The field is looked up on Application, so get succeeds only when the context is an
            // Application instance. Any other Context throws, which is logged and gives null.
            Field mLoadedApkField = contextCls.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(mLoadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle", "getActivityThreadInLoadedApkField: " + e.getMessage());
            return null;
        }
    }

    /**
     * Asks PackageManager whether this app's own package holds the permission. Any exception,
     * including a null context, gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean p = false;
        try {
            PackageManager pm = context.getPackageManager();
            p = (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            // ignore
        }
        return p;
    }

    /**
     * 外部存储路径
     */
    public static String getExternalFilesDirPath(Context context) {
        String path = null;
        try {
            if (canUseExternalStorage(context)) {
                File extFilesDir = context.getExternalFilesDir("");
                path = extFilesDir.getAbsolutePath();
            }
        } catch (Exception e) {
            // ignore
        }
        return path;
    }

    /**
     * 是否存在外部存储权限
     */
    public static boolean canUseExternalStorage(Context context) {
        // The permission is checked first, so the storage state is read only when the permission
        // is granted.
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


}
