/*
 * Adapts LinkHelper's long connection to the ChannelBase contract. initChannel sets up the helper
 * on the main thread and routes connection state and library logs to the session builder's
 * listeners. login binds the user, enterLiveRoom subscribes to the room under the "live" key and
 * may report the join to the backend, and leaveLiveRoom unsubscribes and then releases the helper.
 * Outgoing content is sent as bytes and stored once confirmed, while incoming bytes are screened
 * for kick-off notices, parsed as JSON and passed to the registered listener. The inherited
 * userId, liveRoomId and identityType carry state between these steps.
 */
package com.peltevan.direct.library.channel.link;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.link.api.DataCallback;
import com.fenvolin.lib.link.api.EnvConfig;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.api.LinkStateListener;
import com.fenvolin.lib.link.api.LogCallback;
import com.fenvolin.lib.link.api.ResultCallback;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.library.channel.ChannelBase;
import com.peltevan.direct.library.channel.ChannelLog;
import com.peltevan.direct.library.channel.ChannelMessageStore;
import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.MessageListener;
import com.peltevan.direct.library.channel.callback.SendCallback;
import com.peltevan.direct.library.channel.callback.SessionCallback;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkChannel extends ChannelBase {

    @Override
    protected void initChannel(final Context context) {
        // Setup is posted to the main thread, so connectLink runs there whatever thread calls
        // initChannel, and initChannel returns before the connection starts.
        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                connectLink(context);
            }
        });
    }

    private void connectLink(Context context) {
        // Any env value other than "daily_env" or "pre_env" falls through to production.
        EnvConfig config = new EnvConfig();
        // 2: daily, 1: pre-release, 0: production
        if (AppConfig.getEnv().equals("daily_env")) {
            config.env = 2;
        } else if (AppConfig.getEnv().equals("pre_env")) {
            config.env = 1;
        } else {
            config.env = 0;
        }
        LinkHelper.getInstance().init(context, config);

        // Connection state goes to connectionCallback, null-checked on each event because it may
        // be unset; onInit and onBound only log, while onReset and onDisconnected both report code
        // 60003 with different messages.
        LinkHelper.getInstance().addListener(new LinkStateListener() {
            @Override
            public void onInit() {
                ChannelLog.info("长链接开始建立");
            }

            @Override
            public void onConnected() {
                ChannelLog.info("长链接建立成功");
                if (connectionCallback != null) {
                    connectionCallback.onSuccess("link");
                }
            }

            @Override
            public void onReset() {
                ChannelLog.error("长链接已关闭");
                if (connectionCallback != null) {
                    connectionCallback.onError("link", 60003, "长链接已关闭");
                }
            }

            @Override
            public void onBound() {
                ChannelLog.error("长链接异常导致的链接关闭，会自动重连");
            }

            @Override
            public void onDisconnected() {
                ChannelLog.error("长链接建立失败");
                if (connectionCallback != null) {
                    connectionCallback.onError("link", 60003, "长链接建立失败");
                }
            }
        });

        // Library log lines are forwarded to the builder's ErrorListener position by position: log
        // level becomes code, tag becomes message and log text becomes channel; the throwable is
        // dropped.
        LinkHelper.getInstance().setLogger(new LogCallback() {
            @Override
            public void log(int logLevel, String tag, String message, Throwable throwable) {
                if (LinkChannel.this.getSessionBuilder().getErrorListener() != null) {
                    LinkChannel.this.getSessionBuilder().getErrorListener().onError(logLevel, tag, message);
                }
            }
        });
    }

    @Override
    protected void login(String userId, String userSign, final SessionCallback callback) {
        // userId is stored before binding because reportUserJoin later sends it to the backend; it
        // is kept even if the bind fails.
        this.userId = userId;
        LinkHelper.getInstance().bind(userId, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess("link");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onError("link", code, message);
                }
            }
        });
    }

    @Override
    protected void logout(SessionCallback callback) {
        userId = "";
    }

    @Override
    protected void sendMessage(final ChannelMessage message, final SendCallback callback) {
        // Content goes out as bytes on the "live" key; getBytes uses the platform default charset,
        // UTF-8 on Android, matching the new String decoding on receive.
        LinkHelper.getInstance().sendData("live", message.getContent()
                .getBytes(), new ResultCallback() {

            @Override
            public void onSuccess() {
                ChannelLog.info("消息发送成功");
                // Only a confirmed send adds the decoded content to ChannelMessageStore; a failed
                // send stores nothing.
                ChannelMessageStore.add(ChannelBase.decodeMessage(message.getContent()));

                if (callback != null) {
                    ArrayList<ChannelMessage> msg = new ArrayList<>();
                    msg.add(message);
                    callback.onSuccess(msg);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ChannelLog.error("消息发送 失败 code: " + code + ", msg: " + msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    @Override
    protected void addMessageListener(final MessageListener listener) {
        DataCallback callback = new DataCallback() {

            @Override
            public void onData(byte[] data) {
                // Each payload yields at most one message; empty data, kick-off notices and
                // invalid JSON give null, and the listener is still called with an empty list.
                ChannelMessage channelMessage = parseMessage(new String(data));
                ArrayList<ChannelMessage> messages = new ArrayList<>();
                if (channelMessage != null) {
                    messages.add(channelMessage);
                }

                listener.onMessage(messages);
            }
        };

        LinkHelper.getInstance().registerCallback("live", callback);
    }

    @Override
    protected void removeMessageListener(final MessageListener listener) {
        LinkHelper.getInstance().removeCallback("live");
    }

    @Override
    protected void enterLiveRoom(String liveRoomId, int identityType, final SessionCallback callback) {
        // Room id and identity are stored before subscribing so reportUserJoin can read them in
        // the success callback.
        this.identityType = identityType;
        this.liveRoomId = liveRoomId;
        LinkHelper.getInstance().subscribe(liveRoomId, "live", new ResultCallback() {

            @Override
            public void onSuccess() {
                // The backend report starts before the caller's success callback, but its result
                // is only logged and never affects that callback.
                reportUserJoin();

                if (callback != null) {
                    callback.onSuccess("link");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onError("link", code, message);
                }
            }
        });
    }

    @Override
    protected void leaveLiveRoom(String channelId, final SessionCallback callback) {
        // State is reset to identity 1 and an empty room before unsubscribing; the unsubscribe
        // uses the channelId argument, not the stored room id.
        identityType = 1;
        liveRoomId = "";
        LinkHelper.getInstance().unsubscribe(channelId, "live", new ResultCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess("link");
                }
                // The helper is released after the caller's callback whether unsubscribe succeeds
                // or fails, so every leave ends with release.
                disconnectLink();
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onError("link", code, message);
                }
                disconnectLink();
            }
        });
    }

    private void disconnectLink() {
        LinkHelper.getInstance().release();
    }

    private void reportUserJoin() {
        // The join report is sent only when the session builder's isPA flag is set.
        if (!getSessionBuilder().isPA) {
            return;
        }

        // All values are strings: userId from login, the room from enterLiveRoom, the helper's
        // current token, and identityType via String.valueOf, e.g. 1 becomes "1".
        final Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("liveRoomId", liveRoomId);
        params.put("token", LinkHelper.getInstance().getToken());
        params.put("identityType", String.valueOf(identityType));

        ApiExecutor.getInstance().execute("livemessage", "livemessage.maybeKickOffUser", "1.0", params, new ApiCallbacks.Callback2<Object>() {
            @Override
            public void onSuccess(Object result) {
                ChannelLog.info("告知后台加入直播间成功");
            }

            @Override
            public void onFail(ApiError apiError) {
                ChannelLog.info("告知后台加入直播间失败");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private ChannelMessage parseMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Kick-off notices are checked first, so they reach the force offline listener and never
        // the message listener.
        if (handleKickOff(content)) {
            return null;
        }

        try {
            // Fields are read from the decoded text while the message keeps the raw content; e.g.
            // content decoding to {"groupid":"r1","fromUserId":"u1"} gives groupId r1, fromUserId
            // u1 and channel link, and missing keys become empty strings via optString.
            String msgDecode = decodeMessage(content);

            JSONObject json = new JSONObject(msgDecode);

            String groupId = json.optString("groupid");
            String fromUId = json.optString("fromUserId");
            ChannelMessage message = new ChannelMessage();
            message.setContent(content)
                    .setGroupId(groupId)
                    .setFromUserId(fromUId)
                    .setChannel("link");
            return message;
        } catch (JSONException e) {
            // Invalid JSON is printed and falls through to return null, dropping the payload.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true when the content is a kick-off notice, which is passed to the force offline listener.
     */
    private boolean handleKickOff(String content) {
        try {
            JSONObject object = new JSONObject(decodeMessage(content));

            // optInt gives 0 when kickOff is absent, so only a value of 1 marks a notice;
            // sendKickUserIdentity also defaults to 0.
            int kickState = object.optInt("kickOff");
            int sendKickUserIdentity = object.optInt("sendKickUserIdentity");

            if (kickState != 1) {
                return false;
            }

            // The key read is "groupId", passed as the reason with the sender identity as code;
            // e.g. {"kickOff":1,"groupId":"g","sendKickUserIdentity":2} yields
            // onForceOffline("link", "g", 2).
            String groupId = object.optString("groupId");

            if (getSessionBuilder().getForceOfflineListener() != null) {
                getSessionBuilder().getForceOfflineListener().onForceOffline("link", groupId, sendKickUserIdentity);
            }

            // true is returned even when no force offline listener is set, so the notice is still
            // consumed.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
