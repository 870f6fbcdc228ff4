/*
 * Static entry point for the tracking SDK. Most calls forward unchanged to one service object,
 * created when the class loads, and most run under the class lock, so they are serialized against
 * each other. init copies a configuration into static fields that the plain getters return. Only
 * after init has set its flag do the format methods stop returning an empty string. Page names and
 * properties are written to PageTracker under each Activity's or Fragment's toString(), and
 * several of those writes are skipped while the service reports itself disabled.
 */
package com.jalnelix.android.lib.ut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.api.BaseUTService;
import com.jalnelix.android.lib.ut.api.UTApiImpl;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.bean.UTInfo;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.cache.LogDispatcher;
import com.jalnelix.android.lib.ut.core.MemoryType;
import com.jalnelix.android.lib.ut.core.manager.PageTracker;
import com.jalnelix.android.lib.ut.util.ApplicationHolder;
import com.jalnelix.android.lib.ut.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * WDUT统计相关API.
 *
 * <p>统一使用：trackClickEvent进行事件上报。
 * <p>trackPageEvent()：用于修正页面名称。
 */
public final class WDUT {
    /**
     * Starts as Online, but init overwrites it with config.env, and setEnv can change it at any
     * time without taking the class lock.
     */
    private static Env sEnv = Env.Online;
    /**
     * volatile, so a value written by init or setMemoryType is seen by getMemoryType, which reads
     * it without the class lock.
     */
    private static volatile MemoryType sMemoryType = MemoryType.DATABASE;

    /**
     * Set by init; getApplication also fills it lazily from ApplicationHolder when init has not
     * run yet.
     */
    private static Application sApplication;
    private static boolean sDebug;
    private static String sAppKey;
    /**
     * Only setPreAppKey and getPreAppKey touch this; init leaves it alone.
     */
    private static String sPreAppKey;
    private static String sPermissionsKey;
    private static String sRefuseKey;
    private static String sAllowKey;
    /**
     * Becomes true once init completes and is never reset. Until then, formatClickEvent and
     * formatEvent return "" without calling the service.
     */
    private static boolean sInited = false;

    /**
     * Built in the static initializer, so it already exists before init; calls made before init
     * still reach it.
     */
    private static final BaseUTService sService = UTApiImpl.create();
    // 日志上报流转
    private static final List<BatchCallback> sEventReportCallbacks = new ArrayList<>();

    /**
     * SDK环境
     */
    public enum Env {
        Online,
        Pre,
        Daily,
    }

    /**
     * 初始化UT
     * 所有参数均使用默认值
     *
     * @param application 必填参数
     */
    public synchronized static boolean init(Application application) {
        // Passing null makes the two-argument init fall back to getDefaultConfiguration.
        return init(application, null);
    }

    /**
     * Returns true on every path that completes; if initService throws, the exception propagates
     * and sInited stays false. Calling it again overwrites every copied field and runs initService
     * again.
     */
    public synchronized static boolean init(Application application, UTConfiguration config) {
        sApplication = application;
        if (config == null) {
            config = UTConfiguration.getDefaultConfiguration();
        }
        // These copies back getAppKey, isDebug, getEnv, getMemoryType and the permission getters.
        // env may be null when the builder's setEnv was never called.
        sAppKey = config.appKey;
        sDebug = config.debug;
        sEnv = config.env;
        sMemoryType = config.memoryType;
        sPermissionsKey = config.permissionsKey;
        sAllowKey = config.grantedState;
        sRefuseKey = config.refuseState;

        // The flag is set only after initService returns, so the format methods stay in their
        // empty-string branch until the service has been initialized.
        sService.initService(application, config);
        sInited = true;

        return true;
    }

    /**
     * 注入reserve5字段的值
     */
    public synchronized static void injectValueForReserve5(Map<String, String> mapping) {
        sService.setGlobalArgs(mapping);
    }

    public static String getPreAppKey() {
        return sPreAppKey;
    }

    /**
     * Unlike most setters here, this one is not synchronized.
     */
    public static void setPreAppKey(String preAppKey) {
        sPreAppKey = preAppKey;
    }

