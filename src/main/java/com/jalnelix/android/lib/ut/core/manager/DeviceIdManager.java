/*
 * Keeps one process-wide device identifier in a DeviceIds object and fills it on first use.
 * Loading tries three stores in turn: shared preferences, then the system settings table, then a
 * file in the app's external files directory. It parses the first non-empty text it finds as JSON.
 * When nothing is found or parsing fails, a new id is made as an MD5 of build and device fields,
 * or of random values when those give nothing, and is written back to the stores. The getters call
 * init whenever cuid is still empty.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.DeviceIds;
import com.jalnelix.android.lib.ut.device.DeviceInfo;
import com.jalnelix.android.lib.ut.util.CommonUtils;
import com.jalnelix.android.lib.ut.util.DebugLog;
import com.jalnelix.android.lib.ut.util.EncodeUtils;
import com.jalnelix.android.lib.ut.util.FileUtils;
import com.jalnelix.android.lib.ut.util.SharedPrefsUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceIdManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static DeviceIdManager instance;

    /**
     * The file name and the key name the same record in all three stores: the key in preferences
     * and system settings, the file name under the external files directory.
     */
    private static final String FILE_DEVICE_INFO = ".info";
    private static final String KEY_DEVICE_INFO = "key_kdentity";


    /**
     * Holds cuid, suid and oaid; DeviceIds.fromJson fills this same object in place, so every
     * getter reads the loaded values.
     */
    private DeviceIds deviceInfo;

    private DeviceIdManager() {
        deviceInfo = new DeviceIds();
    }

    /**
     * 获得类实例对象
     */
    public static DeviceIdManager getInstance() {
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Uses the application context and no callback; getDeviceId and getBackupDeviceId call
        // this lazily.
        loadDeviceId(WDUT.getApplication(), null);
    }

    /**
     * 初始化，读取deviceId
     */
    private synchronized void loadDeviceId(Context context, final DeviceIdCallback callback) {
        // The method is synchronized on the instance, so concurrent loads run one after another
        // rather than interleaving reads and resets.
        String ids = readDeviceId(context, KEY_DEVICE_INFO, FILE_DEVICE_INFO);
        if (TextUtils.isEmpty(ids)) {
            // An empty result means none of the three stores held a value, so a new id is
            // generated and saved.
            resetDeviceId(context);
        } else if (!DeviceIds.fromJson(deviceInfo, ids)) { //解析失败
            // fromJson returning false means the stored text could not be read into deviceInfo;
            // this is handled the same way as no stored id.
            resetDeviceId(context);
        }
        if (callback != null) {
            // The callback runs on the calling thread and receives cuid only after any reset has
            // been saved.
            callback.onDeviceIdLoaded(deviceInfo.cuid);
        }
    }

    /**
     * 重置deviceId
     */
    private void resetDeviceId(Context context) {
        // Both ids get the same fresh value; suid is what getBackupDeviceId returns.
        deviceInfo.suid = deviceInfo.cuid = generateDeviceId();
        // Nothing is saved if the MD5 step produced an empty string.
        if (!TextUtils.isEmpty(deviceInfo.cuid)) {
            saveDeviceId(context, deviceInfo, KEY_DEVICE_INFO, FILE_DEVICE_INFO, true);
        }
    }

    /**
     * 获取设备id，如果默认读取失败，则去读备用的，再读取不到，在重新生成
     *
     * @param callback 回调
     */
    public void initWithCallback(Context context, final DeviceIdCallback callback) {
        loadDeviceId(context, callback);
    }

    /**
     * 读取deviceId
     */
    private String readDeviceId(Context context, String key, String filename) {
        // These labels only feed the debug log line below.
        String keyDeviceId = "unknown";
        String n = "unknown";
        String deviceId = SharedPrefsUtils.getString(context, key);
        if (!TextUtils.isEmpty(deviceId)) {
            keyDeviceId = key;
            n = "Preference";
        }

        if (TextUtils.isEmpty(deviceId)) {
            // Reading the settings table is gated on WRITE_SETTINGS, the same permission that
            // saveDeviceId checks before writing there.
            boolean hasPermission = CommonUtils.hasPermission(context, Manifest.permission.WRITE_SETTINGS);
            if (hasPermission){
                try {
                    if (context.getContentResolver() != null) {
                        deviceId = Settings.System.getString(context.getContentResolver(), key);
                    }
                } catch (Throwable t) {
                    // Errors are logged and swallowed so the lookup can go on to the file.
                    DebugLog.e("get deviceId from system error:" + t);
                }
            }
            if (!TextUtils.isEmpty(deviceId)) {
                keyDeviceId = key;
                n = "Setting.system";
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            // readFile receives null when the external files directory is unavailable.
            deviceId = FileUtils.readFile(getStorageFile(context, filename));
            if (!TextUtils.isEmpty(deviceId)) {
                keyDeviceId = filename;
                n = "SDCard";
            }
        }
        // Reports which store supplied the value; deviceId can be null or empty here when every
        // store was empty.
        DebugLog.e("Obtain deviceId -> [" + n + " : " + keyDeviceId + "]-[" + deviceId + "]");
        return deviceId;
    }

    //获得设备id
    public String getDeviceId() {
        // When cuid is empty, init runs a full load and, if needed, a reset before returning.
        if (TextUtils.isEmpty(deviceInfo.cuid)) {
            init();
        }
        return deviceInfo.cuid;
    }

    //获得备用的设备id
    public String getBackupDeviceId() {
        if (TextUtils.isEmpty(deviceInfo.cuid)) {
            init();
        }
        // If the stored record had no suid, the backup id falls back to cuid and keeps that value
        // from then on.
        if (TextUtils.isEmpty(deviceInfo.suid)) {
            deviceInfo.suid = deviceInfo.cuid;
        }
        return deviceInfo.suid;
    }

    /**
     * 由设备信息生成设备id，取不到设备信息时使用随机值
     */
    private static String generateDeviceId() {
        StringBuilder sb = new StringBuilder();
        StringBuilder source = composeDeviceInfo();
        // source is empty only when the first append, the serial number, throws; a failure at a
        // later field leaves a partial string, and that string is still used.
        if (TextUtils.isEmpty(source)) {
            // Random path: a UUID, a random int and the current time in milliseconds are joined
            // before hashing.
            UUID u = UUID.randomUUID();
            sb.append(u.toString());
            long seed = Math.round(Math.random());
            SecureRandom r = new SecureRandom();
            r.setSeed(seed);
            int n = r.nextInt();
            long t = System.currentTimeMillis();
            sb.append(n);
            sb.append(t);
        } else {
            sb.append(source);
        }
        // Both paths go through the same MD5 step, so a stored id has the same form whichever path
        // produced it.
        return EncodeUtils.md5(sb.toString());
    }

    private static StringBuilder composeDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(DeviceInfo.serialNumber());
            sb.append("|");
            // Fields are joined with '|' as serial|androidId|abi|brand|model|product; any null
            // value is appended as the text "null".
            sb.append(Settings.System.getString(WDUT.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
            sb.append("|");
            sb.append(Build.CPU_ABI);
            sb.append("|");
            sb.append(Build.BRAND);
            sb.append("|");
            sb.append(Build.MODEL);
            sb.append("|");
            sb.append(Build.PRODUCT);
            Log.w("composeIDs", sb.toString());
        } catch (final Throwable t) {
            final String message = t.getMessage();
            // The failure is reported as event 6012, with the exception message as arg1, posted to
            // the main looper 10000 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> args = new HashMap<>();
                    args.put("x-origin", "WindTrack");
                    WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(6012).setArg1(message).setArgs(args).build());
                }
            }, 10000);
        }
        return sb;
    }

    private static String getStorageFile(Context context, String filename) {
        String path = CommonUtils.getExternalFilesDirPath(context);
        // Returns null when there is no external files path, and the file read or write then
        // receives null.
        return TextUtils.isEmpty(path) ? null : (path + File.separator + filename);
    }

    /**
     * 存储deviceId
     */
    private void saveDeviceId(Context context, DeviceIds deviceIds, String key, String filename, boolean votroSync) {
        if (context == null) {
            return;
        }
        // The boolean passed in is handed straight to DeviceIds.toJson.
        String deviceInfoJson = DeviceIds.toJson(deviceIds, votroSync);

        // Nothing is written to any store if serialization gives an empty string.
        if (TextUtils.isEmpty(deviceInfoJson)) {
            return;
        }
        SharedPrefsUtils.putStringWithMode(context, key, deviceInfoJson, Context.MODE_MULTI_PROCESS);
        try {
            // The settings copy is written only with WRITE_SETTINGS; a failure here is logged and
            // the file write below still runs.
            boolean enabled = CommonUtils.hasPermission(context, Manifest.permission.WRITE_SETTINGS);
            if (enabled) {
                Settings.System.putString(context.getContentResolver(), key, deviceInfoJson);
            } else {
                DebugLog.e("Could not get permission of android.permission.WRITE_SETTINGS");
            }
        } catch (Exception e) {
            DebugLog.e("saving in system error");
        }
        FileUtils.writeFile(getStorageFile(context, filename), deviceInfoJson, false);
    }


    /**
     * Receives cuid once loadDeviceId has finished loading or resetting.
     */
    public interface DeviceIdCallback {
        void onDeviceIdLoaded(String deviceId);
    }

    public void setOaid(String value){
        if(null != deviceInfo){
            // Changes only the in-memory object; saving happens only inside resetDeviceId.
            deviceInfo.oaid = value;
        }
    }

    public String getOaid(){
        if(null == deviceInfo){
            return "";
        }else{
            return deviceInfo.oaid;
        }
    }
}
