package com.jalnelix.android.lib.ut.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.bean.config.UTConfig;

/**
 * Track config related
 */
public interface UTConfigurator {

    /**
     * 将当前的页面绑定到当前的Activity
     *
     * @param activity eg:{@code this}
     * @param name     页面名称
     */
    void bindActivityPage(Activity activity, String name);

    /**
     * 将当前页面绑定到当前的fragment上
     *
     * @param fragment {@link Fragment}
     * @param pageName 页面名称
     */
    void bindFragmentPage(Fragment fragment, String pageName);

    /**
     * 根据配置设置相关配置项。
     *
     * @param properties 配置项属性
     */
    void applyConfig(UTConfig properties);

    /**
     * 设置用户信息
     */
    void setUserInfo(String userId, String formatUserId, String phone, String shopId);

    /**
     * 设置用户信息
     */
    void setUserInfo(String userId, String formatUserId, String phone);

    /**
     * 设置APP发布渠道ID
     *
     * @param channelId 渠道ID
     */
    void setChannel(String channelId);

    /**
     * 设置App Key
     *
     * @param appKey app key
     */
    void setAppKey(String appKey);

    /**
     * 设置用户ID信息
     */
    void setUserInfo(String userId, String formatUserId);

    /**
     * 增加SDK过滤页面名称
     *
     * @param className 页面类名
     */
    void addIgnoredClass(String className);

    /**
     * 设置用户ID和手机号
     */
    void setUserPhone(String userId, String phone);

    /**
     * 指定类名对应的页面名称
     *
     * @param classKey 类名
     * @param pageName 页面名称
     */
    void setPageName(String classKey, String pageName);

    /**
     * 获取当前APP配置的appKey
     *
     * @return app key
     */
    String getAppKey();

    /**
     * 设置经纬度, which getUTInfo reads back as latitude and longitude
     */
    void setLocation(String lat, String lng);
}
