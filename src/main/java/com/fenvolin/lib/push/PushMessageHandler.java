/*
 * Static entry points that push channels call when a message arrives, is shown, ignored or
 * clicked, when a token arrives and when raw payload data arrives. Payload data first passes
 * shouldDropPayload, then receivePushMessage on the single TaskExecutor thread, which deduplicates
 * payload-channel messages through PushMessageStore and posts callbacks. A new token is compared
 * with PushTokenStore, saved, its channel marked enabled, tags are re-sent, and a forced report is
 * scheduled 5 seconds later. Reports run on TaskExecutor and, unless forced, are skipped when the
 * token list matches the last successful one or the last success was under 5 days ago. The
 * registered channel list and the per-channel enable flags live in PushPreferences, and the two
 * static fields carry report state between calls.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 实现推送消息到达等的处理（开放给各个推送渠道集成（使用））
 *
 */

public class PushMessageHandler {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    /**
     * Set true on a successful report and false on a failure; together with lastReportedTokens it
     * lets a non-forced report skip when the token list equals the last one sent.
     */
    private static boolean tokenReported = false;
    /**
     * Token list from the latest report attempt; it is assigned before the 5-day check, so it also
     * records lists that the check then skipped.
     */
    private static List<PushToken> lastReportedTokens;

    /**
     * 当推送消息到达时调用
     * @param msg 推送的完整消息
     */
    public static void onPushMessageArrived(Context context, PushConstants.PushType type, String msg, boolean isFromCurrentApp) {
        logger.debug("push-onPushMessageArrived:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());
        PushManager.getInstance(context).dispatchMessageArrived(type, msg, isFromCurrentApp);
    }

    /**
     * 当推送消息显示时调用
     * @param msg 推送的完整消息
     */
    public static void onPushMessageShown(Context context, PushConstants.PushType type, String msg){
        logger.debug("push-onPushMessageShown:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());
        PushManager.getInstance(context).dispatchMessageShown(type, msg);
    }

    /**
     * 当推送消息被忽略时调用
     */
    public static void onPushMessageIgnored(Context context, PushConstants.PushType type, String msg) {
        logger.debug("push-onPushMessageIgnored:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());
        PushManager.getInstance(context).dispatchMessageIgnored(context, type, msg);
    }

    /**
     * 当推送消息被点击时调用
     */
    public static void onPushMessageClicked(Context context, PushConstants.PushType type, String msg) {
        logger.debug("push-onPushMessageClicked:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());
        // 点击通知的情况下才发广播
        if (type.isNotifyChannel()) {
            sendPushMessageClickedBroadcast(context, type, msg);
        }
    }

    /**
     * 发送推送渠道的点击广播
     */
    private static void sendPushMessageClickedBroadcast(Context context, PushConstants.PushType type, String msg) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action see it; the raw message and the channel name travel as the extras pushData
        // and pushChannel.
        Intent intent = new Intent("com.fenvolin.weishop.action.PUSH_NOTIFICATION_ONCLICK");
        intent.putExtra("pushData", msg);
        intent.putExtra("pushChannel", type.getPushName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        logger.debug("send-sendPushMessageClickedBroadcast");
    }

    /**
     * 接收到token时KDPush内部会调用
     */
    public static void onReceivePushToken(Context context, PushConstants.PushType type, String token) {
        // Null or empty tokens stop here, before any dispatch, store write or change to the enable
        // flag.
        if (TextUtils.isEmpty(token)) return;

        logger.debug("push-onReceivePushToken:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());

        // isTokenChanged is evaluated before processPushToken saves the new token; evaluated
        // afterwards it would always find the token unchanged.
        PushManager.getInstance(context).dispatchTokenReceived(type, token, isTokenChanged(context, type, token));

        processPushToken(context, type, token);
        // The channel is marked enabled even when the token is unchanged; isChannelEnabled also
        // needs the channel to be in the saved registered list.
        setChannelEnabled(context, type, true);
    }



    private static void processPushToken(Context context, PushConstants.PushType type, String token){
        handleTokenChange(context, type, token);
    }



    /**
     * 当收到平台转发消息时调用，此方法会先回调PushTokenChangeCallback里的onMessageArrived方法。
     */
    public static void onReceivePushData(Context context, PushConstants.PushType type, String msg, boolean isFromCurrentApp) {
        logger.debug("push-onReceivePushData:" + type.getPushName() + ", thread:" + Thread.currentThread().getName());
        PushUtils.waitForPushInit(context);

        final PushTokenCallback tokenCallback = PushManager.getInstance(context).getTokenCallback();
        // Only a PushTokenChangeCallback sees every raw message, before any drop or dedup decision
        // is made.
        if (tokenCallback != null && tokenCallback instanceof PushTokenChangeCallback) {
            ((PushTokenChangeCallback) tokenCallback).onMessageArrived(type, msg, isFromCurrentApp);
        }

        if (shouldDropPayload(context, type, msg)) {
            if (tokenCallback != null) {
                // A dropped payload is still handed to onTokenReceived, with the whole message as
                // its second argument, through PushUtils.post.
                PushUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        tokenCallback.onTokenReceived(type, msg);
                    }
                });
            }
            logger.warn("Receive push messages, but notification channel is turned on, dropped[" + type.getPushName() + "]");
            return;
        }
        // Kept payloads are processed on the TaskExecutor thread; this method returns before they
        // are stored or any callback runs, so the debug log below may come first.
        receivePushMessage(context, type, msg, isFromCurrentApp);

        logger.debug("receive push data\uff1a[" + msg + "]-[" + type.getPushName() + "]-[" + isFromCurrentApp + "]");
    }

    /**
     * payload 渠道的消息只有在通知渠道开启且当前渠道不是消息的接收渠道时才丢弃
     */
    private static boolean shouldDropPayload(Context context, PushConstants.PushType pushType, String msg) {
        // Returns true only when the message is not of type 8787, this channel is a payload
        // channel, some notification channel is enabled, and the message's ch bits leave this
        // channel out.
        IPushChannel pushChannel = PushManager.findChannel(pushType);
        boolean shouldDrop = false;

        try{
            JSONObject jsonObject = new JSONObject(msg);
            // 此类型的消息不丢弃
            if("8787".equals(jsonObject.optString("t"))) {
                return false;
            }
        }catch (JSONException e) {
            // A message that is not JSON is reported as a parse error but does not return early;
            // if the channel checks below pass, shouldDropForChannel also fails to parse it and
            // drops it.
            PushManager.getInstance(context).dispatchParseError(context, pushType, msg, e.getMessage());
            logger.error("parse push message error", e);
        }

        if (pushChannel != null
                && pushChannel.getNotifyType() == IPushChannel.NotifyType.TYPE_PAYLOAD
                && isNotificationChannelOpen(context)) {
            shouldDrop = shouldDropForChannel(context, msg, pushType);
        }

        return shouldDrop;
    }

    /**
     * 当前是否存在开启的通知渠道（已注册且可用）
     */
    private static boolean isNotificationChannelOpen(Context context) {
        // Scans the registered channels for the first notification-type one that isChannelEnabled
        // accepts; a null or empty list means no notification channel is open.
        List<IPushChannel> channels = PushManager.getInstance(context).getChannels();
        if(channels == null || channels.size() == 0) return false;

        for(IPushChannel channel : channels) {
            if(channel.getNotifyType() == IPushChannel.NotifyType.TYPE_NOTIFICATION
                    && isChannelEnabled(context, channel.getPushType())) {
                logger.debug("The notification channel is opened[" + channel.getPushType().getPushName() + "]");
                return true;
            }
        }

        return false;
    }


    /**
     * Stores the channel names joined by commas, so channels named A and B become A,B once the
     * trailing comma is cut; a null or empty list leaves the previous value in place.
     */
    public static void saveRegisterChannels(Context context, List<IPushChannel> channels) {
        if(channels == null || channels.size() == 0) return;
        String channelString = "";
        for(int index = 0; index < channels.size(); index++) {
            channelString = channelString +channels.get(index).getPushType().getPushName() + ",";
        }

        // Cuts the final comma; the list is non-empty here, so the string holds at least one
        // character.
        channelString = channelString.substring(0, channelString.length() - 1);
        PushPreferences.putString(context, "key_register_channel", channelString);

    }

    public static List<PushConstants.PushType> getRegisterChannels(Context context) {
        List<PushConstants.PushType> channels = new ArrayList<>();
        String channelString = PushPreferences.getString(context, "key_register_channel");

        // Nothing saved gives an empty list, never null; each saved name goes back through
        // PushType.valueOf, which throws IllegalArgumentException out of this method for a name
        // that is not an enum constant.
        if(!TextUtils.isEmpty(channelString) ) {
            String[] channelArray = channelString.split(",");

            for(int index = 0; index < channelArray.length; index++) {
                channels.add(PushConstants.PushType.valueOf(channelArray[index]));
            }
        }
        return channels;
    }

    /**
     * 渠道是否已注册并且可用
     */
    public static boolean isChannelEnabled(Context context, PushConstants.PushType type) {
        List<PushConstants.PushType> pushTypeList = PushMessageHandler.getRegisterChannels(context);
        boolean isSupported = (pushTypeList != null && pushTypeList.contains(type));

        boolean enabled = false;
        if(isSupported) {
            // The flag defaults to false and is keyed by the channel's numeric push type, so a
            // type value of 4 gives key_push_enable_4.
            enabled = PushPreferences.getBooleanOrDefault(context, "key_push_enable_" + type.getPushType(), false);
        }
        return enabled;
    }

    /**
     * 设置渠道是否可用
     */
    static void setChannelEnabled(Context context, PushConstants.PushType type, boolean enabled) {
        PushPreferences.putBoolean(context, "key_push_enable_" + type.getPushType(), enabled);
    }

    /**
     * 设备是否支持此渠道
     */
    public static boolean isChannelSupported(Context context, PushConstants.PushType type) {
        return PushPreferences.getBoolean(context, "key_push_support_" + type.getPushType());
    }

    /**
     * 处理收到的消息，TYPE_PAYLOAD 渠道的重复消息将被忽略，其他消息存储后回调
     */
    private static void receivePushMessage(final Context context, final PushConstants.PushType type, final String msg, final boolean isFromCurrentApp) {
        // Runs on the single TaskExecutor thread, so the store check and insert for consecutive
        // messages run one at a time, in the order they were queued.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    //不是当前APP时回调消息到达
                    if (!isFromCurrentApp) {
                        onPushMessageArrived(context, type, msg, isFromCurrentApp);
                    }

                    PushMessageStore messageStore = PushMessageStore.getInstance(context);

                    JSONObject msgObj = new JSONObject(msg);
                    // When fields are wrapped in an info object, deduplication and storage use
                    // that inner object, while the callbacks still get the original msg string.
                    if (msgObj.has("info")) {
                        msgObj = msgObj.optJSONObject("info");
                    }

                    PushTokenCallback tokenCallback = PushManager.getInstance(context).getTokenCallback();
                    IPushChannel pushChannel = PushManager.findChannel(type);

                    //如果是Payload渠道的消息则根据历史消息列表进行处理
                    if(pushChannel != null && pushChannel.getNotifyType() == IPushChannel.NotifyType.TYPE_PAYLOAD) {
                        // hasReceived matches by PushId or pushId, or by the MD5 of the JSON text
                        // when the message has no id; a match posts onTokenReceived, fires the
                        // ignored callback and returns before saving.
                        if(messageStore.hasReceived(context, msgObj)) {
                            if (tokenCallback != null) {
                                PushUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tokenCallback.onTokenReceived(type, msg);
                                    }
                                });
                            }
                            onPushMessageIgnored(context, type, msg);
                            logger.warn("receive repeat message");
                            return;
                        }
                    }

