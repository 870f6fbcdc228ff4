package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

/**
 * 推送通道接口
 */
public interface IPushChannel {
    /**
     * 通知类型
     */
    enum NotifyType {
        /**
         * NOTIFICATION means the vendor shows the notification itself; PAYLOAD means the app gets
         * raw data and must show it.
         */
        TYPE_NOTIFICATION,
        TYPE_PAYLOAD
    }

    /**
     * 获取通知类型
     * @return 返回通知类型
     */
    NotifyType getNotifyType();
    /**
     * 获取推送通道类型
     *
     * @return 返回推送类型
     */
    PushConstants.PushType getPushType();

    /**
     * 打开/初始化推送通道
     *
     * @param context 应用context
     */
    void open(Context context);

    /**
     * 设置标签
     * @param context 应用context
     * @param tags 准备设置的标签数组
     */
    void setTags(Context context, List<String> tags);

    /**
     * 删除标签
     * @param context 应用context
     * @param tags 准备删除的标签数组
     */
    void deleteTags(Context context, List<String> tags);
}
