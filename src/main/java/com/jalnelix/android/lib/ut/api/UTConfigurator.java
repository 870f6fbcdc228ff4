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
     * 设置当前页面及其参数
     *
     * @param pageName 页面名称
     * @param arg1     参数1，页面进入参数
     * @param arg2     参数2，页面进入参数
     * @param arg3     参数3，页面进入参数
     */
    void setPageInfo(String pageName, String arg1, String arg2, String arg3);

    /**
     * 设置当前事件上绑定的页面信息
     *
     * @param page 页面名
     * @param arg1 页面参数
     * @param arg2 页面参数
     */
    void setEventInfo(String page, String arg1, String arg2);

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
     * 设置Pair格式的用户标记
     *
     * @param userKey   用户标记的key。
     * @param userValue 用户标记的value。
     */
    void setUserPair(String userKey, String userValue);

    /**
     * 增加SDK过滤页面名称
     *
     * @param className 页面类名
     */
    void addIgnoredClass(String className);

    /**
     * 设置Pair格式的渠道信息
     *
     * @param key   渠道参数名
     * @param value 渠道参数值
     */
    void setChannelPair(String key, String value);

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
