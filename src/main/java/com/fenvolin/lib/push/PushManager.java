/*
 * Process-wide entry point that stores the push configuration and the list of opened channels in
 * static fields, opens the channels once in the main process, and fans push events out to the
 * configured listeners. Callers first obtain the singleton with getInstance and call init; until
 * registration succeeds, isInitialized is false and every dispatch method blocks its caller in
 * PushUtils.waitForPushInit. Token queries and reports are forwarded to PushTokenStore and
 * PushMessageHandler using the application context captured when the singleton was first created.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推送相关的管理类
 * <p>该类也用于接口适配层</p>
 */

public class PushManager {
    /**
     * Set only by registerChannels and read by findChannel, getChannels and WDReportTokenDelegate;
     * null until registration completes.
     */
    private static List<IPushChannel> channels;
    private static PushConfig pushConfig;
    private static final Logger logger = LoggerFactory.getLogger("kdpush");
    private static boolean debugMode = false;
    private static PushManager instance;
    private Context context;
    private Object initLock = new Object();
    /**
     * Guarded by initLock; once true, later init calls skip opening channels but still replace
     * pushConfig.
     */
    private boolean registered = false;

    private PushManager(Context context) {
        // Holding the application context keeps the singleton from retaining whatever Activity or
        // Service first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context decides the stored context; later calls ignore their argument.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    /**
     * 初始化Push相关的组件
     *
     * @param pushChannels 推送类型(参见 {@link IPushChannel}及其实现)列表, 应用根据业务需要在此添加对应的平台, 如需要增加其他平台需要自行实现相关接口
     * @param config       配置信息
     */
    public void init(List<IPushChannel> pushChannels, PushConfig config) {
        if (config == null) {
            throw new RuntimeException("You must provider a push configuration");
        }
        // Added once per config object, so calling init again with the same config does not
        // log each event twice.
        if (pushConfig != config) {
            config.addListener(new LoggingPushCallback());
        }
        // Replaced on every call, even when channels are already registered, so a later init can
        // swap listeners and delegates.
        pushConfig = config;
        registerChannels(pushChannels);
    }

    /**
     * 注册各个Push渠道, 仅在主进程中执行
     * @param pushChannels 待注册的推送通道
     */
    private void registerChannels(List<IPushChannel> pushChannels) {
        // The lock makes concurrent init calls open the channels at most once; a second caller
        // sees registered and returns.
        synchronized (initLock) {
            if (registered) {
                logger.info("has registered push channel");
                return;
            }
            // Outside the main process, or when the process name can't be read, nothing is opened
            // and registered stays false.
            if (!PushUtils.isMainProcess(context)) {
                return;
            }

            // A null or empty list also leaves registered false.
            if (pushChannels == null || pushChannels.size() == 0) {
                logger.warn("Did not register any push channel");
                return;
            }

            List<IPushChannel> opened = new ArrayList<>();
            for (int i = 0; i < pushChannels.size(); i++) {
                IPushChannel channel = pushChannels.get(i);
                if (channel != null) {
                    // A channel is kept even if open throws below, so it still counts as
                    // registered and can be found by findChannel.
                    opened.add(channel);
                    try {
                        channel.open(context);
                    } catch (Throwable e) {
                        logger.error("open push channel[" + channel.getPushType().getPushName() + "] error", e);
                    }
                    logger.info("init push channel["
                            + channel.getPushType().getPushName()
                            + "] ");
                }
            }

            // Channels and the flag are published before the PushMessageHandler calls, so code
            // they reach sees the registered channels and isInitialized returns true.
            channels = opened;
            registered = true;
            // 上报token
            PushMessageHandler.reportTokenIfNeeded(context, false);
            // 保存注册的渠道
            PushMessageHandler.saveRegisterChannels(context, opened);
        }
    }


    /**
     * 上报token
     *
     * @param params 上报附带的信息
     */
    public void reportToken(Map<String, String> params, TokenReportCallback callback) {
        PushMessageHandler.reportTokenWithCallback(context, params, callback, true);
    }

    /**
     * 获取各推送平台的token信息
     *
     * @return 各推送平台的token信息
     */
    public List<PushToken> getTokenInfos() {
        return PushTokenStore.getAllTokens(context);
    }

    /**
     * 根据推送平台获取对应的token
     *
     * @param pushType 推送平台
     * @return 对应平台的token
     */
    public String getToken(PushConstants.PushType pushType) {
        return PushTokenStore.getToken(context, pushType);
    }

    /**
     * 根据通道类型获取发送渠道代码
     *
     * @param pushType 通道类型
     * @return 对应的推送通道渠道代码（上报服务端数据）
     */
    public int getChannelCode(PushConstants.PushType pushType) {
        return PushUtils.getChannelCode(pushType);
    }

    /**
     * 设置是否在debug模式
     *
     * @param debug 是否在debug模式
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * 是否已经初始化
     *
     * @return 是否已经初始化
     */
    public boolean isInitialized() {
        return registered;
    }

    /**
     * Linear search by enum identity returning the first channel of that type; returns null before
     * registration or when no channel of that type was registered.
     */
    static IPushChannel findChannel(PushConstants.PushType pushType) {

        if (channels == null || channels.size() == 0) {
            return null;
        }

        IPushChannel channel;
        for (int i = 0; i < channels.size(); i++) {
            channel = channels.get(i);
            if (channel.getPushType() == pushType) {
                return channel;
            }
        }

        return null;
    }

    public void dispatchTokenReceived(PushConstants.PushType pushType, String token, boolean isChanged) {
        // Blocks the calling thread until registration has finished, so an event arriving early
        // waits and is then delivered on that same thread.
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        // Listeners run in list order on the calling thread; an exception from one stops delivery
        // to the rest.
        for (PushEventListener listener : getListeners()) {
            listener.onReceivePushToken(context, pushType, token, isChanged);
        }
    }

    public void dispatchReportError(List<PushToken> tokens, String errorMsg){
        PushUtils.waitForPushInit(context);
        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onReportPushTokenError(context, tokens, errorMsg);
        }
    }