    /**
     * Like getRefuseState and getGrantedState, this returns what the last init copied, and is null
     * before init or when the builder field was never assigned.
     */
    public static String getPermissionsKey() {
        return sPermissionsKey;
    }

    public static String getRefuseState() {
        return sRefuseKey;
    }

    public static String getGrantedState() {
        return sAllowKey;
    }

    /**
     * 静态点击事件上报
     */
    @Deprecated
    public synchronized static void commitClickEvent(String eventId) {
        sService.commitClickEvent(eventId);
    }

    @Deprecated
    public synchronized static void commitClickEvent(String eventId, Map<String, String> map) {
        // Any Map implementation is copied into a new HashMap, so the service receives a HashMap
        // separate from the caller's map; null stays null.
        HashMap<String, String> copy = map == null ? null : new HashMap<>(map);
        sService.commitClickEvent(eventId, copy);
    }

    @Deprecated
    public synchronized static void commitClickEvent(String eventId, Map<String, String> map, Page pageProperties) {
        HashMap<String, String> copy = map == null ? null : new HashMap<>(map);
        sService.commitClickEvent(eventId, copy, pageProperties);
    }

    @Deprecated
    public synchronized static void commitClickEvent(String eventId, Page pageProperties) {
        sService.commitClickEvent(eventId, pageProperties);
    }

    @Deprecated
    public synchronized static void commitEvent(TraceInfo.TraceBuilder builder) {
        sService.commitEvent(builder);
    }

    @Deprecated
    public synchronized static void fastCommitEvent(TraceInfo.TraceBuilder builder) {
        sService.fastCommitEvent(builder);
    }

    /**
     * 全埋点方式：记录点击事件分发
     *
     * @param controlId 位置ID
     */
    public synchronized static void trackClickEvent(String controlId) {
        sService.trackClickEvent(controlId);
    }

    /**
     * 记录埋点
     */
    public synchronized static void trackClickEvent(String controlId, Map<String, Object> params) {
        // The trackClickEvent overloads differ only in payload type (Map or JSONObject) and in the
        // optional sdk version and url, and each forwards its arguments unchanged.
        sService.trackClickEvent(controlId, params);
    }

    /**
     * 记录埋点
     */
    public synchronized static void trackClickEvent(String controlId, JSONObject params) {
        sService.trackClickEvent(controlId, params);
    }

    /**
     * 记录埋点
     */
    public synchronized static void trackClickEvent(String controlId, JSONObject params, String sdkVer) {
        sService.trackClickEvent(controlId, params, sdkVer);
    }

    /**
     * 全埋点方式：记录埋点
     *
     * @param controlId 位置ID
     * @param params    参数
     * @param sdkVer    UT SDK版本
     */
    public synchronized static void trackClickEvent(String controlId, JSONObject params, String sdkVer, String url) {
        sService.trackClickEvent(controlId, params, sdkVer, url);
    }

    /**
     * 纯数据形式记录日志
     *
     * @param info 具体信息
     */
    public synchronized static void trackEvent(UTEventInfo info) {
        sService.trackEvent(info);
    }

    /**
     * 记录用户登录行为
     */
    @Deprecated
    public synchronized static void commitUserLogin(String status, String loginId) {
        sService.commitUserLogin(status, loginId);
    }

    /**
     * 记录用户登录行为: 展现
     *
     * @param status    login属性的状态
     * @param loginId   登录帐号
     * @param loginMode 登录方式
     */
    @Deprecated
    public synchronized static void commitUserLogin(String status, String loginId, String loginMode) {
        // Unlike the two-argument deprecated form, this one routes to the service's trackUserLogin
        // rather than commitUserLogin, with status as the first argument.
        sService.trackUserLogin(status, loginId, loginMode);
    }

    /**
     * 记录用户注册行为
     */
    @Deprecated
    public synchronized static void commitUserRegister(String status, String registerId) {
        sService.commitUserRegister(status, registerId);
    }

    /**
     * 记录用户登出行为
     */
    @Deprecated
    public synchronized static void commitUserLogout() {
        sService.commitUserLogout();
    }

    /**
     * 静态应用崩溃上报
     */
    @Deprecated
    public synchronized static void commitCrash(Throwable throwable) {
        sService.commitCrash(throwable);
    }