                    // Reached on every non-payload channel or unknown channel, and on a payload
                    // channel only for a first sighting; because the store is shared, a payload
                    // copy of a message already saved here is later found as a repeat.
                    messageStore.saveMessage(context, msgObj);

                    if (tokenCallback != null) {
                        PushUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                tokenCallback.onPayloadReceived(type, msg, isFromCurrentApp);
                            }
                        });
                    }
                }catch (JSONException e) {
                    PushManager.getInstance(context).dispatchParseError(context, type, msg, e.getMessage());
                    logger.error("parser push message error", e);
                }catch (Exception e) {
                    logger.error("receive push error", e);
                }

            }
        });
    }

    /**
     * 是否丢弃Payload消息：消息的接收渠道不包含当前渠道（或解析失败）时返回true
     */
    private static boolean shouldDropForChannel(Context context, String msg, PushConstants.PushType type) {

        // Starts as drop, so a message that cannot be parsed is dropped; a missing ch reads as 0
        // and drops any channel whose type is non-zero.
        boolean result = true;
        try{
            JSONObject jsonObject = new JSONObject(msg);

            JSONObject infoObj = jsonObject.has("info") ? jsonObject.optJSONObject("info") : jsonObject;

            byte recvChannel = (byte)infoObj.optInt("ch");
            // ch is a bit mask of receiving channels: with ch 6 and a type of 2, 6 & 2 = 2 and the
            // message is kept; with a type of 1, 6 & 1 = 0 and it is dropped. Only the low 8 bits
            // of ch count.
            if((recvChannel & (byte)type.getPushType()) == type.getPushType()) {
                result = false;
            }
        }catch (Exception e) {}

        return result;
    }


    /**
     * token改变时，进行相关处理（会延迟上报token）
     */
    private static void handleTokenChange(final Context context, final PushConstants.PushType pushType, String token){
        if(TextUtils.isEmpty(token)) return;

        // onReceivePushToken has already dispatched the changed flag; an unchanged token stops
        // here, so no save, no tag replay and no report follow.
        if (!isTokenChanged(context, pushType, token)) {
            logger.debug("ignore report token cause token not change[" + pushType.getPushName() + "]");
            return;
        }

        if(!TextUtils.isEmpty(token)) {
            PushTokenStore.saveToken(context, pushType, token);
        }

        PushManager.getInstance(context);
        IPushChannel pushChannel = PushManager.findChannel(pushType);

        // 设置Token成功后需要补充设置的标签
        if(pushChannel != null) {

            // 重新设置历史遗留的标签
            List<String> tags = PushTagStore.getLegacyTags(context);
            if(tags != null && tags.size() > 0) {
                logger.debug("tag list:" + tags.toString());
                // Legacy semicolon-joined tags are sent again to the channel on each token change,
                // and nothing here clears them.
                pushChannel.setTags(context, tags);
            }

            // 删除记录为设置失败的标签
            pushChannel.deleteTags(context, PushTagStore.getFailTags(context, pushChannel.getPushType()));
        }

        // The report runs 5 seconds later with forcedReport true, which skips the equal-list and
        // 5-day checks; each token change inside that window schedules its own report.
        PushUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportTokenIfNeeded(context, true);
            }
        }, 5*1000);
    }

    /**
     * With forcedReport false a report is skipped when the tokens equal the last successful list
     * or the last success was under 5 days ago.
     */
    static void reportTokenIfNeeded(Context context, boolean forcedReport){
        PushMessageHandler.reportTokenWithCallback(context, null, null, forcedReport);
    }

    /**
     * 上报token，同时上报附加参数
     */
    static void reportTokenWithCallback(final Context context, final Map<String, String> tags, final TokenReportCallback callback, final boolean forcedReport) {
        // The token list is read on the caller's thread before the task is queued, so a token
        // saved after this call is not in it.
        final List<PushToken> tokens = PushTokenStore.getAllTokens(context);

        // No tokens always dispatches the no-token error; a forced report still goes on, and
        // doReportToken returns at once for the empty list.
        if(tokens == null || tokens.size() == 0){
            PushManager.getInstance(context).dispatchNoTokenError(context);
            logger.debug("has no push channel Or did not succeed in obtaining Token");
            if (!forcedReport) {
                return;
            }
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                logger.debug("start to report token " + tokens.toString());
                // A skip needs all three: an earlier success, an equal list (PushToken.equals
                // compares type and token, and List.equals also compares order) and a non-forced
                // call.
                if (tokenReported && lastReportedTokens != null && lastReportedTokens.equals(tokens) && !forcedReport) {
                    logger.debug("Two reported data consistent, ignored");
                    return;
                }

                lastReportedTokens = tokens;

                long lastReportTime = PushPreferences.getLong(context, "key_lost_report_token");

                // 非强制上报时，距上次成功上报不足5天则不上报
                if (!forcedReport && Math.abs(System.currentTimeMillis() - lastReportTime) < 432000000L) {
                    return;
                }

                PushMessageHandler.doReportToken(context, tags, callback, tokens);
            }
        });
    }

    private static void doReportToken(final Context context, Map<String, String> tags, final TokenReportCallback callback, final List<PushToken> tokens) {
        try {
            if(tokens == null || tokens.size() == 0) return;

            PushManager pushManager = PushManager.getInstance(context);
            TokenReportDelegate reportDelegate = pushManager.getReportDelegate();

            if(reportDelegate == null) {
                // Thrown inside the try below, so a missing delegate is logged and reported to the
                // callback as a failure rather than thrown to the caller.
                throw new RuntimeException("You must support reportTokenDelegate through KDPushManager.setReportTokenDelegate()");
            }

            // The delegate gets PushManager.getTokenInfos(), not the tokens list above; that list
            // only drives the skip checks and the error dispatch.
            reportDelegate.reportToken(pushManager.getTokenInfos(), new TokenReportCallback() {

                @Override
                public void onReportSuccess() {
                    // Only a success records the time read by the 5-day check, while a failure
                    // clears tokenReported so that a later non-forced call with the same tokens is
                    // not skipped as a duplicate.
                    tokenReported = true;
                    PushPreferences.putLong(context, "key_lost_report_token", System.currentTimeMillis());

                    if (callback != null) {
                        callback.onReportSuccess();
                    }
                    logger.debug("report token success");
                }

                @Override
                public void onReportFailure(String msg) {
                    tokenReported = false;

                    // Failures go to PushManager only while the network is available; the caller's
                    // callback hears of them either way.
                    if (PushUtils.isNetworkAvailable(context)) {
                        PushManager.getInstance(context).dispatchReportError(tokens, msg);
                        logger.warn("report token error:[" + msg + "]");
                    }

                    if (callback != null) {
                        callback.onReportFailure(msg);
                    }
                }
            }, tags);
        } catch (Exception e) {
            logger.error("report token error", e);
            if (callback != null) {
                callback.onReportFailure(e.getMessage());
            }
        }

    }

    private static boolean isTokenChanged(Context context, PushConstants.PushType type, String token) {
        String oldToken = PushTokenStore.getToken(context, type);
        // True when no token is stored, since optString gives an empty string for a missing key,
        // or when the stored one differs; a getToken error also returns empty and so counts as
        // changed.
        return TextUtils.isEmpty(oldToken) || !oldToken.equals(token);
    }
}
