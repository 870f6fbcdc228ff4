/*
 * Single main-process entry point for a long-lived link: init saves the environment to shared
 * preferences, starts LinkProcessService, connects the IPC channel and watches the network. Bind,
 * subscribe, unsubscribe and sendData build messages that all go through sendMessage, which
 * attaches a SendCallback and stores the caller's ResultCallback under the packet number. Results
 * come back through that SendCallback into onMessage or onSendFailed, which call the stored
 * callback on the main thread and remove it. The initialized flag together with ipcConnection
 * gates every operation, and the network callback clears and restores both. A successful bind
 * replays the cached subscriptions.
 */
package com.fenvolin.lib.link.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.link.AckSender;
import com.fenvolin.lib.link.handler.DefaultMessageHandler;
import com.fenvolin.lib.link.handler.MessageHandler;
import com.fenvolin.lib.link.ipc.LinkConnection;
import com.fenvolin.lib.link.ipc.LinkProcessService;
import com.fenvolin.lib.link.ipc.MainProcessConnector;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.ISendCallback;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;
import com.fenvolin.wdutils.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkHelper {
    // =========== 单例 ===========
    private static LinkHelper instance;

    private Context appContext = null;
    private LinkConnection ipcConnection;
    private MessageHandler messageHandler;
    /**
     * Set only at the end of a full init; release and the network-lost callback clear it, after
     * which every public operation returns early until init runs again.
     */
    private boolean initialized;
    /**
     * Last account given to bind; restoreBinding binds it again, and bind compares against it to
     * decide whether to drop cached subscriptions.
     */
    private String boundUserId;
    /**
     * Read from preferences in init when empty, or set to a random UUID by restoreBinding when no
     * account is bound.
     */
    private String userId;
    private EnvConfig envConfig;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Counts resends of a failed bind; bind and every successful bind reset it to zero.
     */
    private int bindRetryCount = 0;
    /**
     * Copied from each bind reply in onBindMessage; null until a bind reply arrives.
     */
    private String token;

    /** 长链接状态监听器 */
    private CopyOnWriteArrayList<LinkStateListener> listeners = new CopyOnWriteArrayList<>();
    /** 自定义数据包回调 */
    private Map<String, DataCallback> subscribeCallbacks = new ConcurrentHashMap<>();
    /** 发送回调 */
    private Map<Integer, ResultCallback> sendCallbacks = new ConcurrentHashMap<>();
    /** 订阅时缓存已订阅的组 */
    private Map<String, LinkMessage> subscriptionCache = new ConcurrentHashMap<>();
    /** 日志回调 */
    public LogCallback logger;

    private LinkHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first calls cannot create two
     * instances.
     */
    public synchronized static LinkHelper getInstance() {
        if (instance == null) {
            instance = new LinkHelper();
        }
        return instance;
    }

    // =========== 公有 API ===========

    /**
     * 初始化 SDK
     * @param ctx
     */
    public void init(Context ctx) {
        // Passes the stored envConfig, so a later call such as the one from onAvailable reuses the
        // last init's settings; with none stored, the two-argument init substitutes defaults.
        init(ctx, envConfig);
    }

    /**
     * 初始化 SDK
     * @param ctx
     * @param env 环境
     */
    public void init(Context ctx, EnvConfig env) {
        // The config is stored before the Context checks, so even an init that fails below
        // replaces the previous settings.
        this.envConfig = env;
        if (this.envConfig == null) {
            this.envConfig = new EnvConfig();
        }
        if (ctx == null) {
            AckSender.send(ctx, "failed", "LinkSDK 初始化 Context 为空");
            LinkLog.error("LinkSDK 初始化 Context 不能为空");
            return;
        }
        Context applicationContext = ctx.getApplicationContext();
        appContext = applicationContext == null ? ctx : applicationContext;
        // Any other process returns here with nothing started and initialized left false.
        if (!AppUtils.isMainProcess(appContext)) {
            AckSender.send(ctx, "failed", "LinkSDK 初始化只能在主进程中");
            LinkLog.error("LinkSDK 初始化只能在主进程中");
            return;
        }
        // A repeat init does no setup; it replays the state to each listener, calling onConnected
        // when connected and onNetworkUnavailable otherwise.
        if (initialized) {
            AckSender.send(ctx, "success", "LinkSDK 已经初始化，直接返回");
            LinkLog.info("LinkSDK 已经初始化，直接返回");
            if (listeners.isEmpty()) {
                return;
            }
            for (LinkStateListener listener : listeners) {
                if (isConnected()) {
                    listener.onConnected();
                } else {
                    listener.onNetworkUnavailable();
                }
            }
            return;
        }
        AckSender.send(ctx, "start", "LinkSDK 开始初始化");
        LinkLog.info("LinkSDK 开始初始化");
        // Preferences are written before the service is started and connected, so the settings are
        // in place when it is launched.
        saveEnvConfig(envConfig);
        if (TextUtils.isEmpty(userId)) {
            userId =  IdGenerator.getPrefs(appContext).getString("link_key_user_id");
        }

        ipcConnection = MainProcessConnector.getInstance(appContext);
        messageHandler = DefaultMessageHandler.getInstance(appContext);
        IdGenerator.startServiceSafely(appContext, new Intent(appContext, LinkProcessService.class));
        ipcConnection.connect();
        // Registered once: networkCallback stays non-null until unregisterNetworkCallback clears
        // it, so re-inits from onAvailable add no second callback.
        if (networkCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                registerNetworkCallback();
            } catch (Exception e) {
                LinkLog.warn("低版本设备暂时无法设置网络监听 " + e.getMessage());
            }
        }
        // Set last, so each early return above leaves the SDK uninitialized and all public calls
        // still rejected.
        initialized = true;
        AckSender.send(ctx, "success", "LinkSDK 初始化成功");
    }

    /**
     * 释放长链接
     */
    public void release() {
        // When already uninitialized, for example after onLost, only the network callback is
        // removed.
        if (!initialized || ipcConnection == null) {
            if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    unregisterNetworkCallback();
                } catch (Exception e) {
                    LinkLog.warn("低版本设备暂时无法设置网络监听 " + e.getMessage());
                }
            }
            LinkLog.warn("SDK 初始化未完成，不能操作");
            return;
        }
        // Cleared before teardown; removing the network callback next stops onAvailable from
        // re-running init after release.
        initialized = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                unregisterNetworkCallback();
            } catch (Exception e) {
                LinkLog.warn("低版本设备暂时无法设置网络监听 " + e.getMessage());
            }
        }
        ipcConnection.disconnect();
        ipcConnection = null;
        // Listeners, data callbacks and cached groups are dropped; sendCallbacks and boundUserId
        // are kept.
        listeners.clear();
        subscribeCallbacks.clear();
        subscriptionCache.clear();
    }

    /**
     * 通过长链接发送自定义数据包
     * @param bName 业务名
     * @param data 待发送的数据
     */
    public void sendData(String bName, byte[] data, ResultCallback callback) {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行发送数据包操作");
            return;
        }

        // bName names the business of a generic message and the bytes become its content.
        CommonMessage message = new CommonMessage(bName);
        message.setContent(data);
        sendMessage(message, callback);
    }

    /**
     * 关联长连接和用户 id
     * @param userId 账号
     * @param callback 结果回调
     */
    public void bind(String userId, ResultCallback callback) {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行绑定操作");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            LinkLog.warn("不能绑定空账户");
            return;
        }
        // Each explicit bind starts with a fresh budget of three retries.
        bindRetryCount = 0;
        // 切换不同的账户，清空缓存的订阅数据
        if (!userId.equals(boundUserId)) {
            subscriptionCache.clear();
        }
        boundUserId = userId;
        BindMessage message = new BindMessage();
        message.setUserId(userId);
        sendMessage(message, callback);
    }

    /**
     * 根据一个组信息进行订阅。
     *
     * @param callback 执行回调
     */
    public void subscribe(String topic, String group, ResultCallback callback) {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行订阅操作");
            return;
        }

        // The group is cached only once the send succeeds, in onMessage, not here.
        SubscribeMessage message = new SubscribeMessage(topic, group);
        message.setSubscribe(true);
        sendMessage(message, callback);
    }

    /**
     * 根据一个组信息进行取消订阅
     * @param callback 执行回调
     */
    public void unsubscribe(String topic, String group, ResultCallback callback) {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行取消订阅操作");
            return;
        }

        SubscribeMessage message = new SubscribeMessage(topic, group);
        message.setSubscribe(false);
        // Removes the cache entry keyed by this topic before sending, whatever the result of the
        // unsubscribe.
        subscriptionCache.remove(topic);
        sendMessage(message, callback);
    }

    /**
     * Every message gets a new SendCallback that routes its result back through the singleton.
     */
    private void sendMessage(LinkMessage message, ResultCallback callback) {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，不能进行发送数据包操作");
            return;
        }

        message.setSendCallback(new SendCallback());
        // First registration wins: a null callback, or a packet number already mapped, leaves the
        // map unchanged.
        if (callback != null && !sendCallbacks.containsKey(message.getPacketNum())) {
            sendCallbacks.put(message.getPacketNum(), callback);
        }
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        } else {
            // Without a handler the message is not sent and any stored callback is never called.
            AckSender.send(appContext, "failed", "mMessageHandler 为空，请检查初始化方法调用");
        }
    }

    /**
     * 判断当前长链接的连接状态
     */
    public boolean isConnected() {
        if (!initialized || ipcConnection == null) {
            LinkLog.warn("SDK 初始化未完成，无法判断链接状态");
            return false;
        }

        // False before init, after release and after a network loss.
        return ipcConnection.isConnected();
    }

    public void addListener(LinkStateListener listener) {
        // Duplicates are skipped; contains uses equals, so equal listeners count once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public List<LinkStateListener> getListeners() {
        // Returns the live list; callers that change it affect later init replays, and
        // CopyOnWriteArrayList iterates over a snapshot meanwhile.
        return listeners;
    }

    /**
     * 重新发送缓存的订阅
     */
    public void resendCachedSubscriptions() {
        LinkLog.debug("长链接建立之后订阅缓存的组，缓存组个数: " + subscriptionCache.size());
        // Each cached subscribe message is resent with no result callback.
        for (LinkMessage message : subscriptionCache.values()) {
            sendMessage(message, null);
        }
    }

    public void registerCallback(String action, DataCallback callback) {
        if (callback == null) {
            return;
        }

        // One callback per action: a new one replaces the old; ConcurrentHashMap throws
        // NullPointerException for a null action.
        if (subscribeCallbacks.containsKey(action)) {
            subscribeCallbacks.remove(action);
        }

        subscribeCallbacks.put(action, callback);
    }

    public void removeCallback(String action) {
        if (subscribeCallbacks.containsKey(action)) {
            subscribeCallbacks.remove(action);
        }
    }

    public Map<String, DataCallback> getCallbacks() {
        return subscribeCallbacks;
    }

    /**
     * 设置日志回调
     * @param callback 日志回调
     */
    public void setLogger(LogCallback callback) {
        this.logger = callback;
    }

    public LogCallback getLogger() {
        return logger;
    }

    public String getDataActionName(Context ctx) {
        // For package com.example.app this yields com.example.app.link.data.action, so the action
        // differs per app.
        return ctx.getPackageName() + ".link.data.action";
    }

    public String getContentKey() {
        return "data_broadcast_content_key";
    }

    public String getBnameKey() {
        return "data_broadcast_bname_key";
    }

    public String getToken() {
        return token;
    }

    // ============ 内部方法 ============

    private void onBindMessage(LinkMessage message) {
        // Only bind replies pass; the token is stored from each of them.
        if (message == null || message.getMessageType() != LinkMessage.MessageType.TYPE_BIND) {
            return;
        }

        BindMessage bindMessage = (BindMessage) message;
        token = bindMessage.getToken();
        String msg = bindMessage.getUserId();
        // The user id is logged only when at least one listener is registered.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        LinkLog.debug(msg);
    }

    /**
     * 重新绑定已记录的账户
     */
    public void restoreBinding() {
        // With no bound account nothing is sent; a random UUID goes into userId only if it is also
        // empty.
        if (TextUtils.isEmpty(boundUserId)) {
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
            }
            return;
        }
        // Same id, so bind keeps the cached subscriptions, resets retries and passes no callback.
        bind(boundUserId, null);
    }

    /**
     * 数据包发送成功时的处理
     * @param message 发送的数据
     */
    public void onMessage(LinkMessage message) {
        // A successful bind resets retries and replays cached subscriptions, so the server gets
        // every confirmed group again after rebinding.
        if (message instanceof BindMessage) {
            bindRetryCount = 0;
            LinkHelper.getInstance().resendCachedSubscriptions();
        }
        if (message instanceof SubscribeMessage) {
             SubscribeMessage szReq = (SubscribeMessage) message;
            if (szReq.isSubscribe()) {
                // Only successful subscribes are cached, keyed by group id; a repeat subscribe to
                // the same group replaces the entry.
                subscriptionCache.put(szReq.getGroupId(), message);
            }
        }

        onBindMessage(message);

        // Messages sent without a callback, such as replayed subscriptions, stop here.
        if (message == null || sendCallbacks == null || !sendCallbacks.containsKey(message.getPacketNum())) {
            return;
        }

        // The caller's callback runs on the main thread, not the thread that reported success.
        IdGenerator.runOnMainThread(() -> invokeSendSuccess(message));
    }

    private void invokeSendSuccess(LinkMessage message) {
        ResultCallback callback = sendCallbacks.get(message.getPacketNum());
        if (callback != null) {
            callback.onSuccess();
        }
        // Removed whether or not a callback was found, so a packet number reports at most once.
        sendCallbacks.remove(message.getPacketNum());
    }

    /**
     * 发送失败时的处理
     * @param message 发送的源数据
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    public void onSendFailed(LinkMessage message, int errorCode, String errorMessage) {
        // 绑定失败重试三次
        if (message instanceof BindMessage) {
            // Trace: failures one to three raise the count to 1, 2, 3 and resend; the fourth finds
            // 3 < 3 false and falls through to the caller's callback.
            if (bindRetryCount < 3) {
                bindRetryCount += 1;
                // The retry passes a null callback, which keeps the original callback; the caller
                // only sees a failure once the retries run out.
                sendMessage(message, null);
                return;
            }
        }

        if (message == null || sendCallbacks == null || !sendCallbacks.containsKey(message.getPacketNum())) {
            return;
        }

        IdGenerator.runOnMainThread(() -> invokeSendFailed(message, errorCode, errorMessage));
    }

    private void invokeSendFailed(LinkMessage message, int errorCode, String errorMessage) {
        // Reports the error to the caller's callback, then frees the packet number's entry.
        sendCallbacks.get(message.getPacketNum()).onFailed(errorCode, errorMessage);
        sendCallbacks.remove(message.getPacketNum());
    }

    /**
     * Env 0 stores its built-in address with port 443, env 1 its own with 8080; any other value
     * uses env.address with 8080, or a built-in default when that is empty.
     */
    private void saveEnvConfig(EnvConfig env) {
        LinkLog.debug("长链接配置保存到 SharePreference，方便长链接进程读取: " + env.toString());
        // 保存到 SharedPreferences 方便主进程和长链接进程读取
        IdGenerator.getPrefs(appContext).putInt("link_key_type", envConfig.type);
        if (env.env == 0) {
            saveDebugAddress(true, "wss://link.example/gms_ws?source=android", 443);
        } else if (env.env == 1) {
            saveDebugAddress(true, "wss://link.pre.example/gms_ws?source=android", 8080);
        } else {
            if (TextUtils.isEmpty(env.address)) {
                saveDebugAddress(true, "wss://link.daily.example/gms_ws?source=android", 8080);
            } else {
                saveDebugAddress(true, env.address, 8080);
            }
        }
    }

    /**
     * The flag is always written; address and port only when it is true and the address is
     * non-empty, and every call here passes true.
     */
    private void saveDebugAddress(boolean useDebugHost, String address, int port) {
        LinkLog.debug("长链接设置环境地址: debug: " + useDebugHost + ", " + address + ", " + port);
        IdGenerator.getPrefs(appContext).putBoolean("link_key_debug", useDebugHost);
        if (useDebugHost && !TextUtils.isEmpty(address)) {
            IdGenerator.getPrefs(appContext).putString("link_key_address", address);
            IdGenerator.getPrefs(appContext).putInt("link_key_port", port);
        }
    }

    private void registerNetworkCallback() {
        // Without this permission no callback is created and networkCallback stays null.
        if (!hasPermission(appContext, Manifest.permission.CHANGE_NETWORK_STATE)) {
            return;
        }

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                LinkLog.info("检测到网络不可用");
                // On loss the SDK becomes uninitialized and disconnects, but the callback stays
                // registered so onAvailable can run init again.
                if (!initialized || ipcConnection == null) {
                    return;
                }
                initialized = false;
                ipcConnection.disconnect();
                ipcConnection = null;
            }

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                LinkLog.info("检测到网络可用");
                // Re-runs init with the saved config, starting the service and reconnecting;
                // skipped while already initialized.
                if (!initialized) {
                    init(appContext);
                }
            }
        };

        // API 24 and up follow the system default network; API 21 to 23 request a network with a
        // default NetworkRequest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert manager != null;
            manager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert manager != null;
            manager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    private void unregisterNetworkCallback() {
        if (!hasPermission(appContext, Manifest.permission.CHANGE_NETWORK_STATE)) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkCallback is cleared only after a successful unregister, which lets a later init
        // register again.
        if (manager == null || networkCallback == null) {
            return;
        }
        manager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when the app itself holds the permission, not
        // only an IPC caller.
        int res = context.checkCallingOrSelfPermission(permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Holds no fields and reaches the helper through getInstance, so any instance sends results to
     * the current singleton.
     */
    public static class SendCallback implements ISendCallback {

        private static final long serialVersionUID = -4894344230595467243L;

        @Override
        public void onSuccess(LinkMessage message) {
            LinkHelper.getInstance().onMessage(message);
        }

        @Override
        public void onFailed(LinkMessage message, int errorCode, String errorMessage) {
            LinkHelper.getInstance().onSendFailed(message, errorCode, errorMessage);
        }
    }
}
