/*
 * Keeps two JSON configuration sets, type 100 (static) and type 101 (A/B test), each with a
 * version held in memory and in SharedPreferences through ConfigStore. A global response-header
 * interceptor passes each "x-appconfver" header to applyVersionHeader, which compares the header's
 * versions with the local ones and starts asynchronous fetches through ThorBuilder. Fetch results
 * are posted to one HandlerThread, where handleConfigs merges delta responses, checks an MD5 of
 * the serialized config against the server's, persists it, updates the version and notifies
 * listeners. Readers call getConfigParams, which overlays type 101 on type 100 and walks a key
 * path. Storage calls need a context first, set by init or getConfigParams, because ConfigStore
 * throws NullPointerException on a null context.
 */
package com.qualator.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.configcenter.util.JsonParser;
import com.qualator.configcenter.util.StorageInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigCenter {
    /**
     * Used only by init's double-checked block; other shared state is guarded by
     * synchronized(this) instead.
     */
    private static final Object lock = new Object();
    private Context context;
    /**
     * Set when each config request starts; isRequestThrottled measures the 500 ms window from it.
     */
    private long lastRequestTime = 0;
    private static Logger logger = LoggerFactory.getLogger("ConfigCenter");

    private CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();

    private boolean initialized = false;

    /**
     * Selects the SharedPreferences names and whether values are encrypted; -1 means unset, which
     * isEncrypted treats as encrypted and getSharedPrefsName maps to the default name.
     */
    private int env = -1;

    /**
     * In-memory caches, replaced in place by handleConfigs after a verified response or filled
     * lazily from storage by loadStaticConfig/loadAbTestConfig.
     */
    private JSONObject staticConfig;
    private JSONObject abTestConfig;
    /**
     * -1 means no local version, so the next header triggers a full fetch from "0"; volatile
     * because network callbacks, the handler thread and the header interceptor all write these.
     */
    private volatile long staticVersion = -1;
    private volatile long abTestVersion = -1;

    private final HandlerThread handlerThread = new HandlerThread("ConfigCenterThread");
    private final Handler handler;

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * guarantees a single instance.
     */
    private static final class SingletonHolder {
        public static final ConfigCenter INSTANCE = new ConfigCenter();
    }

    public static ConfigCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //配置响应在专用线程中处理
    private ConfigCenter() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message codes are the config types; any other message is ignored.
                if (msg.what == 100 || msg.what == 101) {
                    handleConfigs(msg.what, (String) msg.obj);
                }
            }
        };
        storage = new ConfigStore();
    }

    private ConfigStore storage;//存储

    /**
     * 初始化：加载版本并注册响应头拦截器，已废弃
     */
    @Deprecated
    public void init(Context context) {
        // Fast path without the lock; the synchronized block checks again so two racing callers
        // register only one interceptor.
        if (initialized) {
            return;
        }

        // 避免重复调用该方法
        synchronized (lock) {
            if (!initialized) {
                // Keeps the application context rather than the caller's; loadVersions below needs
                // it, so this assignment must come first.
                this.context = context.getApplicationContext();
                // 加载版本
                loadVersions();
                // 注册监听配置变化的interceptor
                ThorManager.getInstance().getInterceptorManager().addGlobalResponseHeaderInterceptor
                        (new HeaderInterceptor());
                initialized = true;
                logger.debug("ConfigCenter init");
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 加载版本
     */
    private void loadVersions() {
        // Versions are stored as decimal strings under the keys "100" and "101"; e.g. a stored
        // "42" gives 42, and a missing entry reads as "" and gives -1. A non-numeric entry makes
        // parseLong throw out of init.
        String staticVersionString = storage.getValue(context, getVersionShareName(), "" + 100, String.class);
        if (!TextUtils.isEmpty(staticVersionString)) {
            staticVersion = Long.parseLong(staticVersionString);
        } else {
            staticVersion = -1;
        }
        String abTestVersionString = storage.getValue(context, getVersionShareName(), "" + 101, String.class);
        if (!TextUtils.isEmpty(abTestVersionString)) {
            abTestVersion = Long.parseLong(abTestVersionString);
        } else {
            abTestVersion = -1;
        }
    }

    /**
     * 根据响应头中的版本信息触发配置请求
     */
    @Deprecated
    public synchronized void applyVersionHeader(String versionStr) {
        // A header arriving within the throttle window is dropped entirely, so none of its
        // versions are recorded.
        if (TextUtils.isEmpty(versionStr) || isRequestThrottled()) {
            return;
        }
        // The header is a JSON array of {t, v} items, e.g. [{"t":100,"v":5}]; with staticVersion 3
        // this fetches with "3" and then sets staticVersion to 5.
        List<HeadItem> headItemList = parseList(versionStr, HeadItem.class);
        try {
            for (HeadItem headItem : headItemList) {
                if (100 == headItem.t) {
                    logger.debug("mStaticVersion " + staticVersion + " new version " + headItem.v);
                    if (staticVersion == -1) {//本地版本为-1时从0开始请求
                        requestStaticConfig("0");
                    } else if (headItem.v > staticVersion) {//大于本地版本触发刷新
                        requestStaticConfig(String.valueOf(staticVersion));
                    }
                    // Recorded whether or not a fetch started, so repeated headers with the same
                    // version don't fetch again; a lower header version also overwrites it, e.g.
                    // local 5 and header 4 gives 4 with no fetch.
                    staticVersion = headItem.v;//更新内存版本号
                } else if (101 == headItem.t) {
                    logger.debug("mAbTestVersion " + abTestVersion + " new version " + headItem.v);
                    if (abTestVersion == -1) {//本地版本为-1时从0开始请求
                        requestAbTestConfig("0");
                    } else if (headItem.v > abTestVersion) {//大于本地版本触发刷新
                        requestAbTestConfig(String.valueOf(abTestVersion));
                    }
                    abTestVersion = headItem.v;//更新内存版本号
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.report("ConfigCenter", "setMutiVersion_error", "error: ", e.getCause());
        }
    }

    private boolean isRequestThrottled() {
        long now = System.currentTimeMillis();
        // E.g. last request at 1000 ms: now 1400 gives 400, throttled; now 1501 gives 501,
        // allowed.
        return now - lastRequestTime <= 500;
    }

    /**
     * 重置版本，重新请求全部配置
     */
    public void resetVersions() {
        // Both fetches start from "0", a full download; Long.MAX_VALUE makes the next header's
        // version not exceed the local one, so it starts no further fetch, and handleConfigs or
        // onFailure later replace it.
        requestStaticConfig("0");
        staticVersion = Long.MAX_VALUE;
        requestAbTestConfig("0");
        abTestVersion = Long.MAX_VALUE;
    }

    private void requestStaticConfig(final String version) {
        logger.debug("requestStaticConfig version" + version);
        // The version sent is the local version the server answers against; "0" asks for the whole
        // config.
        HashMap<String, String> params = new HashMap<>();
        params.put("version", version);

        // 记录请求时间，用于请求节流
        lastRequestTime = System.currentTimeMillis();

        ThorBuilder.newThorBuilder()
                .setScope("phenix")
                .setName("appconf.static")
                .setVersion("1.0")
                .setRequest(params)
                .setCallbackOnUI(false)
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus status, String responseModel) {
                        logger.debug("request appconf.static onSuccess: " + responseModel);
                        // The body is handed to the handler thread as msg.obj with what = 100, so
                        // all responses are processed one at a time there.
                        Message msg = Message.obtain(handler, 100);
                        msg.obj = responseModel;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.debug("request appconf.static onFailure: " + exception);
                        exception.printStackTrace();
                        CrashReporter.reportException(context, exception);
                        // Restores the version that was requested, so a later header above it
                        // retries; e.g. local 3, header 5, failure puts it back to 3.
                        staticVersion = Long.parseLong(version);
                    }
                });
    }

    private void requestAbTestConfig(final String version) {
        logger.debug("requestAbTestConfig version" + version);
        HashMap<String, String> params = new HashMap<>();
        // version is already a String, so valueOf returns it unchanged.
        params.put("version", String.valueOf(version));

        // 记录请求时间，用于请求节流
        lastRequestTime = System.currentTimeMillis();

        ThorBuilder.newThorBuilder()
                .setScope("phenix")
                .setName("appconf.abtest")
                .setVersion("1.0")
                .setRequest(params)
                .setCallbackOnUI(false)
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus status, String responseModel) {
                        logger.debug("request appconf.abtest onSuccess: " + responseModel);
                        Message msg = Message.obtain(handler, 101);
                        msg.obj = responseModel;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.debug("request appconf.abtest onFailure: " + exception);
                        exception.printStackTrace();
                        CrashReporter.reportException(context, exception);
                        // Same rollback as for the static fetch: the next header above the
                        // requested version retries.
                        abTestVersion = Long.parseLong(version);
                    }
                });
    }

    public void addListener(ConfigListener listener) {
        if (listener == null) {
            return;
        }

        // The contains check keeps a listener from being registered twice; CopyOnWriteArrayList
        // lets notifyListeners iterate while other threads add.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 处理配置响应并通知配置变化
     */
    private void handleConfigs(int type, String responseModel) {
        // Reads the response fields md5, delta, version, requestVersion and config; a missing
        // delta, version or requestVersion counts as false, 0 and 0.
        String md5 = null;
        boolean delta;
        long version = 0;
        long requestVersion = 0;
        String configStr;
        JSONObject configJson;
        JSONObject newConfigsJson = null;

        logger.debug("onHandleConfigs " + type + "thread: " + Thread.currentThread().getId());
        try {
            newConfigsJson = JSON.parseObject(responseModel);

            if (newConfigsJson.containsKey("md5")) {
                md5 = newConfigsJson.getString("md5");
            }
            delta = newConfigsJson.containsKey("delta") ? newConfigsJson.getBoolean("delta") : false;
            version = newConfigsJson.containsKey("version") ? newConfigsJson.getLong("version") : 0;
            requestVersion = newConfigsJson.containsKey("requestVersion") ? newConfigsJson.getLong("requestVersion") : 0;
            // From here on newConfigsJson holds only the "config" object, or null if the response
            // has none.
            newConfigsJson = newConfigsJson.containsKey("config") ? newConfigsJson.getJSONObject("config") : null;
            // 增量更新
            if (delta) {
                // A delta is merged into the stored JSON of the same type, read from the key "100"
                // or "101".
                String localConfigString = storage.getValue(context, getConfigShareName(), String.valueOf(type), String.class);
                if (!TextUtils.isEmpty(localConfigString)) {
                    JSONObject localConfigs = JSON.parseObject(localConfigString);
                    newConfigsJson = mergeConfig(localConfigs, newConfigsJson);
                } else {// 本地没有保存过，全量刷新
                    if (type == 100) {
                        requestStaticConfig("0");
                    } else {
                        requestAbTestConfig("0");
                    }
                    return;
                }
            }

            // A response without a config is reported and dropped; the in-memory version keeps
            // whatever applyVersionHeader set.
            if (newConfigsJson == null) {
                logger.report("ConfigCenter", "error_onHandleConfigs_json_null", "error", "configNew = null");
                return;
            }

            // The MD5 check hashes exactly this string, so these serializer features (sorted keys,
            // nulls as empty) decide the bytes compared with the server's md5; the same string is
            // what gets persisted.
            configStr = JSON.toJSONString(newConfigsJson,
                    SerializerFeature.SortField, SerializerFeature.WriteNullListAsEmpty, SerializerFeature.WriteNullStringAsEmpty);
            configJson = newConfigsJson;
            logger.debug("jsonConfigToString " + configStr + "\n" +
                    "#############################################");
            //计算String转化后的MD5
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(configStr.getBytes("UTF-8"));
            BigInteger no = new BigInteger(1, md.digest());
            // Signum 1 keeps the digest positive and %032x pads it to 32 lowercase hex digits, so
            // a digest starting with byte 0x0a gives "0a…" rather than "a…"; the later equals is
            // case-sensitive.
            String md5InBuffer = String.format("%032x", no);

            if (type == 100) {
                if (!TextUtils.isEmpty(md5) && md5.equals(md5InBuffer)) {//md5校验
                    synchronized (this) {
                        if (staticConfig != null) {//用最新的配置替换
                            // Cleared and refilled rather than replaced, so the object
                            // loadStaticConfig hands out stays the same reference.
                            staticConfig.clear();
                        } else {
                            staticConfig = new JSONObject();
                        }
                        staticConfig.putAll(configJson);

                        // The version is persisted only after the config commit succeeds, so the
                        // stored version never points past the stored config.
                        boolean commitSuccess = storage.putValue(context, getConfigShareName(), String.valueOf(type), configStr);//写入硬盘
                        if (commitSuccess) {
                            //closing the loop
                            this.staticVersion = version;//做闭环
                            storage.putValue(context, getVersionShareName(), String.valueOf(type), String.valueOf
                                    (version));
                        } else {
                            logger.report("ConfigCenter", "error_onHandleConfigs_static_write", "mStaticVersion", staticVersion, " requestVersion ", requestVersion);
                            // On a failed write the version falls back to the one requested, so a
                            // later header above it fetches again.
                            this.staticVersion = requestVersion;//做闭环
                        }
                    }
                    // Runs outside the lock on the handler thread; a listener that throws lands in
                    // the catch below, which resets the version.
                    notifyListeners(configJson);
                } else if (requestVersion != 0) {
                    logger.report("ConfigCenter", "error_onHandleConfigs_static_md5", "md5.equals(md5Value)", "false", " md5 ", md5, " md5Value ", md5InBuffer);
                    requestStaticConfig("0");
                } else {
                    staticVersion = requestVersion;//做闭环
                }
            } else {
                // Same verify, replace, persist and notify sequence as type 100, applied to the
                // A/B test set.
                if (!TextUtils.isEmpty(md5) && md5.equals(md5InBuffer)) {//md5校验
                    synchronized (this) {
                        if (abTestConfig != null) {//用最新的配置替换
                            abTestConfig.clear();
                        } else {
                            abTestConfig = new JSONObject();
                        }
                        abTestConfig.putAll(configJson);

                        boolean commitSuccess = storage.putValue(context, getConfigShareName(), String.valueOf(type), configStr);//写入硬盘
                        if (commitSuccess) {
                            //closing the loop
                            this.abTestVersion = version;//做闭环
                            storage.putValue(context, getVersionShareName(), String.valueOf(type), String.valueOf(version));
                        } else {
                            logger.report("ConfigCenter", "error_onHandleConfigs_abTest_write", "mAbTestVersion", abTestVersion, " requestVersion ", requestVersion);
                            this.abTestVersion = requestVersion;//做闭环
                        }
                    }
                    notifyListeners(configJson);
                } else if (requestVersion != 0) {
                    logger.report("ConfigCenter", "error_onHandleConfigs_abTest_md5", "md5.equals(md5Value)", "false", " md5 ", md5, " md5Value ", md5InBuffer);
                    requestAbTestConfig("0");
                } else {
                    abTestVersion = requestVersion;//做闭环
                }
            }

        } catch (Exception e) {
            // Any failure, including a parse error or a throwing listener, rolls the version back
            // to requestVersion, which is still 0 if parsing failed before it was read.
            if (type == 100) {
                this.staticVersion = requestVersion;
            } else {
                this.abTestVersion = requestVersion;//做闭环
            }

            //出现异常时按请求版本写入
            storage.putValue(context, getVersionShareName(), String.valueOf(type), String.valueOf(requestVersion));
            String[] strings = StorageInfo.getStorageInfo();
            logger.report("ConfigCenter", "onHandleConfigs_error", "error: ", e.getMessage(), "stackTrace", StorageInfo
                    .getAllStackInformation(e), strings[0], strings[1], strings[2], strings[3]);
            e.printStackTrace();
        }
    }

    private void notifyListeners(Map<String, ?> map) {
        if (listeners.isEmpty()) {
            return;
        }

        Iterator<ConfigListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ConfigListener lsn = iterator.next();
            // Listeners are called in registration order on the calling thread; an exception from
            // one skips the rest.
            lsn.onConfigChanged(map);
        }
    }

    /**
     * 增量更新
     */
    private JSONObject mergeConfig(JSONObject configLocal, JSONObject newConfig) {
        // Mutates configLocal in place and returns it. New keys are added, changed values
        // replaced, two nested objects merged recursively; keys missing from newConfig are kept
        // and a null in newConfig never deletes. E.g. local {"a":1,"b":{"x":1,"y":2}} and new
        // {"b":{"y":3},"c":null} give {"a":1,"b":{"x":1,"y":3}}.
        logger.info(" configLocal " + configLocal.toString() + "\n newConfig " + newConfig.toString());
        for (String key : newConfig.keySet()) {
            if(!configLocal.containsKey(key)) {
                Object v = newConfig.get(key);
                if(v!=null)
                    configLocal.put(key, v);
            } else {
                if(!configLocal.get(key).equals(newConfig.get(key))) {
                    // 两者都为JSONObject对象时，递归合并
                    if ((newConfig.get(key) instanceof JSONObject) && (configLocal.get(key) instanceof JSONObject)) {
                        mergeConfig(configLocal.getJSONObject(key), newConfig.getJSONObject(key));
                    } else {
                        Object v = newConfig.get(key);
                        if(v!=null)
                            configLocal.put(key, v);
                    }

                }
            }
        }

        return configLocal;
    }

    /**
     * 当前环境下存储的配置是否加密
     */
    boolean isEncrypted() {
        try {
            // Encryption is on for an unset env (-1) and for env 3, off for any other value.
            if (env == -1) {
                return true;
            }

            switch (env) {
                case 3:
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private String getSharedPrefsName() {
        if (env == -1) {
            logger.warn("Not set env when read config ");
        }
        // env 1 and 2 get their own file names and every other value, including -1, uses the
        // default name; getConfigShareName and getVersionShareName append their suffixes to this.
        switch (env) {
            case 1:
                return "daily_wd_config_center";
            case 2:
                return "pre_wd_config_center";
            default:
                return "wd_config_center";
        }
    }

    private String configShareName;

    /**
     * 配置存储名称
     */
    private String getConfigShareName() {
        // Computed once and cached, so an env change after the first call does not change the file
        // used.
        if (TextUtils.isEmpty(configShareName)) {
            String sharedPrefsName = getSharedPrefsName();
            if (TextUtils.isEmpty(sharedPrefsName)) {
                configShareName = "wd_config_center" + "_new_config";
            } else {
                configShareName = sharedPrefsName + "_new_config";
            }
            logger.debug("ConfigCenter getConfigShareName name " + configShareName);
        }
        return configShareName;
    }

    private String versionShareName;

    /**
     * 版本记录存储名称
     */
    private String getVersionShareName() {
        // Cached after the first call, like configShareName.
        if (TextUtils.isEmpty(versionShareName)) {
            String sharedPrefsName = getSharedPrefsName();
            if (TextUtils.isEmpty(sharedPrefsName)) {
                versionShareName = "wd_config_center" + "_new_version";
            } else {
                versionShareName = sharedPrefsName + "_new_version";
            }
        }
        return versionShareName;
    }

    public String getStaticConfigString(Context context) {
        // Reads the stored string (decrypted when encryption is on) without touching the in-memory
        // caches.
        return storage.getValue(context, getConfigShareName(), String.valueOf(100), String.class);
    }

    public String getAbTestConfigString(Context context) {
        return storage.getValue(context, getConfigShareName(), String.valueOf(101), String.class);
    }

    public JSONObject getStaticConfig(Context context) {
        // Any exception, including a parse failure, becomes null.
        try {
            String config = getStaticConfigString(context);
            return JSON.parseObject(config);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getAbTestConfig(Context context) {
        try {
            String config = getAbTestConfigString(context);
            return JSON.parseObject(config);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 访问配置
     */
    public String getConfigParams(Context context, String defaultValue, String... keys) {
        // Returns null, not defaultValue, when keys or context is null.
        String value = null;

        synchronized (this) {
            if (keys == null || context == null) {
                return value;
            }

            // Replaces the context kept by init with the caller's; later storage calls on the
            // handler thread use it.
            this.context = context;

            // 获取配置
            JSONObject staticConfig = loadStaticConfig(context);
            JSONObject abTestConfig = loadAbTestConfig(context);

            JSONObject config = new JSONObject();
            // The overlay works on top-level keys only: A/B test values replace static ones whole,
            // e.g. static {"a":{"x":1}} and A/B {"a":{"y":2}} give {"a":{"y":2}}.
            config.putAll(staticConfig);
            config.putAll(abTestConfig);// 保证abTestConfig的优先级比staticConfig高

            // With no config at all the miss is reported with the current versions and
            // defaultValue is returned.
            if (config.isEmpty()) {
                String[] strings = StorageInfo.getStorageInfo();
                logger.report("Config", "WDAppConfigAgentHasNoConfig", "not found, keys", joinKeys(keys), "defaultValue", defaultValue, strings[0], strings[1], strings[2], strings[3],
                        "mStaticConfigJSON.size", this.staticConfig != null ? this.staticConfig.size() : 0,
                        "mEnv", env,
                        "mStaticVersion", staticVersion,
                        "mAbTestVersion", abTestVersion
                );
            } else {
                // No keys returns the whole merged config as a JSON string.
                if (keys.length == 0) {
                    value = config.toJSONString();
                } else {
                    try {
                        if (!config.isEmpty()) {
                            // Walks the key path, e.g. keys ("a","b") on {"a":{"b":5}} give "5"; a
                            // miss falls through to defaultValue.
                            value = findValue(config, 0, keys);
                        }
                        if (value != null) {
                            return value;
                        }

                    } catch (Exception e) {
                        // An exception while walking the path, such as a null intermediate value,
                        // is reported and defaultValue is returned.
                        e.printStackTrace();
                        String[] strings = StorageInfo.getStorageInfo();
                        logger.report("ConfigCenter", "getConfigParamsByDefault_error", "failed to get config key", joinKeys(keys), "defaultValue", defaultValue, strings[0], strings[1],
                                strings[2], strings[3]);
                    }
                }
            }
        }

        return value != null ? value : defaultValue;
    }

    /**
     * 加载配置
     */
    private JSONObject loadStaticConfig(Context context) {
        // Created lazily so callers always get a non-null object.
        if (staticConfig == null) {
            staticConfig = new JSONObject();
        }

        // Storage is read only while the cache is empty.
        if (staticConfig.size() < 1) {
            String config = storage.getValue(context, getConfigShareName(), String.valueOf(100), String.class);
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject json = JSON.parseObject(config);
                    // With env unset the parsed JSON is returned without caching, so each call
                    // reads and parses storage again.
                    if (env == -1) {
                        return json;
                    } else {
                        staticConfig.putAll(json);
                    }
                } catch (Exception e) { }
            }
        }

        return staticConfig;
    }

    /**
     * Same lazy load as loadStaticConfig, for the type 101 config.
     */
    private JSONObject loadAbTestConfig(Context context) {
        if (abTestConfig == null) {
            abTestConfig = new JSONObject();
        }

        if (abTestConfig.size() < 1) {
            String config = storage.getValue(context, getConfigShareName(), String.valueOf(101), String.class);
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject json = JSON.parseObject(config);
                    if (env == -1) {
                        return json;
                    } else {
                        abTestConfig.putAll(json);
                    }
                } catch (Exception e) { }
            }
        }

        return abTestConfig;
    }

    /**
     * E.g. ("a","b") gives "a,b"; the substring drops the trailing comma, and an empty array gives
     * "".
     */
    private static String joinKeys(String... keys) {
        if (keys.length == 0) {
            return "";
        }

        StringBuffer keysJoinBuffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            keysJoinBuffer.append(keys[i] + ",");
        }

        return keysJoinBuffer.toString().substring(0, keysJoinBuffer.length() - 1);
    }

    /**
     * Needs a non-empty keys array and keyIndex within it. A missing key at any level gives null;
     * the leaf goes through String.valueOf, so numbers and objects come back as their text. A null
     * intermediate value reaches the next call as null and throws, which getConfigParams catches.
     */
    private String findValue(JSONObject config, int keyIndex, String... keys) {
        if (!config.containsKey(keys[keyIndex])) {
            return null;
        }

        if (keyIndex == keys.length - 1) {
            Object obj = config.get(keys[keyIndex]);
            if (obj != null) {
                return String.valueOf(obj);
            } else {
                logger.report("Config", "WDAppConfigAgentFindNull", "not found, keys", joinKeys(keys));
                return null;
            }
        } else {
            return findValue(config.getJSONObject(keys[keyIndex]), keyIndex + 1, keys);
        }
    }

    /**
     * interface listener type
     */
    public interface ConfigListener {
        /**
         * @param config new config
         */
        void onConfigChanged(Map<String, ?> config);
    }

    /**
     * 监听配置变化的interceptor
     */
    static class HeaderInterceptor implements ResponseHeaderInterceptor {
        /**
         * Skips the passport configuration call and the config fetches themselves, so the config
         * center's own responses never trigger more fetches; any other response with the header
         * goes to the singleton's synchronized applyVersionHeader.
         */
        @Override
        public void intercept(String url, Map<String, String> headers) {
            logger.debug("intercept url: " + url);
            if (url != null && url.contains("/passport/get.configuration/1.0")) {
                return;
            } else if (url != null && (url.contains("appconf.static") || url.contains("appconf.abtest"))) {
                // 避免请求appconf.static/appconf.abtest时产生死循环
                return;
            } else if (headers != null) {
                String versionStr = headers.get("x-appconfver");
                if (!TextUtils.isEmpty(versionStr)) {
                    ConfigCenter.getInstance().applyVersionHeader(versionStr);
                }
            }
        }
    }

    /**
     * Parses the header's JSON array through JsonParser.
     */
    public final <T> List<T> parseList(String text, Class<T> clazz) {
        return JsonParser.parseList(text, clazz);
    }
}
