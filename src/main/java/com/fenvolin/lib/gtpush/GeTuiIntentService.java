/*
 * Receives callbacks from the Getui push SDK service and passes the useful ones to
 * PushMessageHandler, tagged as the GETUI push type. Transparent payload messages go on as push
 * data with the flag false, and a non-empty client id is reported as the push token. Notification
 * arrival and click are reported with the notification content, and a click also sends that
 * content as push data with the flag true. Command results are only logged; set-tag results are
 * turned into a text chosen by their result code. The remaining callbacks just log.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushMessageHandler;

public class GeTuiIntentService extends GTIntentService {

    /**
     * One named logger shared by every instance of the service.
     */
    private static final Logger logger = LoggerFactory.getLoggerByName("Getui");

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        logger.debug("onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        logger.debug("onReceiveMessageData -> " + "TaskId = " + msg.getTaskId());
        // new String(payload) decodes with the platform default charset, which is UTF-8 on
        // Android.
        byte[] payload = msg.getPayload();
        if (payload != null) {
            String data = new String(payload);
            logger.debug("onReceiveMessageData -> " + data);
            PushMessageHandler.onReceivePushData(context, PushConstants.PushType.GETUI, data, false);
        }
        // A null payload forwards nothing and only logs a warning.
        if (payload == null) {
            logger.warn("receiver payload = null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        logger.debug("onReceiveClientId -> clientid = " + clientid);
        // isEmpty covers both null and "", so no token is forwarded in either case.
        if (!TextUtils.isEmpty(clientid)) {
            PushMessageHandler.onReceivePushToken(context, PushConstants.PushType.GETUI, clientid);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        logger.debug("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        logger.debug("onReceiveCommandResult -> " + cmdMessage);

        int action = cmdMessage.getAction();

        // 10009: 设置标签结果
        if (action == 10009) {
            // The cast expects the SDK to deliver a SetTagCmdMessage for this action; every other
            // action is only logged above.
            setTagResult((SetTagCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        logger.debug("onNotificationMessageArrived" + "-" + msg.getContent() + "-true");
        PushMessageHandler.onPushMessageShown(context, PushConstants.PushType.GETUI, msg.getContent());

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        logger.debug("onNotificationMessageClicked" + "-" + msg.getContent() + "-true");
        PushMessageHandler.onPushMessageClicked(context, PushConstants.PushType.GETUI, msg.getContent());
        // Clicked is reported first; the same content then goes through the data path with the
        // flag true.
        PushMessageHandler.onReceivePushData(context, PushConstants.PushType.GETUI, msg.getContent(), true);
    }

    /**
     * The sn is the serial string given when the tags were set, which lets a result be matched to
     * its call. A code that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException. The resulting text is only logged.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Kept as the text for any code the switch does not list.
        String text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
        switch (Integer.valueOf(code)) {
            case 0:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                break;

            case 20001:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, \u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a";
                break;

            case 20002:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\u4e8e1s\u4e14\u4e00\u5929\u53ea\u80fd\u6210\u529f\u8c03\u7528\u4e00\u6b21";
                break;

            case 20003:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u6807\u7b7e\u91cd\u590d";
                break;

            case 20004:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u670d\u52a1\u672a\u521d\u59cb\u5316\u6210\u529f";
                break;

            case 20006:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag \u4e3a\u7a7a";
                break;

            case 20008:
                text = "\u8fd8\u672a\u767b\u9646\u6210\u529f";
                break;

            case 20009:
                text = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\u6301!";
                break;
            case 20010: //tag数量已超过限制 20010
                text = "\u5df2\u5b58 tag \u8d85\u8fc7\u9650\u5236";
                break;
            default:
                break;
        }
        logger.debug("setTag result sn = " + sn + ", code = " + code + ", text = " + text);
    }
}
