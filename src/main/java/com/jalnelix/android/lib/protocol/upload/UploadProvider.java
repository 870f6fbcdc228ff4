package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import java.util.Map;

/**
 * 上传组件的体系适配
 */
public interface UploadProvider {

    /**
     * 环境 {@link UploadEnvironment}
     */
    int env(Context context);

    /**
     * 是否为 Debug 环境
     */
    boolean isDebug(Context context);

    /**
     * 登录状态
     */
    boolean isLogin(Context context);

    /**
     * 用户 ID
     */
    String getUserId(Context context);

    /**
     * 获取用户 DUID
     */
    String getDUID(Context context);

    /**
     * 获取用户 Token
     */
    String getToken(Context context);

    /**
     * 自动进行 Token 的刷新
     */
    boolean autoRefresh(Context context);

    /**
     * 刷新用户的 Token
     */
    boolean refreshToken(Context context);

    /**
     * 进行登录操作
     */
    boolean login(Context context);

    /**
     * 收集上传内容
     *
     * @param name 事件名称
     * @param params 事件参数
     */
    void track(String name, Map<String, String> params);

    /**
     * 转报 Crash 给主工程
     */
    void report(Throwable throwable);

}