    /**
     * 自己捕获的崩溃信息上报
     */
    @Deprecated
    public synchronized static void commitCrash(Throwable ex, HashMap<String, String> exArgs) {
        sService.commitCrash(ex, exArgs);
    }


    /**
     * 推送达到上报
     *
     * @param traceId 唯一追踪key
     * @param reach   是否达到
     * @param args    附加的信息
     */
    @Deprecated
    public synchronized static void commitPushArrive(String traceId, boolean reach, HashMap<String, String> args) {
        sService.commitPushArrive(traceId, reach, args);
    }

    /**
     * 推送展现上报
     *
     * @param traceId 唯一追踪key
     * @param args    附加的信息
     */
    @Deprecated
    public synchronized static void commitPushDisplay(String traceId, HashMap<String, String> args) {
        sService.commitPushDisplay(traceId, args);
    }

    /**
     * 推送点击上报
     *
     * @param traceId 唯一追踪key
     * @param args    附加的信息
     */
    @Deprecated
    public synchronized static void commitPushOpen(String traceId, HashMap<String, String> args) {
        sService.commitPushOpen(traceId, args);
    }

    /**
     * 曝光上报
     *
     * @param traceId 唯一追踪key
     * @param args    附加的信息
     * @deprecated
     */
    @Deprecated
    public synchronized static void commitExposure(String traceId, HashMap<String, String> args) {
        sService.commitExposure(traceId, args);
    }

    /**
     * 使用JSON对象上报曝光
     *
     * @param traceId    ID
     * @param jsonObject 具体参数
     */
    public synchronized static void trackExposure(String traceId, JSONObject jsonObject) {
        sService.trackExposure(traceId, jsonObject);
    }

    /**
     * 使用JSON上报曝光
     */
    public synchronized static void trackExposure(JSONObject jsonObject) {
        sService.trackExposure(jsonObject);
    }

    /**
     * 使用JSON对象上报曝光
     *
     * @param traceId    ID
     * @param jsonObject 具体参数
     * @param sdkVer     发送端的版本信息
     */
    public synchronized static void trackExposure(String traceId, JSONObject jsonObject, String sdkVer) {
        sService.trackExposure(traceId, jsonObject, sdkVer);
    }

    /**
     * 使用JSON上报曝光
     *
     * @param jsonObject 具体参数
     * @param sdkVer     发送端的版本信息
     */
    public synchronized static void trackExposure(JSONObject jsonObject, String sdkVer) {
        sService.trackExposure(jsonObject, sdkVer);
    }

    /**
     * 使用JSON上报曝光
     *
     * @param jsonObject 具体参数
     * @param sdkVer     发送端的版本信息
     */
    public synchronized static void trackExposure(JSONObject jsonObject, String sdkVer, String url) {
        sService.trackExposure(jsonObject, sdkVer, url);
    }

    /**
     * 使用Map<String,String>上报曝光
     */
    public synchronized static void trackExposure(HashMap<String, String> otvValueMap, String sdkVer, String url) {
        sService.trackExposure(otvValueMap, sdkVer, url);
    }

    /**
     * 进入新页面时，调用该方法记录用户行为
     */
    public synchronized static void onPageShow(Activity activity) {
        // Showing and hiding an Activity map to the service's resume and pause hooks respectively.
        sService.onActivityResume(activity);
    }

    /**
     * 离开页面时，调用该方法记录用户行为
     */
    public synchronized static void onPageHide(Activity activity) {
        sService.onActivityPause(activity);
    }

    /**
     * fragment进入新页面时，调用该方法记录用户行为
     */
    public synchronized static void onPageShow(Fragment fragment) {
        // The Fragment overloads map onto the service's fragment resume and pause hooks in the
        // same way.
        sService.onFragmentResume(fragment);
    }

    /**
     * fragment离开页面时，调用该方法记录用户行为
     */
    public synchronized static void onPageHide(Fragment fragment) {
        sService.onFragmentPause(fragment);
    }

