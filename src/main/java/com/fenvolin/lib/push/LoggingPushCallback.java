/*
 * Implements every PushEventListener callback by writing one log line to the "push" logger and
 * doing nothing else, so it can sit in a listener list beside real handlers without side effects.
 * The three error callbacks (token report error, no token, parse error) log at warn level; the
 * token and message lifecycle callbacks log at info. PushManager.init appends an instance to the
 * configuration's listener list, so each event PushManager dispatches is logged.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

/**
 * 仅输出日志的事件回调
 */
public class LoggingPushCallback implements PushEventListener {

    private static final Logger logger = LoggerFactory.getLogger("push");

    @Override
    public void onReceivePushToken(Context context, PushConstants.PushType type, String token, boolean isChanged) {
        // getPushName is called on the type, so a null type throws here, and that stops the
        // listener loop in the PushManager dispatch methods before later listeners run.
        logger.info("[onReceivePushToken]-pushType:" + type.getPushName() + ",token:" + token + ",isChanged:" + isChanged);
    }

    @Override
    public void onReportPushTokenError(Context context, List<PushToken> tokens, String errorMsg) {
        logger.warn("[onReportPushTokenError]-" + errorMsg);
    }

    @Override
    public void onNoTokenError(Context context) {
        logger.warn("[onReportNoTokenError]-There is no any token");
    }

    @Override
    public void onParsePushMessageError(Context context, PushConstants.PushType pushType, String payload, String errorInfo) {
        logger.warn("[onParsePushMessageError]-parse push message error, pushType:" + pushType.getPushName() + "pushData:" + payload + ",errorMsg:" + errorInfo);
    }

    @Override
    public void onPushMessageArrived(Context context, PushConstants.PushType pushTypes, String message, boolean isNotified) {
        // Concatenating the enum directly calls PushType.toString, which returns getPushName, so
        // the text matches the other callbacks.
        logger.info("[onPushMessageArrived]-pushType:" + pushTypes + ",pushData:" + message + ",isNotified:" + isNotified);
    }

    @Override
    public void onPushMessageShown(Context context, PushConstants.PushType pushTypes, String message) {
        logger.info("[onPushMessageShown]-pushType:" + pushTypes.getPushName() + ",pushData:" + message);
    }

    @Override
    public void onPushMessageIgnored(Context context, PushConstants.PushType pushTypes, String message) {
        logger.info("[onPushMessageIgnored]-pushType:" + pushTypes.getPushName() + ",pushData:" + message);
    }

    @Override
    public void onPushMessageClicked(Context context, PushConstants.PushType pushTypes, String message) {
        logger.info("[onPushMessageClicked]-pushType:" + pushTypes.getPushName() + ",pushData:" + message);
    }

    @Override
    public void onPushMessageDeleted(Context context, PushConstants.PushType pushTypes, String message) {
        logger.info("[onPushMessageDeleted]-pushType:" + pushTypes.getPushName() + ",pushData:" + message);
    }
}