    public void dispatchMessageArrived(PushConstants.PushType pushType, String payload, boolean isNotified) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onPushMessageArrived(context, pushType, payload, isNotified);
        }
    }

    public void dispatchMessageShown(PushConstants.PushType pushType, String payload) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onPushMessageShown(context, pushType, payload);
        }
    }

    public void dispatchMessageClicked(PushConstants.PushType pushType, String payload) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onPushMessageClicked(context, pushType, payload);
        }
    }

    /**
     * nContext is not used; listeners receive the stored application context, as in the other
     * dispatch methods.
     */
    public void dispatchMessageDeleted(Context nContext, PushConstants.PushType pushType, String payload) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onPushMessageDeleted(context, pushType, payload);
        }
    }

    public void dispatchMessageIgnored(Context nContext, PushConstants.PushType pushType, String payload) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onPushMessageIgnored(context, pushType, payload);
        }
    }

    public void dispatchNoTokenError(Context appContext) {
        PushUtils.waitForPushInit(context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onNoTokenError(context);
        }
    }

    /**
     * The parameter shadows the field, hence this.context: listeners get the stored application
     * context, not the one passed in.
     */
    public void dispatchParseError(Context context, PushConstants.PushType pushType, String payload, String errorMsg) {
        PushUtils.waitForPushInit(this.context);

        if (getListeners() == null) {
            return;
        }
        for (PushEventListener listener : getListeners()) {
            listener.onParsePushMessageError(this.context, pushType, payload, errorMsg);
        }
    }

    /**
     * Reads through the static pushConfig, so these accessors require init to have run first.
     */
    List<PushEventListener> getListeners() {
        return pushConfig.getListeners();
    }

    PushTokenCallback getTokenCallback() {
        return pushConfig.getTokenCallback();
    }

    @Deprecated
    public interface LegacyManagerCallback {
    }

    public TokenReportDelegate getReportDelegate() {
        return pushConfig.getReportDelegate();
    }

    public List<IPushChannel> getChannels() {
        return channels;
    }
}
