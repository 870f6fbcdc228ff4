/*
 * Builds the parameter map sent with API calls by merging three sources: device and app attributes
 * cached for the process, attributes sampled fresh on every call (network, location, Wi-Fi,
 * storage, memory, environment flags), and login attributes. create asks each nested context for
 * its map and copies the results into one new HashMap in the order static, dynamic, login, so a
 * later source would replace an earlier one on a shared key. Login attributes are merged only when
 * the caller passes login as true. All three contexts read the Context and the adaptee providers
 * from the ThorManager singleton. StaticApiContext and checkPermissions keep their results in
 * static fields, so what one call learns carries over to later calls and to every instance in the
 * process.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.jalnelix.android.lib.adaptee.AccountService;
import com.jalnelix.android.lib.adaptee.ChannelInfoAdaptee;
import com.jalnelix.android.lib.adaptee.LocationProvider;
import com.jalnelix.android.lib.protocol.thor.utils.DiskUtil;
import com.jalnelix.android.lib.protocol.thor.utils.MemoryUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ThorContextImpl implements ThorContext {

    /**
     * Cached outcome of the stored permission-state lookup in checkPermissions. It stays null
     * until a stored value matches one of the configured states, and then holds true or false; the
     * value is never reset to null.
     */
    private static Boolean hasGrantPermission;
    /**
     * Wall-clock millis of the last READ_PHONE_STATE lookup that got past the one-second reuse
     * check in checkPermissions.
     */
    private static long lastLoadGrantTime;

    private StaticApiContext staticApiContext;
    private DynamicApiContext dynamicApiContext;
    private LoginApiContext loginApiContext;

    /**
     * Only StaticApiContext keeps state, and it keeps it in static fields, so separate
     * ThorContextImpl instances share one cache.
     */
    public ThorContextImpl() {
        staticApiContext = new StaticApiContext();
        dynamicApiContext = new DynamicApiContext();
        loginApiContext = new LoginApiContext();
    }

    @Override
    public Map<String, Object> create(boolean login, String ua, String method, String msg) {
        // All three maps are requested even when login is false; LoginApiContext then returns
        // null, and the null checks below skip it.
        Map<String, Object> staticContextParam = staticApiContext.create(login, ua, method, msg);
        Map<String, Object> dynamicContextParam = dynamicApiContext.create(login, ua, method, msg);
        Map<String, Object> loginContextParam = loginApiContext.create(login, ua, method, msg);

        // A fresh map is returned, so callers can add to the result without touching the shared
        // static cache. The merge order only matters on key clashes; the keys the three contexts
        // produce today are all distinct.
        Map<String, Object> params = new HashMap<String, Object>();
        if (staticContextParam != null && staticContextParam.size() > 0) {
            params.putAll(staticContextParam);
        }
        if (dynamicContextParam != null && dynamicContextParam.size() > 0) {
            params.putAll(dynamicContextParam);
        }
        // Login keys are added only when the caller asked for them; LoginApiContext already
        // returns null in that case, and this guard matches it.
        if (login) {
            if (loginContextParam != null && loginContextParam.size() > 0) {
                params.putAll(loginContextParam);
            }
        }

        return params;
    }

    /**
     * 静态上下文属性
     */
    private static class StaticApiContext implements ThorContext {

        /**
         * Shared by all instances. It is empty until the first getCacheParams call fills it, after
         * which the same map is reused and only oaid, imei and imsi are refreshed when they are
         * blank.
         */
        private static Map<String, Object> cacheStaticParam = new HashMap<String, Object>();
        /**
         * Monitor for the first fill, so that concurrent first callers build the map only once.
         */
        private static final Object LOCK = new Object();

        // imei,imsi是不太会改变的,加内存缓存计数,限制重试次数,防止获取失败反复多次
        static volatile String imei = null;
        /**
         * Each identifier field keeps the first non-null value read, after which its getter
         * returns it without touching a system service.
         */
        static volatile String imsi = null;
        static volatile String androidId = null;
        static volatile String iccid = null;

        /**
         * Per-identifier attempt counters checked against maxCount. With maxCount 2, a value that
         * is still null after two reads is reported as empty for the rest of the process, with no
         * further reads.
         */
        static volatile int imeiCount = 0;
        static volatile int imsiCount = 0;
        static volatile int iccidCount = 0;
        static volatile int androidIdCount = 0;
        static final int maxCount = 2;

        /**
         * 注意：因为此方法中有一些耗时API，为了减少对真实此处的影响，调用此方法时
         * 注意放到子线程中
         */
        public static Map<String, Object> getCacheParams() {
            // Double-checked fill: the test outside the lock skips locking once the map is filled,
            // and the repeat inside stops a thread that waited on LOCK from building the map a
            // second time.
            if (cacheStaticParam == null || cacheStaticParam.size() == 0) {
                synchronized (LOCK) {
                    Context context = ThorManager.getInstance().getContext();
                    if (cacheStaticParam == null || cacheStaticParam.size() == 0) {
                        // Built in a local map and assigned to the field only when every getter
                        // has run, so the field goes from empty to full in one assignment.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("appv", getAppVersion(context));
                        params.put("appid", getAppID(context));
                        params.put("channel", getChannel(context));
                        params.put("build", getBuild(context));
                        params.put("platform", getPlatform(context));
                        params.put("brand", getBrand(context));
                        params.put("machine_model", getMachineName(context));

                        Point screen = getScreenSize(context);
                        // Width and height become decimal strings, e.g. a 1080 by 2340 point gives
                        // "1080" and "2340"; both are empty when no display size could be read.
                        params.put("w", screen != null ? screen.x + "" : "");
                        params.put("h", screen != null ? screen.y + "" : "");
                        params.put("os", getOS(context));
                        params.put("mid", getMid(context));
                        params.put("serial_num", getSerialNum(context));
                        params.put("iccid", getICCID(context));
                        params.put("imei", getIMEI(context));
                        params.put("imsi", getIMSI(context));

                        String cuid = getCUID(context);
                        String suid = getSUID(context);
                        String oaid = getOAID(context);
                        // A null or empty identifier is stored as "", so these three keys always
                        // hold a string.
                        params.put("cuid", cuid == null || cuid.length() == 0 ? "" : cuid);
                        params.put("suid", suid == null || suid.length() == 0 ? "" : suid);
                        params.put("oaid", oaid == null || oaid.length() == 0 ? "" : oaid);
                        params.put("mac", getMac(context));
                        params.put("android_id", getAndroidId(context));
                        cacheStaticParam = params;
                    }
                }
            } else {
                // Once filled, three values that can come up empty are retried. oaid is retried on
                // every call while it is blank. imei and imsi are retried only until their
                // getters' attempt limits are spent, after which those getters return "" without
                // reading.
                Context context = ThorManager.getInstance().getContext();
                String oaid = (String) cacheStaticParam.get("oaid");
                if (oaid == null || oaid.length() == 0) {
                    oaid = getOAID(context);
                    // Written back into the shared map, so a non-empty result ends the retries for
                    // later calls; an empty result is stored as "".
                    cacheStaticParam.put("oaid", oaid == null || oaid.length() == 0 ? "" : oaid);
                }
                String imei = (String) cacheStaticParam.get("imei");
                if (imei == null || imei.length() == 0) {
                    imei = getIMEI(context);
                    cacheStaticParam.put("imei", imei == null || imei.length() == 0 ? "" : imei);
                }
                String imsi = (String) cacheStaticParam.get("imsi");
                if (imsi == null || imsi.length() == 0) {
                    imsi = getIMSI(context);
                    cacheStaticParam.put("imsi", imsi == null || imsi.length() == 0 ? "" : imsi);
                }
            }
            return cacheStaticParam;
        }

        @Override
        public Map<String, Object> create(boolean login, String ua, String method, String msg) {
            // All arguments are ignored; every call after the first fill returns the same shared
            // map.
            return getCacheParams();
        }

        private static String getPlatform(Context context) {
            return "android";
        }

        /**
         * Returns "" for a null context, a missing channel adaptee, a null build number or any
         * throwable, so this key never holds null.
         */
        private static String getBuild(Context context) {
            if (context == null) {
                return "";
            }
            try {
                ChannelInfoAdaptee channelProvider = ThorManager.getInstance().getAdapteeManager().getChannel();
                if (channelProvider == null) {
                    return "";
                }
                String build = channelProvider.getBuildNum(context);
                return build == null ? "" : build;
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * Same fallbacks as getBuild, reading the channel name from the same adaptee.
         */
        private static String getChannel(Context context) {
            if (context == null) {
                return "";
            }
            try {
                ChannelInfoAdaptee channelProvider = ThorManager.getInstance().getAdapteeManager().getChannel();
                if (channelProvider == null) {
                    return "";
                }
                String channel = channelProvider.getChannel(context);
                return channel == null ? "" : channel;
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * The context is used only as a null guard; the id itself comes from ThorManager, and any
         * throwable gives "".
         */
        private static String getAppID(Context context) {
            if (context == null) {
                return "";
            }
            try {
                return ThorManager.getInstance().getAppId();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * Looks up this app's own package with flags 0 and returns its versionName as it stands; a
         * null context, a missing PackageManager or PackageInfo, or any throwable gives "".
         */
        private static String getAppVersion(Context context) {
            if (context == null) {
                return "";
            }
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return "";
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo == null) {
                    return "";
                }
                return packageInfo.versionName;
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * Spaces become underscores, e.g. "Some Brand" becomes "Some_Brand", so the value carries
         * no spaces.
         */
        private static String getBrand(Context context) {
            if (Build.BRAND == null) {
                return "";
            }
            String value = Build.BRAND.replaceAll(" ", "_");
            return value == null ? "" : value;
        }

        /**
         * Same rewrite as getBrand, applied to Build.MODEL and stored under the key mid.
         */
        private static String getMid(Context context) {
            if (Build.MODEL == null) {
                return "";
            }
            String value = Build.MODEL.replaceAll(" ", "_");
            return value == null ? "" : value;
        }

        /**
         * The API level as a decimal string, e.g. level 28 gives "28".
         */
        private static String getOS(Context context) {
            return Build.VERSION.SDK_INT + "";
        }

        private static String getSerialNum(Context context) {
            return Build.SERIAL;
        }

        /**
         * Returns null instead of throwing for a null context, a missing window service or
         * display, or any throwable; the caller turns null into empty w and h.
         */
        private static Point getScreenSize(Context context) {
            if (context == null) {
                return null;
            }
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return null;
                }
                Display defaultDisplay = windowManager.getDefaultDisplay();
                if (defaultDisplay == null) {
                    return null;
                }
                Point point = new Point();
                defaultDisplay.getSize(point);
                return point;
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return null;
        }

        /**
         * Returns a fixed string on every device; no hardware address is read.
         */
        private static String getMac(Context context) {
            return "00:00:00:00:00:00";
        }

        /**
         * A non-null id is cached for the process. A null read still counts as an attempt, so two
         * null reads leave "" for all later calls.
         */
        private static String getAndroidId(Context context) {
            if (androidId != null) {
                return androidId;
            }
            if (androidIdCount >= maxCount) {
                return androidId == null ? "" : androidId;
            }
            androidIdCount++;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return androidId == null ? "" : androidId;
        }

        /**
         * A null context and API levels above 28 return "" before the cache and the counter are
         * touched, so those calls spend no attempts. Otherwise the cached value is returned, then
         * the attempt limit is checked, and only then is the subscriber id read.
         */
        public static String getIMSI(Context context) {
            if (context == null) {
                return "";
            }
            if (Build.VERSION.SDK_INT > 28) {
                return "";
            }
            if (imsi != null) {
                return imsi;
            }
            if (imsiCount >= maxCount) {
                return imsi == null ? "" : imsi;
            }
            // The counter is bumped before the read, so a read that throws or is refused by the
            // permission check still uses up an attempt.
            imsiCount++;
            try {
                // When checkPermissions says no, imsi stays null and "" is returned without
                // calling TelephonyManager.
                boolean hasPermission = checkPermissions(context, "android.permission.READ_PHONE_STATE");
                if (hasPermission) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        return "";
                    }
                    imsi = tm.getSubscriberId();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return imsi == null ? "" : imsi;
        }

        /**
         * Same order of checks as getIMSI, with the same attempt counting, reading the device id
         * instead of the subscriber id.
         */
        private static String getIMEI(Context context) {
            if (context == null) {
                return "";
            }
            if (android.os.Build.VERSION.SDK_INT > 28) {
                // android10以上不再提供Imei信息
                return "";
            }
            if (imei != null) {
                return imei;
            }
            if (imeiCount >= maxCount) {
                return imei == null ? "" : imei;
            }
            imeiCount++;
            try {
                boolean hasPermission = checkPermissions(context, "android.permission.READ_PHONE_STATE");
                if (hasPermission) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        return "";
                    }
                    imei = tm.getDeviceId();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return imei == null ? "" : imei;
        }

        /**
         * Reads nothing from the device; it reports the cached iccid field, or "" when that field
         * is null.
         */
        private static String getICCID(Context context) {
            if (context == null) {
                return "";
            }
            return iccid == null ? "" : iccid;
        }

        /**
         * cuid, suid and oaid are delegated to ThorStatisticsProvider with no caching or retry
         * limit here; getCacheParams turns null into "".
         */
        private static String getCUID(Context context) {
            return ThorStatisticsProvider.getCUID(context);
        }

        private static String getSUID(Context context) {
            return ThorStatisticsProvider.getSUID(context);
        }

        private static String getOAID(Context context) {
            return ThorStatisticsProvider.getOAID(context);
        }

        /**
         * Prefers the os.arch system property, e.g. "aarch64". When that is empty it falls back to
         * Build.CPU_ABI, and to CPU_ABI2 when CPU_ABI is null, so the result is null only if all
         * three are missing.
         */
        private static String getMachineName(Context context) {
            String os = System.getProperty("os.arch");
            if (!TextUtils.isEmpty(os)) {
                return os;
            }

            String cpu = Build.CPU_ABI;
            cpu = cpu == null ? Build.CPU_ABI2 : cpu;

            return cpu;
        }
    }

    /**
     * 动态上下文属性
     */
    private static class DynamicApiContext implements ThorContext {

        /**
         * Internal codes: getNetworkType produces them and getNetwrokTypeStr turns them into
         * labels; only the label reaches the map.
         */
        public static final int NETWORKTYPE_WIFI = 0;
        public static final int NETWORKTYPE_2G = 1;
        public static final int NETWORKTYPE_3G = 2;
        public static final int NETWORKTYPE_4G = 3;
        public static final int NETWORKTYPE_UNKNOWN = 4;

        @Override
        public Map<String, Object> create(boolean login, String ua, String method, String msg) {
            // Unlike the static context, a new map is built on every call, so each value reflects
            // the moment of the request.
            Map<String, Object> params = new HashMap<String, Object>();
            Context context = ThorManager.getInstance().getContext();

            params.put("app_status", getAppStatus(context));
            params.put("network", getNetwork(context));
            params.put("net_subtype", getNetSubType(context));
            params.put("mobile_station", getMobileStation(context));

            LocationProvider.LocationInfo info = getLocation(context);
            // A missing location or a missing coordinate becomes "", so lon, alt and lat are
            // always present.
            if (info == null) {
                params.put("lon", "");
                params.put("alt", "");
                params.put("lat", "");
            } else {
                String lon = info.getLongitude();
                String alt = info.getAltitude();
                String lat = info.getLatitude();

                lon = lon == null ? "" : lon;
                alt = alt == null ? "" : alt;
                lat = lat == null ? "" : lat;
                params.put("lon", lon);
                params.put("alt", alt);
                params.put("lat", lat);
            }
            params.put("wssid", getWifiSSID(context));
            params.put("wmac", getWifiBSSID(context));
            // Disk and memory sizes are stored as DiskUtil and MemoryUtil return them, with no
            // formatting here.
            params.put("disk_capacity", DiskUtil.getDiskSize(context));
            params.put("memory", MemoryUtil.getMemorySize(context));
            params.put("feature", getFeature(context));
            return params;
        }

        /**
         * Five ThorDetector checks each become "T" or "F" in the fixed order E, H, P, R, W, e.g. a
         * device where only the root check is true gives "E|F,H|F,P|F,R|T,W|F".
         */
        private static String getFeature(Context context) {
            String emu = "F";
            String hook = "F";
            String parallel = "F";
            String root = "F";
            String warningApp = "F";

            boolean isHook = ThorDetector.isHook(context);
            boolean isRoot = ThorDetector.isRoot(context);
            boolean isEmu = ThorDetector.isEmulator(context);
            boolean isParallel = ThorDetector.isParallel(context);
            boolean isInstalledWarningApp = ThorDetector.isInstalledWarningApp(context);

            if (isEmu) {
                emu = "T";
            }
            if (isRoot) {
                root = "T";
            }
            if (isParallel) {
                parallel = "T";
            }
            if (isHook) {
                hook = "T";
            }
            if (isInstalledWarningApp) {
                warningApp = "T";
            }

            return String.format("E|%s,H|%s,P|%s,R|%s,W|%s", emu, hook, parallel, root, warningApp);
        }

        private static String getFormatSize(long size) {
            String suffix = "B";
            float fSize = 0;
            fSize = size;
            if (fSize > 1024) {
                suffix = "KB";
                fSize /= 1024;
            }
            if (fSize > 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize > 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
            return String.format("%.2f%s", fSize, suffix);
        }

        /**
         * Returns a fixed "0"; no cell data is read.
         */
        private static String getMobileStation(Context context) {
            return "0";
        }

        /**
         * A null context or no active network gives "UNKNOWN"; otherwise the type code becomes a
         * label, e.g. Wi-Fi gives "WIFI" and an LTE connection gives "4G".
         */
        private static String getNetwork(Context context) {
            if (context == null) {
                return "UNKNOWN";
            }

            NetworkInfo wl = getNetworkInfo(context);
            int netType = 0;
            netType = getNetworkType(context, wl);

            return getNetwrokTypeStr(netType);
        }

        /**
         * A null context gives "UNKNOWN" while a missing active network gives "". Otherwise the
         * subtype code and name are joined with an underscore, e.g. code 13 with name "LTE" gives
         * "13_LTE".
         */
        private static String getNetSubType(Context context) {
            if (context == null) {
                return "UNKNOWN";
            }
            NetworkInfo info = getNetworkInfo(context);
            if (info == null) {
                return "";
            }

            int subType = info.getSubtype();
            String subTypeName = info.getSubtypeName();
            return subType + "_" + subTypeName;
        }

        /**
         * On mobile, only GPRS, CDMA and EDGE count as 2G and only LTE counts as 4G; every other
         * mobile subtype falls to 3G. Types other than Wi-Fi and mobile, such as ethernet, give
         * UNKNOWN.
         */
        private static int getNetworkType(Context context, NetworkInfo info) {
            if (info == null || context == null) {
                return NETWORKTYPE_UNKNOWN;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORKTYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                switch (subType) {
                    // 联通2g
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return NETWORKTYPE_2G;
                    // 电信2g
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return NETWORKTYPE_2G;
                    // 移动2g
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return NETWORKTYPE_2G;
                    // 4g
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORKTYPE_4G;
                    default:
                        return NETWORKTYPE_3G;
                }
            }
            return NETWORKTYPE_UNKNOWN;
        }

        /**
         * Any code outside the four known ones yields "UNKNOWN".
         */
        private static String getNetwrokTypeStr(int type) {
            String netType = "UNKNOWN";
            switch (type) {
                case NETWORKTYPE_2G:
                    netType = "2G";
                    break;
                case NETWORKTYPE_3G:
                    netType = "3G";
                    break;
                case NETWORKTYPE_4G:
                    netType = "4G";
                    break;
                case NETWORKTYPE_WIFI:
                    netType = "WIFI";
                    break;
                default:
                    netType = "UNKNOWN";
                    break;
            }
            return netType;
        }

        /**
         * Null for a null context, a missing connectivity service, no active network or any
         * throwable; callers treat null as unknown.
         */
        private static NetworkInfo getNetworkInfo(Context context) {
            if (context == null) {
                return null;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return null;
                }
                return cm.getActiveNetworkInfo();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return null;
        }

        /**
         * 获取地理位置信息
         */
        private static LocationProvider.LocationInfo getLocation(Context context) {
            // Location comes only from the adaptee provider, and is null when no provider is
            // registered or the lookup throws.
            if (context == null) {
                return null;
            }
            try {
                LocationProvider provider = ThorManager.getInstance().getAdapteeManager().getLocate();
                if (provider == null) {
                    return null;
                }
                return provider.getLocation();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return null;
        }

        /**
         * The SSID is returned as WifiInfo reports it, without removing quotes; a failure
         * anywhere, including a null context, gives "".
         */
        private static String getWifiSSID(Context context) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context
                        .WIFI_SERVICE);
                if (wm == null) {
                    return "";
                }
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null) {
                    return "";
                }
                return wi.getSSID();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * Returns "" when the service or connection info is missing or a call throws, but passes
         * through whatever getBSSID returns, null included.
         */
        private static String getWifiBSSIDRaw(Context context) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context
                        .WIFI_SERVICE);
                if (wm == null) {
                    return "";
                }
                WifiInfo wi = wm.getConnectionInfo();
                if (wi == null) {
                    return "";
                }
                return wi.getBSSID();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return "";
        }

        /**
         * If the raw value looks like a JSON object, its "mac" field is used, then "MAC" when
         * "mac" is empty, e.g. {"mac":"x"} gives "x". Any other raw value is returned unchanged.
         */
        private static String getWifiBSSID(Context context) {
            String wmacRaw = getWifiBSSIDRaw(context);
            if (wmacRaw != null && wmacRaw.startsWith("{") && wmacRaw.endsWith("}")) {
                try {
                    JSONObject json = new JSONObject(wmacRaw);
                    String mac = json.optString("mac");
                    if (mac == null || mac.length() == 0) {
                        mac = json.optString("MAC");
                    }

                    if (mac != null && mac.length() > 0) {
                        return mac;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return wmacRaw;

        }

        /**
         * Gives "other" for a null context, and "active" only when the top activity tracked by
         * ThorLifecycleCompat belongs to this package. Any throwable from that lookup is swallowed
         * and, like a foreign package, gives "background".
         */
        private static String getAppStatus(Context context) {
            if (context == null) {
                return "other";
            }
            try {
                ComponentName cn = ThorLifecycleCompat.getInstance().getTopActivity().getComponentName();
                String packageName = cn.getPackageName();
                if (packageName.equals(context.getPackageName())) {
                    return "active";
                }
            } catch (Throwable th) {
            }
            return "background";
        }
    }

    /**
     * 登录属性：uid、lt、duid、shopId
     */
    private static class LoginApiContext implements ThorContext {

        @Override
        public Map<String, Object> create(boolean login, String ua, String method, String msg) {
            // Returns null rather than an empty map when login keys are not requested.
            if (!login) {
                return null;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            Context context = ThorManager.getInstance().getContext();
            // ThorLogin decides whether the user is logged in, and AccountService supplies the
            // values; with no provider the result is "0" even when ThorLogin reports a login.
            boolean isLogin = ThorLogin.getInstance().isLogin(context);
            if (isLogin) {
                AccountService provider = ThorManager.getInstance().getAdapteeManager().getLogin();
                if (provider == null) {
                    params.put("is_login", "0");
                } else {
                    String uid = provider.getUserId(context);
                    String lt = provider.getUserToken(context);
                    String shopId = provider.getShopId(context);
                    String duid = provider.getDuid(context);

                    // Null account values become "", so all five keys are present whenever
                    // is_login is "1".
                    uid = uid == null ? "" : uid;
                    lt = lt == null ? "" : lt;
                    shopId = shopId == null ? "" : shopId;
                    duid = duid == null ? "" : duid;

                    params.put("is_login", "1");
                    params.put("uid", uid);
                    params.put("duid", duid);
                    params.put("login_token", lt);
                    params.put("shop_id", shopId);
                }
            } else {
                params.put("is_login", "0");
            }

            return params;
        }
    }

    /**
     * Location permissions are always reported as not granted. For READ_PHONE_STATE with a
     * configured permissions key, a state stored in the app's preferences can decide before
     * PackageManager is asked; in every other case PackageManager decides.
     */
    private static boolean checkPermissions(Context context, String permissionName) {
        if (context == null) {
            return false;
        }

        // 位置权限一律视为未授权
        if(permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)||
                permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            return false;
        }


        ThorConfiguration configuration = ThorManager.getInstance().getConfiguration();
        if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {
            String permissionKey = configuration.getPermissionsKey();
            if (!TextUtils.isEmpty(permissionKey)) {
                // Once the stored value has resolved to the refused state, every later call
                // returns false with no disk read.
                if (hasGrantPermission != null && !hasGrantPermission) {
                    // 根据上一次加载结果判断,如果未授权,直接返回,防止磁盘IO
                    return false;
                }

                long cur = System.currentTimeMillis();
                // 判断一下两次的时间间隔,如果太短直接返回上次结果,防止磁盘IO.
                Boolean lastGrant = hasGrantPermission;
                // Within 1000 ms of the last lookup a cached result is reused. After that, a
                // cached true skips the stored-state block below, so PackageManager decides, e.g.
                // a call 1.5 seconds later stamps a new time and then asks PackageManager.
                if (lastGrant != null && cur - lastLoadGrantTime < 1000) {
                    return lastGrant;
                }
                // The stamp is set before the lookup, so it moves forward even when the lookup
                // below returns false without caching.
                lastLoadGrantTime = cur;

                if (hasGrantPermission == null && ThorManager.getInstance().getConfiguration() != null) {
                    if (!TextUtils.isEmpty(ThorManager.getInstance().getConfiguration().getPermissionsKey())) {
                        ThorConfiguration conf = ThorManager.getInstance().getConfiguration();
                        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context
                                .MODE_PRIVATE);
                        // The preferences file is named after the package and opened in private
                        // mode. A missing key or a null SharedPreferences gives false without
                        // caching, so the next call after the one-second window reads again.
                        String value = sp == null ? "" : sp.getString(conf.getPermissionsKey(), null);
                        if (TextUtils.isEmpty(value)) {
                            return false;
                        }
                        // A match with the configured refused state caches false for the process.
                        if (!TextUtils.isEmpty(conf.getRefuseState()) && value.equals(conf.getRefuseState())) {
                            hasGrantPermission = false;
                            return hasGrantPermission;
                        }
                        // A match with the configured granted state caches true; a stored value
                        // matching neither state falls through to PackageManager.
                        if (!TextUtils.isEmpty(conf.getRefuseState()) && value.equals(conf.getGrantedState())) {
                            hasGrantPermission = true;
                            return hasGrantPermission;
                        }
                    }
                }
            }
        }

        // Final check of the permission for this app's own package; a missing PackageManager
        // counts as not granted.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        int ret = pm.checkPermission(permissionName, context.getPackageName());
        return ret == PackageManager.PERMISSION_GRANTED;
    }

}
