/*
 * Connects a live group to a message channel and turns its incoming traffic into batched
 * callbacks. connect fetches login data from the im.initInfo API. connectChannel logs in with that
 * uid and signature, registers channelListener and starts a PushMessageQueue, which decodes and
 * groups messages before they reach the shared MessageCallback. A failed API call, login error,
 * dropped connection or failed send posts reconnectTask on the Handler, which calls connect again,
 * up to five times between successful logins. disconnect leaves the group, stops the queue and
 * drops the Handler, after which no retry is scheduled.
 */
package com.peltevan.direct.business.pushflow.dispatch;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.module.MTComment;
import com.peltevan.direct.business.pushflow.module.MTIMData;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.business.pushflow.module.MTPushOperate;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.channel.ChannelManager;
import com.peltevan.direct.library.channel.ChannelSessionBuilder;
import com.peltevan.direct.library.channel.callback.ChannelMessage;
import com.peltevan.direct.library.channel.callback.ChannelStateListener;
import com.peltevan.direct.library.channel.callback.ConnectionListener;
import com.peltevan.direct.library.channel.callback.ErrorListener;
import com.peltevan.direct.library.channel.callback.ForceOfflineListener;
import com.peltevan.direct.library.channel.callback.MessageListener;
import com.peltevan.direct.library.channel.callback.SendCallback;
import com.peltevan.direct.library.channel.callback.SessionCallback;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMMessageManager {
    /**
     * Static, so one callback is shared by every instance; setCallback on any instance replaces it
     * for all of them.
     */
    private static MessageCallback callback = null;
    private MTIMData imData;
    private static Logger logger = LoggerFactory.getLogger("MTMsgTool");

    private PushMessageQueue msgQueue;
    private String groupId = "";
    private long sequence = 0;
    /**
     * Holds ids handed out by generateMsgId; isDuplicate looks only here, and the shown code only
     * adds entries.
     */
    private Set<String> sentMsgIds = new HashSet();
    private int retryCount = 0;
    /**
     * Created with the constructing thread's Looper, so the instance must be built on a thread
     * that has one, and retry delays run there. unsubscribeGroup sets it to null for the current
     * group, and every scheduling site checks it first, so that ends all later retries.
     */
    private Handler handler = new Handler();
    /**
     * Tags the last failure for the give-up report: 0 for the init API, 1 for a login error, 2 for
     * a disconnect, 3 for a failed send.
     */
    private int failCode = 0;
    private Runnable reconnectTask = new Runnable() {
        @Override
        public synchronized void run() {
            // After five attempts without a successful login in between, stop retrying and report
            // the last failCode instead.
            if (retryCount >= 5) {
                Map<String, Object> args = new HashMap();
                args.put("groupId", groupId + "");
                WDUT.trackEvent(new UTEventInfo.Builder()
                        .setEventId(9999)
                        .setArg1("Live IM connect fail " + failCode)
                        .setArgs(args)
                        .build());
                return;
            }

            connect();
            // The count is reset after each successful login, so the five attempts cover one run
            // of failures.
            ++retryCount;
        }
    };

    /**
     * Keeps messages whose group id is null or equals groupId and hands their raw content to
     * msgQueue. A failure inside the loop is printed and abandons the rest of that delivery,
     * because the catch sits outside the loop.
     */
    public MessageListener channelListener = new MessageListener() {
        @Override
        public void onMessage(List<ChannelMessage> messages) {
            logger.debug("mIChannelMessageListener::::::---- " + messages.size());
            if (messages == null) {
                return;
            }

            try {
                Iterator<ChannelMessage> iterator = messages.iterator();
                while (iterator.hasNext()) {
                    ChannelMessage item = iterator.next();
                    if (item == null) {
                        continue;
                    }

                    // An empty content skips only this item.
                    if (TextUtils.isEmpty(item.getContent())) {
                        continue;
                    }

                    logger.debug("mIChannelMessageListener data:::" + item.getContent());
                    if (item.getGroupId() != null && !item.getGroupId().equals(groupId)) {
                        continue;
                    }

                    if (TextUtils.isEmpty(item.getContent())) {
                        continue;
                    }

                    // Before connectChannel starts the queue, or after disconnect stops it,
                    // content is discarded rather than buffered.
                    if (msgQueue == null) {
                        continue;
                    }

                    msgQueue.enqueue(item.getContent());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * An empty id leaves groupId as the empty string, and connect then does nothing until
     * setGroupId supplies one; the Context is not kept.
     */
    public IMMessageManager(Context context, String groupId_) {
        if (!TextUtils.isEmpty(groupId_)) {
            groupId = groupId_;
        }
    }

    /**
     * Empty values are ignored, so the current group can't be cleared this way.
     */
    public void setGroupId(String groupId_) {
        if (!TextUtils.isEmpty(groupId_)) {
            groupId = groupId_;
        }
    }

    public void setCallback(MessageCallback callback_) {
        callback = callback_;
    }

    /**
     * Starts one login attempt: it cancels any pending retry so attempts don't overlap, then asks
     * the im.initInfo API for channel credentials, and the results arrive in the callbacks below.
     */
    public void connect() {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }

        if (callback != null) {
            callback.onStatus("消息开始连接");
        }

        ApiExecutor.getInstance().execute("live", "im.initInfo", "1.0", null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    MTIMData data = JSON.parseObject(result.toJSONString(), MTIMData.class);
                    imData = data;
                    // imChannel picks the flags: "1" sets isHuya, "2" sets isPA, "3" sets both,
                    // and anything else or empty sets neither.
                    boolean isHuya = false;
                    boolean isPA = false;
                    if (!TextUtils.isEmpty(imData.imChannel)) {
                        if (imData.imChannel.equals("1")) {
                            isHuya = true;
                            isPA = false;
                        } else if (imData.imChannel.equals("2")) {
                            isPA = true;
                            isHuya = false;
                        } else if (imData.imChannel.equals("3")) {
                            isHuya = true;
                            isPA = true;
                        } else {
                            isPA = false;
                            isHuya = false;
                        }
                    }
                    connectChannel(imData, isHuya, isPA);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFail(ApiError error) {
                if (callback != null) {
                    callback.onStatus("消息连接失败");
                }

                // API failures retry after 2 s with failCode 0.
                if (handler != null) {
                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, 2000);
                    failCode = 0;
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Logs into the channel for groupId with the fetched uid and user signature, attaching
     * listeners for errors, connection changes and forced logouts. It then registers
     * channelListener and creates the message queue only if none exists, so a reconnect keeps the
     * queue built by the first login. A null iMIData does nothing.
     */
    public void connectChannel(MTIMData iMIData, boolean isHuya, boolean isPA) {
        if (iMIData == null) {
            return;
        }

        ChannelSessionBuilder builder = new ChannelSessionBuilder();
        builder.enabled = true;
        builder.isPA = isPA;
        builder.setStateListener(new ChannelStateListener() {
        }).setErrorListener(new ErrorListener() {
            @Override
            public void onError(int code, String channelId, String error) {
                logger.debug("connectChannel " + code + " " + channelId + " " + error);
            }
        }).setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected(String channelId) {
                logger.debug("onConnected channel: " + channelId);
            }

            // A dropped connection leaves the group, retries after 5 s with failCode 2 and tracks
            // the event; all of this is skipped once disconnect has cleared the handler.
            @Override
            public void onDisconnected(String channelId, int code, String error) {
                if (handler != null) {
                    if (!TextUtils.isEmpty(groupId)) {
                        ChannelManager.getInstance().quitGroup(groupId, new SessionCallback() {
                            @Override
                            public void onError(String channelId, int code, String error) {
                            }

                            @Override
                            public void onSuccess(String channelId) {
                            }
                        });
                    }

                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, 5000);
                    failCode = 2;
                    Map<String, Object> args = new HashMap();
                    args.put("groupId", groupId + "");
                    WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArg1("loginIm_live_onDisconnected")
                            .setArgs(args)
                            .build());
                }
            }
        }).setForceOfflineListener(new ForceOfflineListener() {
            @Override
            public void onForceOffline(String userId, String nGroupId, int type) {
                // A forced logout for this group acts only for type 1 and only when a callback is
                // set: the manager disconnects, then calls onConnecting. For any other group id,
                // that group is quit without touching the retry state.
                if (groupId != null && groupId.equals(nGroupId)) {
                    if (type != 1) {
                        return;
                    }

                    if (callback != null) {
                        disconnect();
                        callback.onConnecting();
                    }
                    return;
                }

                unsubscribeGroup(nGroupId);
            }
        });
        ChannelManager.getInstance().login(WDLiveApp.WDLiveAppContext, builder, iMIData.uid, iMIData.usersig, groupId, 1,
                new SessionCallback() {
                    @Override
                    public synchronized void onError(String channelId, int code, String error) {
                        logger.debug("connectChannel 消息连接错误：channel: " + channelId + ", desc: " + error + "（" + code + "）");
                        String message = "消息连接失败";

                        // A remote switch decides whether the error code is shown to the user
                        Context context = WDLiveApp.WDLiveAppContext;
                        String isContainCode = ConfigManager.getString(context, "0", "url", "h5", "stream", "IMError");
                        // With the switch at "1", code 1001 puts the prefix "[1001]" in front of
                        // the status text.
                        if (isContainCode.equals("1")) {
                            if (error == null) {
                                error = "";
                            }
                            message = "[" + code + "]消息连接失败";
                        }

                        if (callback != null) {
                            callback.onStatus(message);
                        }

                        Map<String, Object> author = new HashMap();
                        author.put("platform", "1");
                        author.put("code", code);
                        author.put("description", error);
                        if (imData != null) {
                            author.put("channelId", groupId);
                        }

                        EventReporter.reportEvent("stream", 9999, "streamMsgError", author);
                        if (handler != null) {
                            handler.removeCallbacks(reconnectTask);
                            handler.postDelayed(reconnectTask, 2000);
                            failCode = 1;
                        }
                    }

                    @Override
                    public synchronized void onSuccess(String channelId) {
                        retryCount = 0;
                        if (callback != null) {
                            callback.onStatus("消息连接成功 ");
                        }

                        Map<String, Object> author = new HashMap();
                        author.put("platform", "1");
                        author.put("channelId", groupId);
                        EventReporter.reportEvent("stream", 9999, "streamMsgSuccess", author);
                    }
                });

        // Registered on every connectChannel call, including each reconnect; disconnect removes
        // it.
        ChannelManager.getInstance().addMessageListener(channelListener);
        // disconnect sets msgQueue to null, so the next login after it builds a fresh queue.
        if (msgQueue == null) {
            String groupId = this.groupId;
            startMsgQueue(groupId);
        }
    }

    /**
     * Order matters: leaving the group first drops the Handler so no retry fires, then stopping
     * the queue ends its consumer thread, and finally channel delivery to channelListener stops.
     */
    public void disconnect() {
        unsubscribeGroup(groupId);
        stopMsgQueue();
        ChannelManager.getInstance().removeMessageListener(channelListener);
    }

    /**
     * Quits the given group. The pending retry is cancelled and the Handler dropped only when this
     * is the current group, and a null or empty id quits nothing. Both outcomes of quitGroup are
     * ignored.
     */
    private void unsubscribeGroup(String groupId) {
        if (handler != null && TextUtils.equals(groupId, this.groupId)) {
            handler.removeCallbacks(reconnectTask);
            handler = null;
        }

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        ChannelManager.getInstance().quitGroup(groupId, new SessionCallback() {
            @Override
            public void onError(String channelId, int code, String error) {
            }

            @Override
            public void onSuccess(String channelId) {
            }
        });
    }

    /**
     * Sends content to the current group. On failure, and only while the Handler is still set, the
     * manager leaves the group, tracks the code and error, and reconnects after 5 s with failCode
     * 3.
     */
    public void sendMessage(String content) {
        ChannelMessage message = new ChannelMessage();
        message.setGroupId(groupId);
        message.setContent(content);
        ChannelManager.getInstance().sendMessage(message, new SendCallback() {
            @Override
            public void onFailure(int code, String error) {
                if (handler != null) {
                    if (!TextUtils.isEmpty(groupId)) {
                        ChannelManager.getInstance().quitGroup(groupId, new SessionCallback() {
                            @Override
                            public void onError(String channelId, int code, String error) {
                            }

                            @Override
                            public void onSuccess(String channelId) {
                            }
                        });
                    }

                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, 5000);
                    failCode = 3;
                    Map<String, Object> paramsMap = new HashMap();
                    paramsMap.put("platform", 1);
                    paramsMap.put("code", code);
                    paramsMap.put("description", error);
                    WDUT.trackEvent(new UTEventInfo.Builder().setEventId(9999).setArgs(paramsMap).setArg1("pullFlowMsg").build());
                    logger.error((Object) ("sendMsg onError " + code + " " + error));
                }
            }

            @Override
            public void onSuccess(ArrayList<ChannelMessage> messages) {
                logger.debug("sendMsgTochannel onSuccess" + messages.toString());
            }
        });
    }

    /**
     * Builds the queue with three tracked message types mapped to batcher slots 0 to 2, with a
     * 1500 ms delivery interval. onBatch forwards a merged batch with the type of its first item,
     * onFlush forwards untracked types as they come, and a message for another group makes the
     * manager quit that group.
     */
    public void startMsgQueue(String groupId) {
        HashMap<String, Integer> map = new HashMap();
        // Slot order is delivery priority: when several batches are waiting, the one in the lowest
        // slot goes first.
        map.put("7", 0);
        map.put("8", 1);
        map.put("5", 2);
        msgQueue = new PushMessageQueue(map, 1500, groupId);
        msgQueue.setListener(new BatchListener() {
            @Override
            public void onBatch(ArrayList<MTMsgItem> items) {
                if (items.size() > 0) {
                    if (callback != null) {
                        callback.onPushBatch(items.get(0).type, items);
                    }
                }
            }

            @Override
            public void onFlush(ArrayList<MTMsgItem> items) {
                if (callback != null) {
                    callback.onMessages(items);
                }
            }

            @Override
            public void onMessage(String groupId) {
                // The id comes from the decoded message and may be null, in which case
                // unsubscribeGroup returns without quitting anything.
                unsubscribeGroup(groupId);
            }
        });
    }

    /**
     * A second call does nothing because msgQueue is already null.
     */
    public void stopMsgQueue() {
        if (msgQueue != null) {
            msgQueue.stop();
            msgQueue = null;
        }
    }

    /**
     * Sends only on even calls and numbers messages by sends: calls 0, 2 and 4 send "0", "1" and
     * "2", while odd calls send nothing.
     */
    public void sendTestMessage() {
        if (sequence % 2 == 0) {
            String msgStr = buildTestMessage(sequence / 2 + "");
            if (!TextUtils.isEmpty(msgStr)) {
                sendMessage(msgStr);
            }
        }

        ++sequence;
    }

    /**
     * Wraps the text in a comment inside a type-1 message item, serializes it as JSON and
     * URL-encodes it as UTF-8, the form PushMessageQueue decodes. It returns an empty string if
     * encoding fails, which sendTestMessage skips.
     */
    private String buildTestMessage(String content) {
        MTComment comment = new MTComment();
        comment.text = "测试消息发送-" + content;
        MTMsgItem msgItem = new MTMsgItem();
        msgItem.type = 1;
        if (imData != null && imData.uid != null) {
            msgItem.fromUserId = "10000000000";
        } else {
            msgItem.fromUserId = "100";
        }

        msgItem.timeStamp = TimeUtils.currentTimeMillis() + "";
        msgItem.fromUserName = "直播者";
        msgItem.fromHeadUrl = "";
        msgItem.groupid = groupId;
        // Also records the id in sentMsgIds.
        msgItem.msgId = generateMsgId(msgItem);
        msgItem.content = JSONObject.toJSONString(comment);
        content = JSONObject.toJSONString(msgItem);
        try {
            content = URLEncoder.encode(content, "UTF-8");
        } catch (Throwable t) {
            content = "";
        }

        return content;
    }

    /**
     * Builds a type-6 item carrying liveOperate, sent from the fetched uid when init data has one
     * and from "100" otherwise. The result is URL-encoded JSON, or empty if encoding fails, and it
     * is returned, not sent.
     */
    public String buildOperateMessage(String liveOperate) {
        final MTPushOperate operate = new MTPushOperate();
        operate.liveOperate = liveOperate;
        MTMsgItem msgItem = new MTMsgItem();
        msgItem.type = 6;
        if (imData != null && imData.uid != null) {
            msgItem.fromUserId = imData.uid;
        } else {
            msgItem.fromUserId = "100";
        }

        msgItem.timeStamp = TimeUtils.currentTimeMillis() + "";
        msgItem.fromUserName = "直播者";
        msgItem.fromHeadUrl = "";
        msgItem.groupid = groupId;
        msgItem.msgId = generateMsgId(msgItem);
        msgItem.content = JSONObject.toJSONString(operate);
        liveOperate = JSONObject.toJSONString(msgItem);
        try {
            liveOperate = URLEncoder.encode(liveOperate, "UTF-8");
        } catch (Throwable t) {
            liveOperate = "";
        }
        return liveOperate;
    }

    /**
     * Derives the id from the hash of "timeStamp-fromUserId", so two items with the same timestamp
     * and sender get the same id. A null item yields an empty id that isn't recorded.
     */
    public String generateMsgId(MTMsgItem item) {
        if (item == null) {
            return "";
        }

        String key = item.timeStamp + "-" + item.fromUserId;
        String msgId = key.hashCode() + "";
        sentMsgIds.add(msgId);
        return msgId;
    }

    /**
     * True only for ids produced by generateMsgId on this instance; empty or null ids are never
     * duplicates.
     */
    public boolean isDuplicate(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }

        return sentMsgIds.contains(msgId);
    }

    /**
     * onPushBatch and onMessages are called from the batcher's Timer thread.
     */
    public interface MessageCallback {
        void onConnecting();

        void onPushBatch(int type, ArrayList<MTMsgItem> items);

        void onStatus(String status);

        void onMessages(ArrayList<MTMsgItem> items);
    }
}