    /**
     * 页面上报
     */
    public synchronized static void trackExposure(String pageName, HashMap<String, String> args) {
        // Despite the shared name, this overload reports a page exposure through trackPageExpose.
        // A call such as trackExposure("home", null) will not compile, because the (String,
        // JSONObject) overload matches equally well.
        sService.trackPageExpose(pageName, args);
    }

    /**
     * 自定义事件上报
     */
    public synchronized static void trackExposure(HashMap<String, String> properties) {
        // A null argument here is likewise ambiguous with trackExposure(JSONObject), so callers
        // must pass a typed reference.
        sService.trackExposure(properties);
    }

    /**
     * 自定义事件上报
     */
    public synchronized static void trackExposure(String eventId, HashMap<String, String> args, String sdkInfo) {
        sService.trackExposure(eventId, args, sdkInfo);
    }

    /**
     * 自定义事件上报
     */
    public synchronized static void trackExposure(HashMap<String, String> properties, String sdkInfo) {
        sService.trackExposure(properties, sdkInfo);
    }

    /**
     * 用户登陆行为上报，对外接口
     */
    public synchronized static void trackUserLogin(String loginOpenID, String loginMode) {
        // The three-argument form adds a status string, passed last to the service.
        sService.trackUserLogin(loginOpenID, loginMode);
    }

    /**
     * 用户登陆行为上报，对外接口
     */
    public synchronized static void trackUserLogin(String loginOpenID, String loginMode, String status) {
        sService.trackUserLogin(loginOpenID, loginMode, status);
    }

    /**
     * 用户注册行为上报
     */
    public synchronized static void trackUserRegister(String registerOpenID, String registerMode) {
        sService.trackUserRegister(registerOpenID, registerMode);
    }

    /**
     * 用户登出行为上报
     */
    public synchronized static void trackUserLogout() {
        sService.trackUserLogout();
    }

    /**
     * 静态应用崩溃上报
     */
    public synchronized static void trackCrash(Throwable throwable) {
        sService.trackCrash(throwable);
    }

    /**
     * 自己捕获的崩溃信息上报
     */
    public synchronized static void trackCrash(Throwable throwable, HashMap<String, String> args) {
        sService.trackCrash(throwable, args);
    }

    /**
     * 推送达到上报
     *
     * @param pushID 唯一追踪key
     * @param reach  是否达到
     * @param extras 附加的信息
     */
    public synchronized static void trackPushArrive(String pushID, boolean reach, HashMap<String, String> extras) {
        sService.trackPushArrive(pushID, reach, extras);
    }

    /**
     * 推送展现上报
     *
     * @param pushID 唯一追踪key
     * @param extras 附加的信息
     */
    public synchronized static void trackPushDisplay(String pushID, HashMap<String, String> extras) {
        sService.trackPushDisplay(pushID, extras);
    }

    /**
     * 推送点击上报
     *
     * @param pushID 唯一追踪key
     * @param extras 附加的信息
     */
    public synchronized static void trackPushOpen(String pushID, HashMap<String, String> extras) {
        sService.trackPushOpen(pushID, extras);
    }

    public synchronized static void setLocation(String lat, String lng) {
        sService.setLocation(lat, lng);
    }

    public synchronized static void setChannel(String mChannel) {
        sService.setChannel(mChannel);
    }

    /**
     * 设置用户ID信息
     */
    @Deprecated
    public synchronized static void setUserInfo(String userId, String subId) {
        sService.setUserInfo(userId, subId);
    }

    /**
     * The four-argument overload adds an appId in front of the same three user fields.
     */
    public synchronized static void setUserInfo(String userId, String nick, String name) {
        sService.setUserInfo(userId, nick, name);
    }

    public synchronized static void setUserInfo(String appId, String userId, String userNick, String userName) {
        sService.setUserInfo(appId, userId, userNick, userName);
    }

    /**
     * 指定当前页面名称
     */
    @Deprecated
    public synchronized static void setPageName(Activity activity, String newName) {
        sService.bindActivityPage(activity, newName);
    }

    /**
     * 指定当前页面名称
     */
    @Deprecated
    public synchronized static void setPageName(Fragment fragment, String newName) {
        sService.bindFragmentPage(fragment, newName);
    }

