package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * 事件回调接口
 * <p>根据接口描述区分, 强调收取消息的为 "到达", 而点击查看状态栏的为"点击"</p>
 */
public interface PushEventListener {

    /**
     * 当接收到token时的回调, 注意isChanged的处理
     * @param context 当前的上下文
     * @param pushType 平台标识
     * @param token 回调的token内容
     * @param isChanged 当前的token内容与上次的对比，如果上次没有上次则认为都是新的
     */
    void onReceivePushToken(Context context, PushConstants.PushType pushType, String token, boolean isChanged);

    /**
     * 当上报的参数有问题的回调
     *
     * @param context 当前的上下文
     * @param tokens 待上报的token
     * @param errorMsg  错误信息
     */
    void onReportPushTokenError(Context context, List<PushToken> tokens,String errorMsg);

    /**
     * 当没有任何token时的回调
     * @param context 当前的上下文
     */
    void onNoTokenError(Context context);

    /**
     * 解析推送消息失败时的回调
     *
     * @param pushType  当前平台标识
     * @param payload 回调的内容
     * @param errorInfo 错误信息
     */
    void onParsePushMessageError(Context context, PushConstants.PushType pushType, String payload, String errorInfo);

    /**
     * 当接收到推送消息时执行的回调
     *
     * @param context 当前的上下文
     * @param pushType 当前平台标识
     * @param payload 回调的内容
     * @param isNotified 是否已通知
     */
    void onPushMessageArrived(Context context, PushConstants.PushType pushType, String payload, boolean isNotified);


    /**
     * notification消息展示的时候的回调
     *
     * @param context 当前的上下文
     * @param pushType 当前平台标识
     * @param payload 回调的内容
     */
    void onPushMessageShown(Context context, PushConstants.PushType pushType, String payload);

    /**
     * 收到notification消息但不展示的回调
     *
     * @param context 当前的上下文
     * @param pushType 当前平台标识
     * @param payload 回调的内容
     */
    void onPushMessageIgnored(Context context, PushConstants.PushType pushType, String payload);

    /**
     * notification消息被点击的时候的回调
     *
     * @param context 当前的上下文
     * @param pushType 当前平台标识
     * @param payload 回调的内容
     */
    void onPushMessageClicked(Context context, PushConstants.PushType pushType, String payload);

    /**
     * notification消息被删除的时候的回调
     *
     * @param context 当前的上下文
     * @param pushType 当前平台标识
     * @param payload 回调的内容
     */
    void onPushMessageDeleted(Context context, PushConstants.PushType pushType, String payload);
}
