/*
 * Gathers device, app, user and network attributes as strings for tracking, drawing on Build,
 * system services, SharedPreferences and the library's manager singletons. The telephony values
 * (operator name, IMEI, IMSI) are skipped entirely above API 28. They are gated by hasPermission,
 * cached in static volatile fields and tried at most twice each, so a failed lookup settles on an
 * empty string. Most getters map null or empty results to an empty string.
 */
package com.jalnelix.android.lib.ut.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jalnelix.android.lib.ut.AppResources;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.core.manager.ConfigManager;
import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager;
import com.jalnelix.android.lib.ut.core.manager.SessionManager;
import com.jalnelix.android.lib.ut.core.manager.UserInfoManager;
import com.jalnelix.android.lib.ut.util.DebugLog;
import com.jalnelix.android.lib.ut.util.NetworkUtil;
import com.jalnelix.android.lib.ut.util.RootChecker;
import com.jalnelix.android.lib.ut.util.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceInfo
{

    /**
     * Filled on the first successful lookup; null means not yet known.
     */
    static volatile String cachedScreenSize = null;
    static volatile String cachedOperatorName = null;
    static volatile String cachedAppVersion = null;

    static volatile String cachedDeviceId = null;
    static volatile String cachedSubscriberId = null;
    /**
     * Attempt counters for the telephony lookups. Once one reaches 2, its getter stops querying
     * and returns the cache or an empty string.
     */
    static volatile int operatorNameAttempts = 0;
    static volatile int deviceIdAttempts = 0;
    static volatile int subscriberIdAttempts = 0;

    static String osVersion()
    {
        return Build.VERSION.RELEASE;
    }

    static String brand()
    {
        return Build.BRAND.toUpperCase();
    }

    static String cpuAbi()
    {
        return Build.CPU_ABI;
    }

    /**
     * SUPPORTED_64_BIT_ABIS exists from API 21; any non-empty list counts as 64-bit, and older
     * releases always report 32.
     */
    public static int cpuBitness()
    {
        int n = Build.VERSION.SDK_INT;
        if (n >= 21) {
            String[] abis = Build.SUPPORTED_64_BIT_ABIS;
            if (abis != null && abis.length > 0)
            {
                return 64;
            }
        }
        return 32;
    }

    public static String deviceModel()
    {
        return Build.MODEL;
    }

    static String deviceId()
    {
        return imei();
    }

    //READ_PHONE_STATE请求次数
    static AtomicInteger permissionChecks = new AtomicInteger();
    //READ_PHONE_STATE权限
    static volatile Boolean readPhoneStatePermission = null;

    /**
     * Decides READ_PHONE_STATE access in layers. From Android Q it always returns false. Otherwise
     * it uses a cached answer if there is one, then a state stored in SharedPreferences under
     * WDUT's permissions key, and finally a PackageManager check whose result is not cached. The
     * perm argument only reaches that last check. The cache and counter are shared by every
     * caller, so one operator-name lookup plus one IMEI lookup can use up the whole budget.
     */
    private static boolean hasPermission(Context context, String perm)
    {

        //Android Q或者更高版本，非系统应用都不能访问READ_PHONE_STATE
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return false;
        }

        // Once a state is cached it is served only while permissionChecks is below 2, and each
        // answer served counts toward that limit; after that the method returns false whatever the
        // cached value.
        if (readPhoneStatePermission != null) {
            //已经请求过READ_PHONE_STATE权限
            if (permissionChecks.get() >= 2) //读取超过了上限
            {
                return false;
            }

            permissionChecks.incrementAndGet();

            return readPhoneStatePermission;
        }
        // read phone config can load from user
        if (TextUtils.isEmpty(WDUT.getPermissionsKey())) {
            // Without a permissions key each call bumps the shared counter. The first call gets 1
            // and goes on to the PackageManager check; the second gets 2 and returns false, as
            // does every later call, since the counter never resets.
            if (permissionChecks.incrementAndGet() >= 2) //读取超过了上限
                return false;
        }

        if (readPhoneStatePermission == null &&
                !TextUtils.isEmpty(WDUT.getPermissionsKey())) {

            //1st check
            String permission = SharedPrefsUtils.getString(context, WDUT.getPermissionsKey());
            // An empty stored value returns false without reaching the PackageManager check.
            if (TextUtils.isEmpty(permission)) return false;

            // Only a matching stored value is cached. The granted branch also needs a non-empty
            // refuse state, and any other stored value falls through to the PackageManager check.
            if (!TextUtils.isEmpty(WDUT.getRefuseState()) &&
                    permission.equals(WDUT.getRefuseState())) {
                readPhoneStatePermission = false;
                return readPhoneStatePermission;
            } else if (!TextUtils.isEmpty(WDUT.getRefuseState()) &&
                    permission.equals(WDUT.getGrantedState())) {
                readPhoneStatePermission = true;
                return readPhoneStatePermission;
            }

        }

        // 2nd check
        return context.getPackageManager().checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    static String screenResolution()
    {
        if (cachedScreenSize != null) {
            return cachedScreenSize;
        }

        try {
            WindowManager wm = (WindowManager)WDUT.getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Formatted as width*height in pixels, for example 1080*2340. Only a successful read
            // is cached, so after a failure the next call tries again.
            cachedScreenSize = metrics.widthPixels + "*" + metrics.heightPixels;
        }
        catch (Throwable t) {
            DebugLog.e(t.getMessage());
        }

        return cachedScreenSize == null ? "" : cachedScreenSize;
    }

    static String networkOperatorName()
    {
        // API 29 and above return an empty string before the cache or the counter is touched.
        if (Build.VERSION.SDK_INT > 28) {
            return "";
        }
        if (cachedOperatorName != null) {
            return cachedOperatorName;
        }

        // The attempt is counted before the query, so a call where hasPermission is false, or
        // where the query throws, still uses up one of the two tries.
        if (operatorNameAttempts >= 2) {
            return cachedOperatorName != null ? cachedOperatorName : "";
        }
        else {
            ++operatorNameAttempts;
        }

        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tManager = (TelephonyManager)WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                cachedOperatorName = tManager.getNetworkOperatorName();
            }
        }
        catch (Throwable t) {
            DebugLog.e(t.getMessage());
        }

        return cachedOperatorName != null ? cachedOperatorName : "";
    }

    static String language()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String appVersionName()
    {
        if (cachedAppVersion != null) {
            return cachedAppVersion;
        }

        try {
            PackageInfo pinfo = WDUT.getApplication().getPackageManager().getPackageInfo(WDUT.getApplication().getPackageName(), 0);
            String appVersion = pinfo.versionName;
            // versionName can be null; then nothing is cached and every call repeats the
            // PackageManager lookup.
            cachedAppVersion = appVersion;
        }
        catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(e.getMessage());
        }

        return cachedAppVersion == null ? "" : cachedAppVersion;
    }

    public static String imei()
    {
        // Follows the same capped-retry pattern as networkOperatorName, with its own cache and
        // counter; deviceId() delegates here.
        if (Build.VERSION.SDK_INT > 28) {
            return "";
        }
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        if (deviceIdAttempts >= 2) {
            return cachedDeviceId != null ? cachedDeviceId : "";
        }
        else {
            ++deviceIdAttempts;
        }

        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tManager = (TelephonyManager)WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                cachedDeviceId = tManager.getDeviceId();
            }
        }
        catch (Throwable t) {
            DebugLog.e(t.getMessage());
        }

        return cachedDeviceId != null ? cachedDeviceId : "";
    }

    static String imsi()
    {
        // Follows the same capped-retry pattern, using the subscriber cache and counter.
        if (Build.VERSION.SDK_INT > 28) {
            return "";
        }
        if (cachedSubscriberId != null) {
            return cachedSubscriberId;
        }

        if (subscriberIdAttempts >= 2) {
            return cachedSubscriberId != null ? cachedSubscriberId : "";
        }
        else {
            ++subscriberIdAttempts;
        }

        try {
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tManager = (TelephonyManager)WDUT.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                cachedSubscriberId = tManager.getSubscriberId();
            }
        }
        catch (Throwable t) {
            DebugLog.e(t.getMessage());
        }

        return cachedSubscriberId != null ? cachedSubscriberId : "";
    }

    public static String channel()
    {
        // The configured channel comes first; if it is empty, the value stored under the channel
        // preference key is used, defaulting to an empty string.
        String channel = ConfigManager.getInstance().getConfig().channel;
        if(TextUtils.isEmpty(channel)){
            channel = SharedPrefsUtils.getStringWithDefault(WDUT.getApplication(), "channel", "");
        }
        return channel;
    }

    static String resourceVersion()
    {
        try {
            // If the resource lookup fails, the fixed string 1.0.0 is returned.
            return WDUT.getApplication().getString(AppResources.IdHolder.resourceId);
        }
        catch (Exception e) {
            DebugLog.e(e.getMessage());
            return "1.0.0";
        }
    }

    public static String longitude()
    {
        String longitude = ConfigManager.getInstance().getConfig().longitude;
        return TextUtils.isEmpty(longitude) ? "" : longitude;
    }

    public static String latitude()
    {
        String latitude = ConfigManager.getInstance().getConfig().latitude;
        return TextUtils.isEmpty(latitude) ? "" : latitude;
    }

    static String access()
    {
        return NetworkUtil.getAccess(WDUT.getApplication());
    }

    static String accessSubtype()
    {
        return NetworkUtil.getAccessSubtype(WDUT.getApplication());
    }

    static String clientIp()
    {
        return NetworkUtil.getIpAddress();
    }

    static String sdkVersion()
    {
        return "0.0.4";
    }

    static String sdkName()
    {
        return "jalnelix_native";
    }

    static String osName()
    {
        return "Android";
    }

    static String timestamp()
    {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String userId()
    {
        return UserInfoManager.getInstance().getUserId();
    }

    public static String formatUserId()
    {
        return UserInfoManager.getInstance().getFormatUserId();
    }


    public static String shopId()
    {
        return String.valueOf(UserInfoManager.getInstance().getShopId());
    }

    public static String phoneNumber()
    {
        return UserInfoManager.getInstance().getPhone();
    }

    public static String appKey()
    {
        WDUT.Env env = WDUT.getEnv();
        String appKey = WDUT.getAppKey();
        // In the Pre environment the pre app key is used, falling back to the main key when it is
        // empty; any other environment returns the main key.
        if (env == WDUT.Env.Pre) {
            appKey = WDUT.getPreAppKey();
        }
        return TextUtils.isEmpty(appKey) ? WDUT.getAppKey() : appKey;
    }

    static String cuid()
    {
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    static String suid()
    {
        String suid = DeviceIdManager.getInstance().getBackupDeviceId();
        // If get backup device id error, use cuid as default value.
        return TextUtils.isEmpty(suid) ? cuid() : suid;
    }

    static String sessionId()
    {
        return SessionManager.getInstance().getSessionId();
    }

    public static String bizCode()
    {
        String bizCode = ConfigManager.getInstance().getConfig().bizCode;
        return TextUtils.isEmpty(bizCode) ? "" : bizCode;
    }


    public static String macAddress()
    {
        return RootChecker.getMacAddress();
    }

    public static String rooted()
    {
        // Rooted state is encoded as 1 or 0.
        return RootChecker.isRooted() ? "1" : "0";
    }

    public static String proxyEnabled()
    {
        boolean isProxy;
        String proxyHost;
        int proxyPort;
        // From API 14 the proxy is read from the http.proxyHost and http.proxyPort system
        // properties, with a missing port taken as -1; older releases ask android.net.Proxy.
        if (Build.VERSION.SDK_INT >= 14) {
            isProxy = true;
        } else {
            isProxy = false;
        }

        try {
            if (isProxy) {
                proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                proxyPort = Integer.parseInt(portStr != null ? portStr : "-1");
            } else {
                proxyHost = Proxy.getHost(WDUT.getApplication());
                proxyPort = Proxy.getPort(WDUT.getApplication());
            }

            // A proxy counts only when a host is set and the port is not -1. A non-numeric port
            // property throws, which is caught and reported as 0.
            isProxy = !TextUtils.isEmpty(proxyHost) && proxyPort != -1;
        } catch (Exception e) {
            e.printStackTrace();
            isProxy = false;
        }

        return isProxy ? "1" : "0";
    }

    public static String serialNumber()
    {

        String serialNumber = "unknown";
        String serial;

        try {
            // With permission, API 26 and later use Build.getSerial and earlier releases use
            // Build.SERIAL. Without it, only releases before 26 read Build.SERIAL; later ones get
            // unknown. Since hasPermission is false from Android Q, those releases always end up
            // with unknown.
            if (hasPermission(WDUT.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                   serial = Build.getSerial();
                }else{
                   serial = Build.SERIAL;
                }
            } else {
                try {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                        serial = Build.SERIAL;
                    } else {
                        serial = "unknown";
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    serial = "unknown";
                }
            }
        } catch (Throwable t) {
            DebugLog.e(t.getMessage());
            serial = "unknown";
        }

        // Any serial other than empty or unknown is returned; otherwise the result stays unknown.
        if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
            serialNumber = serial;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("x-origin","WindTrack");
                        map.put("fail","samll than 8.0,get SERIAL fail");
                        WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(6012).setArg1("get SERIAL fail").setArgs(map).build());
                    }
                },10000);
            } catch (Throwable t) {
              t.printStackTrace();
            }
        }

        return serialNumber;

    }


    public static String oaid()
    {
        String oaid = DeviceIdManager.getInstance().getOaid();
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }
}
