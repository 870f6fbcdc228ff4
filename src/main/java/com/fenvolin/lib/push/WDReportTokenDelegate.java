/*
 * Base class for the token report delegate: it turns the channels registered in PushManager and
 * the tokens stored in PushTokenStore into one asynchronous push.uploadToken request in the
 * gmspush scope. Subclasses supply the user type and notification switch state; caller parameters
 * are merged in, the login status is derived from the current uid, and the outcome is passed to
 * the TokenReportCallback. PushManager must have registered its channels before reportToken is
 * called, or the report fails immediately.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上报token代理抽象类
 */
public abstract class WDReportTokenDelegate implements TokenReportDelegate {
    private Context context;

    /**
     * Static and shared by all instances; while it is empty, isTokenRefreshed reports every token
     * as refreshed.
     */
    private static Map<String, String> tokenCache = new HashMap<>();

    private static Logger logger = LoggerFactory.getLogger("push");


    public WDReportTokenDelegate(Context context) {
        this.context = context;
    }

    /**
     * 返回用户类型
     * @return 用户类型
     */
    protected abstract String getUserType();

    /**
     * 获取通知开关
     *
     * @return 返回通知权限开关，0:关闭，1:打开
     */
    protected abstract int getNotifyStatus();

    /**
     * 上报push token
     *
     * @param tokens 上报token列表
     */
    @Override
    public void reportToken(List<PushToken> tokens, final TokenReportCallback callback, Map<String, String> params) {
        // With no registered channels nothing is sent and the failure callback is invoked.
        List<IPushChannel> channels = PushManager.getInstance(context).getChannels();
        if (channels == null || channels.size() == 0) {
            if (callback != null) {
                callback.onReportFailure("no push channel registered");
            }
            return;
        }

        // 如果有一个通道是通知消息, 则不要求弹通知的功能
        boolean notifyByPayload = false;
        // Only notification-type channels that PushMessageHandler reports as supported set the
        // flag; the first one found ends the scan.
        for (IPushChannel channel : channels) {
            if (channel.getPushType().isNotifyChannel()) {
                if (PushMessageHandler.isChannelSupported(context, channel.getPushType())) {
                    notifyByPayload = true;
                    break;
                }
            }
        }

        List<Map<String, Object>> tokenParams = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            IPushChannel channel = channels.get(i);

            // GETUI_PLUS is never listed in uploadTokens, though it can still set notifyByPayload
            // above.
            if(channel.getPushType()==PushConstants.PushType.GETUI_PLUS){
                continue;
            }

            Map<String, Object> infoMap = new HashMap<>();
            // An exception while building one entry drops only that channel and logs it; the other
            // entries are still sent.
            try {
                String token = PushTokenStore.getToken(context, channel.getPushType());
                infoMap.put("tokenType", PushUtils.getChannelCode(channel.getPushType()));
                boolean channelStatus;
                if(channel.getPushType().isNotifyChannel()){
                    channelStatus = PushMessageHandler.isChannelSupported(context,channel.getPushType());
                }else{
                    // Payload channels are marked active only when no supported notification
                    // channel exists; for example with a supported XIAOMI channel next to GETUI,
                    // XIAOMI gets "1" and GETUI "0".
                    channelStatus = !notifyByPayload;
                }
                infoMap.put("channelStatus", channelStatus ? "1" : "0");
                // A missing token is sent as an empty string rather than omitted, so each
                // registered channel other than GETUI_PLUS normally yields an entry.
                infoMap.put("token", TextUtils.isEmpty(token) ? "" : token);
                boolean refreshed = isTokenRefreshed(channel.getPushType(), token);
                infoMap.put("refreshed", refreshed ? "1" : "0");
                tokenParams.add(infoMap);
            } catch (Exception e) {
                logger.error("create params error", e);
            }

        }
        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("uploadTokens", tokenParams);
        requestParam.put("notifyStatus", String.valueOf(getNotifyStatus()));
        requestParam.put("userType", String.valueOf(getUserType()));
        // Normal, which is 3; callers can override it since their params are copied afterwards.
        requestParam.put("userAction", String.valueOf(UserScene.Normal.getStatus()));

        // Caller values overwrite same-named keys set above, including userType and notifyStatus;
        // empty or null values are skipped and never overwrite.
        if (params != null && params.size() > 0) {
            Set<String> paramKeys = params.keySet();
            for (String key : paramKeys) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    requestParam.put(key, value);
                }
            }
        }

        // Any exception, including a missing uid entry, leaves uid null and so loginStatus "0".
        String uid = null;
        try {
            // 获取当前登录用户uid
            uid = ThorManager.getInstance().getContextParam(true, "gmspush",
                    "push.uploadToken", "1.0").get("uid").toString();
        } catch (Exception e) {
        }
        // A userScene of "4", the Logout status, forces "0" even when a uid exists; otherwise a
        // non-empty uid gives "1".
        requestParam.put("loginStatus", (TextUtils.isEmpty(uid) || (params != null && "4".equals(params.get("userScene"))) ? "0" : "1"));

        // The request is sent asynchronously; reportToken returns before either callback runs.
        ThorBuilder.newThorBuilder()
                .setScope("gmspush")
                .setName("push.uploadToken")
                .setVersion("1.0")
                .setCallbackOnUI(false)
                .setRequest(requestParam)
                .executeAsync(new ThorCallback<String>() {

                    // onSuccess and onFailure each invoke at most one of the two callback methods,
                    // and nothing when callback is null.
                    @Override
                    public void onSuccess(ThorStatus thorStatus, String result) {
                        onTokenReported(thorStatus, result);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        if (callback != null) {
                            callback.onReportFailure(e.getMessage());
                        }
                        logger.warn("report push token error");
                    }

                    public void onTokenReported(ThorStatus thorStatus, String result) {
                        if (callback != null) {
                            callback.onReportSuccess();
                        }
                        logger.info("report push token success:" + result);
                    }
                });
    }

    private boolean isTokenRefreshed(PushConstants.PushType pushType, String token) {
        // With an empty cache every token counts as refreshed; otherwise the result is true when
        // the token equals the cached value for that platform name.
        if (tokenCache == null || tokenCache.size() == 0) {
            return true;
        }
        String preToken = tokenCache.get(getChannelName(pushType));
        return token.equals(preToken) ? true : false;
    }

    private String getChannelName(PushConstants.PushType pushType) {
        return pushType.getPushName();
    }

    /**
     * 用户行为枚举类
     */
    public enum UserScene {
        /**
         * 注册
         */
        Register(1),
        /**
         * 登陆
         */
        Login(2),
        /**
         * 一般
         */
        Normal(3),
        /**
         * 登出
         */
        Logout(4);

        /**
         * The initial 2 is always replaced by the constructor argument, so each constant's status
         * is the number in its declaration.
         */
        private int mStatus = 2;

        UserScene(int value) {
            mStatus = value;
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            // Returns the number, so Normal prints as "3".
            return String.valueOf(mStatus);
        }
    }
}