    /**
     * 指定当前页面名称
     */
    @Deprecated
    public synchronized static void setPageName(String classKey, String newName) {
        sService.setPageName(classKey, newName);
    }

    public synchronized static void setConfig(UTConfig config) {
        sService.applyConfig(config);
    }

    /**
     * 修改版本号
     */
    public synchronized static void setPatchVersion(String patchVersion) {
        // Stored as the service's app key, which getPatchVersion reads back.
        sService.setAppKey(patchVersion);
    }

    /**
     * Reads the service's app key, which is where setPatchVersion and addPatchVersion write. It is
     * separate from getAppKey, which returns the key copied at init.
     */
    public synchronized static String getPatchVersion() {
        return sService.getAppKey();
    }

    /**
     * 增加SDK过滤页面名称
     */
    public synchronized static void addFilterPageClassName(String pageClassName) {
        sService.addIgnoredClass(pageClassName);
    }

    /**
     * 同setPatchVersion
     */
    public synchronized static void addPatchVersion(String patchVersion) {
        // Calling the synchronized setPatchVersion while already holding the class lock does not
        // block, because Java monitors are reentrant.
        setPatchVersion(patchVersion);
    }

    /**
     * 设置UT是否开启
     */
    public synchronized static void setEnable(boolean enable) {
        // The flag set here is the one isReportEnabled reads back.
        sService.setReportEnabled(enable);
    }

    /**
     * 设置是否上报
     */
    public synchronized static void setReportEnable(boolean enable) {
        // Sets the service's enabled flag, which isEnabled reads; setEnable sets the report flag.
        sService.setEnabled(enable);
    }

    /**
     * 获取session标志
     *
     * @return session的真实值。
     */
    public synchronized static String getSession() {
        return sService.getSessionId();
    }

    /**
     * 获取cuid
     */
    public synchronized static void getCUID(CuidCallback callback) {
        // Delivers the cuid through the callback; getCUIDSync returns the service's value directly
        // instead.
        sService.getCuid(callback);
    }

    /**
     * 获取UTInfo
     */
    public synchronized static UTInfo getUTInfo() {
        return sService.getUTInfo();
    }

    /**
     * 获取就绪cuid
     */
    public synchronized static String getCUIDSync() {
        return sService.getCuidSync();
    }

    /**
     * 获取Suid
     */
    public synchronized static void getSUID(SuidCallback callback) {
        // getSUID works the same way: the suid is delivered through the callback, and getSUIDSync
        // returns it directly.
        sService.getSuid(callback);
    }

    /**
     * 获取已取好的suid
     */
    public synchronized static String getSUIDSync() {
        return sService.getSuidSync();
    }

    /**
     * 获取已绑定的app
     */
    public static Application getApplication() {
        // Not synchronized. Before init, the value from ApplicationHolder is cached here, and a
        // later init replaces it.
        if (sApplication == null) {
            sApplication = ApplicationHolder.getApplication();
        }
        return sApplication;
    }

    /**
     * 获取OAID
     */
    public static String getOAID() {
        // Unlike the other id getters, this one does not take the class lock.
        return sService.getOAID();
    }

    /**
     * 获取窗口名称
     *
     * @param activity 寻找名称的activity
     * @return 当前窗口名
     */
    public synchronized static String getPageName(Activity activity) {
        return sService.getActivityPageName(activity);
    }

    /**
     * 获取窗口名称
     *
     * @param fragment 寻找名称的fragment
     * @return 当前窗口名
     */
    public synchronized static String getPageName(Fragment fragment) {
        return sService.getFragmentPageName(fragment);
    }

    /**
     * 添加上报回调，供业务方进行数据流转
     */
    public static void addEventReportCallback(BatchCallback callback) {
        // Null is ignored, but duplicates are not checked, so adding the same callback twice
        // stores it twice.
        if (callback == null) {
            return;
        }
        sEventReportCallbacks.add(callback);
    }

    public static List<BatchCallback> getEventReportCallbacks() {
        // Returns the backing list itself, not a copy, so callbacks added later are visible to
        // holders of the result.
        return sEventReportCallbacks;
    }

