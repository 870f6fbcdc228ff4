package com.jalnelix.android.lib.ut.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自定义事件方法跟踪
 */
public interface EventReporter {

    /**
     * Reports a user login.
     *
     * @param userId      user id
     * @param phoneNumber phone number
     */
    @Deprecated
    void commitUserLogin(String userId, String phoneNumber);

    /**
     * @param userId       user id
     * @param formatUserId formatted user id
     * @param phoneNumber  phone number
     */
    void trackUserLogin(String userId, String formatUserId, String phoneNumber);

    /**
     * 推送展现上报
     *
     * @param traceId 唯一追踪key
     * @param args    附加的信息
     */
    @Deprecated
    void commitPushDisplay(String traceId, HashMap<String, String> args);

    /**
     * @param eventId  Name of the event
     * @param map      The data that you want to report.
     * @param category category for event. This can be used to group several events together.
     */
    void trackExposure(String eventId, HashMap<String, String> map, String category);

    /**
     * Reports a JSON style event.
     *
     * @param eventId  Name of the event.
     * @param jsonData data in JSON object format
     */
    void trackExposure(String eventId, JSONObject jsonData);

    /**
     * Reports a JSON style event with category.
     *
     * @param eventId  Name of the event.
     * @param jsonData data in JSON object format
     * @param category category for event. This can be used to group several events together.
     */
    void trackExposure(String eventId, JSONObject jsonData, String category);

    /**
     * 推送达到上报
     *
     * @param traceId 唯一追踪key
     * @param reach   是否达到
     * @param args    附加的信息
     */
    @Deprecated
    void commitPushArrive(String traceId, boolean reach, HashMap<String, String> args);

    /**
     * 上传崩溃信息
     *
     * @param throwable the throwable that you want to report.
     */
    @Deprecated
    void commitCrash(Throwable throwable);

    /**
     * 上报异常信息并带有其他信息
     *
     * @param t   {@link Throwable}
     * @param map args
     */
    @Deprecated
    void commitCrash(Throwable t, HashMap<String, String> map);

    /**
     * @param map data that you want to report.
     */
    void trackExposure(HashMap<String, String> map);

    /**
     * @param map      data that you want to report.
     * @param category category for event. This can be used to group several events together.
     */
    void trackExposure(HashMap<String, String> map, String category);

    /**
     * @param map      data that you want to report.
     * @param category category for event. This can be used to group several events together.
     * @param module   module of the event
     */
    void trackExposure(HashMap<String, String> map, String category, String module);

    /**
     * @param jsonData data in JSONObject format.
     */
    void trackExposure(JSONObject jsonData);

    /**
     * @param jsonData data in JSONObject format.
     * @param category category for event. This can be used to group several events together.
     */
    void trackExposure(JSONObject jsonData, String category);

    /**
     * @param jsonData data in JSONObject format.
     * @param category category for event. This can be used to group several events together.
     * @param module   module of the event
     */
    void trackExposure(JSONObject jsonData, String category, String module);

    /**
     * Track Activity page show event
     *
     * @param activity current activity
     */
    void onActivityResume(Activity activity);

    /**
     * Track Fragment page show event
     *
     * @param fragment current fragment
     */
    void onFragmentResume(Fragment fragment);

    /**
     * Reports a user registration.
     *
     * @param userId      user id
     * @param phoneNumber phone number
     */
    @Deprecated
    void commitUserRegister(String userId, String phoneNumber);

    /**
     * 推送点击上报
     *
     * @param traceId 唯一追踪key
     * @param args    附加的信息
     */
    @Deprecated
    void commitPushOpen(String traceId, HashMap<String, String> args);

    /**
     * 推送达到上报
     *
     * @param pushID 唯一追踪key
     * @param reach  是否达到
     * @param extras 附加的信息
     */
    void trackPushArrive(String pushID, boolean reach, HashMap<String, String> extras);

    /**
     * 上报异常信息
     *
     * @param t exception
     */
    void trackCrash(Throwable t);

    /**
     * 上报异常信息并带有其他信息
     *
     * @param t   {@link Throwable}
     * @param map args
     */
    void trackCrash(Throwable t, HashMap<String, String> map);

    /**
     * Track Activity page exit event
     *
     * @param activity current activity
     */
    void onActivityPause(Activity activity);

    /**
     * Track Fragment page exit event
     *
     * @param fragment current fragment
     */
    void onFragmentPause(Fragment fragment);

    /**
     * Reports a user login.
     *
     * @param userId      user id
     * @param phoneNumber phone number
     */
    void trackUserLogin(String userId, String phoneNumber);

    /**
     * Reports a Map style custom event.
     *
     * @param eventId Name of the event.
     * @param map     The data that you want to report.
     */
    @Deprecated
    void commitExposure(String eventId, HashMap<String, String> map);

    /**
     * 用户注册
     *
     * @param userId      用户ID
     * @param phoneNumber 手机号
     */
    void trackUserRegister(String userId, String phoneNumber);

    /**
     * 页面打开的时候，记录一个事件
     *
     * @param name 页面名
     * @param map  事件参数
     */
    void trackPageExpose(String name, HashMap<String, String> map);

    /**
     * 推送展现上报
     *
     * @param pushID 唯一追踪key
     * @param extras 附加的信息
     */
    void trackPushDisplay(String pushID, HashMap<String, String> extras);


    /**
     * 推送点击上报
     *
     * @param pushID 唯一追踪key
     * @param extras 附加的信息
     */
    void trackPushOpen(String pushID, HashMap<String, String> extras);

    /**
     * 用户登出上报
     */
    @Deprecated
    void commitUserLogout();

    /**
     * 用户登出上报
     */
    void trackUserLogout();
}