    /**
     * 格式化事件
     */
    public static String formatClickEvent(String message) {
        // Returns "" before init; afterwards the message is built through the service's
        // buildClickPayload.
        if (!sInited) {
            return "";
        }
        return sService.buildClickPayload(message);
    }

    /**
     * 格式化事件
     */
    public static String formatClickEvent(String message, JSONObject jsonObject) {
        if (!sInited) {
            return "";
        }
        // With a JSONObject, the service's buildPayload is used instead of buildClickPayload.
        return sService.buildPayload(message, jsonObject);
    }

    /**
     * 格式化事件
     */
    public static String formatEvent(UTEventInfo uTEventInfo) {
        if (!sInited) {
            return "";
        }
        // Same init gate as above; the event is serialized by buildEventJson.
        return sService.buildEventJson(uTEventInfo);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * The key from the last init config, not the service-held value that getPatchVersion returns.
     */
    public static String getAppKey() {
        return sAppKey;
    }

    public static Env getEnv() {
        return sEnv;
    }

    /**
     * Changes only this static field; the env already passed to the service through init is not
     * updated by this method.
     */
    public static void setEnv(Env env) {
        WDUT.sEnv = env;
    }

    /**
     * Reads the flag that setReportEnable sets, not the one passed to setEnable.
     */
    public static boolean isEnabled() {
        return sService.isEnabled();
    }

    /**
     * Reads the report flag that setEnable writes.
     */
    public static boolean isReportEnabled() {
        return sService.isReportEnabled();
    }

    public static MemoryType getMemoryType() {
        return sMemoryType;
    }

    public static void setMemoryType(MemoryType memoryType) {
        // Not synchronized; the volatile field makes the new value visible to getMemoryType on
        // other threads.
        WDUT.sMemoryType = memoryType;
    }

    public static void appendPageProperty(Activity activity, Map<String, String> mapping) {
        if (activity == null) {
            return;
        }
        // Properties are dropped silently while the service is disabled; entries are keyed
        // by the page object's toString().
        if (sService.isEnabled()) {
            PageTracker.getInstance().putInstanceProperties(activity.toString(), mapping);
        }
    }

    /**
     * Same rules as the Activity overload: a null fragment is ignored, and nothing is stored while
     * disabled.
     */
    public static void appendPageProperty(Fragment fragment, Map<String, String> mapping) {
        if (fragment == null) {
            return;
        }
        if (sService.isEnabled()) {
            PageTracker.getInstance().putInstanceProperties(fragment.toString(), mapping);
        }
    }

    /**
     * 通过DecorView延后，将当前页面属性同步到该activity。
     *
     * @param activity 目标页面
     */
    @Deprecated
    public static void postSyncPageProperty(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Posting to the decor view defers the copy until the view's queue runs the Runnable, so
        // the current page read inside run is the one current at that moment, not when this method
        // was called. No enabled check is made.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PageTracker.getInstance().putInstanceProperties(activity.toString(), PageTracker.getInstance().getCurrentPage().properties);
            }
        });
    }

    /**
     * 通过所属activity的DecorView延后，将当前页面属性同步到该fragment。
     *
     * @param fragment 目标页面
     */
    @Deprecated
    public static void postSyncPageProperty(final Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // A fragment that is not attached has no activity and therefore no decor view to post to,
        // so the sync is skipped.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PageTracker.getInstance().putInstanceProperties(fragment.toString(), PageTracker.getInstance().getCurrentPage().properties);
            }
        });
    }

    /**
     * 指定当前页面名称
     *
     * @param activity 页面更新
     * @param pageName 页面名
     */
    public static void updatePageName(Activity activity, String pageName) {
        if (activity == null) {
            return;
        }
        // Unlike appendPageProperty, this does not check the enabled flag; it only ignores a null
        // activity.
        PageTracker.getInstance().setPageName(activity.toString(), pageName);
    }

    /**
     * 指定当前页面名称
     *
     * @param fragment 更新页面名称
     * @param pageName 页面的值
     */

    public static void updatePageName(Fragment fragment, String pageName) {
        if (fragment == null) {
            return;
        }
        // Same as the Activity overload, keyed by the fragment's toString().
        PageTracker.getInstance().setPageName(fragment.toString(), pageName);
    }

    /**
     * 指定当前页面名称
     *
     * @param key      key
     * @param pageName new
     */
    public static void updatePageName(String key, String pageName) {
        // Empty or null keys are ignored; unlike appendPageProperty, no enabled check is
        // made.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PageTracker.getInstance().setPageName(key, pageName);
    }

    /**
     * 增加当前页面的维度
     *
     * @param dimensions 新加载的维度
     */
    @Deprecated
    public static void updatePageProperties(Map<String, String> dimensions) {
        // Adds the dimensions to the current page in PageTracker, but only while the service
        // reports itself enabled.
        if (sService.isEnabled()) {
            PageTracker.getInstance().addProperties(dimensions);
        }
    }

    /**
     * 新增页面监听器
     *
     * @param builder 页面事件通知
     */
    @Deprecated
    public static void addPageSwitchListener(PagePropertyBuilder builder) {
        // Registration is skipped while disabled, so a builder passed then is never added.
        if (sService.isEnabled()) {
            PageTracker.getInstance().addListener(builder);
        }
    }

    /**
     * 移除页面监听器
     *
     * @param builder 移除页面事件的通知
     */
    @Deprecated
    public static void removePageSwitchListener(PagePropertyBuilder builder) {
        // Removal also requires the enabled flag, so a builder added while enabled stays
        // registered if the service is disabled before removal.
        if (sService.isEnabled()) {
            PageTracker.getInstance().removeListener(builder);
        }
    }

    /**
     * 页面上报事件，指定使用的页面名称。
     *
     * @param pageName 页面名
     */
    public static void trackPageEvent(String pageName) {
        // Not synchronized, unlike most reporting calls in this class.
        sService.trackPageEvent(pageName);
    }
    /**
     * 页面上报事件，不指定页面名称。
     */
    public static void trackPageEvent() {
        // Passes a null page name, leaving the choice of name to the service.
        trackPageEvent(null);
    }

    /**
     * 添加埋点数据监听回调，仅在主进程中生效
     */
    public synchronized static void addCommitEventCallback(LogEntryCallback listener) {
        if (listener == null) {
            return;
        }
        // Listeners are dropped outside the main process. The check uses getApplication, which
        // falls back to ApplicationHolder before init.
        if (!CommonUtils.isMainProcess(getApplication())) {
            return;
        }
        LogDispatcher.getInstance().addListener(listener);
    }

    /**
     * Per-entry listener that addCommitEventCallback registers with LogDispatcher.
     */
    public interface LogEntryCallback {
        void onLogEntry(LogEntry entry);
    }

    /**
     * Batch listener stored by addEventReportCallback and handed out through
     * getEventReportCallbacks; it receives a list of entries.
     */
    public interface BatchCallback {
        void onEventsReported(List<LogEntry> entries);
    }

    /**
     * 获取设备UDID
     * <p>
     * 实际通过getCUID获取，context参数未使用
     */
    @Deprecated
    public synchronized static void getUDID(Context context, UdidCallback callback) {
        // A null callback returns before any service call is made.
        if (callback == null) {
            return;
        }

        // Adapts the callback, so the udid delivered is exactly the cuid string the service
        // reports.
        sService.getCuid(new CuidCallback() {
            @Override
            public void onCuid(String cuid) {
                callback.onUdid(cuid);
            }
        });
    }

    public interface UdidCallback {
        void onUdid(String udid);
    }

    @Deprecated
    public synchronized static String getCurrentPage() {
        // Returns only the current page's name; getCurrentPageObject returns the Page itself.
        return sService.getCurrentPageName();
    }

    @Deprecated
    public synchronized static Page getCurrentPageObject() {
        return sService.getCurrentPage();
    }

    /**
     * Alias that calls getCurrentPage, which takes the class lock.
     */
    @Deprecated
    public static String getCurPage() {
        return getCurrentPage();
    }

    @Deprecated
    public static Page getCurPageObj() {
        // Alias for getCurrentPageObject.
        return getCurrentPageObject();
    }

    public static void clear() {
        LogDispatcher.getInstance().hasPending();
    }

}
