package com.jalnelix.android.lib.ut.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.CuidCallback;
import com.jalnelix.android.lib.ut.SuidCallback;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.UTInfo;

/**
 * 页面/fragment跟踪相关方法定义
 */
public interface PageTrackerApi {
    /**
     * 返回Activity对应的页面名
     *
     * @param activity {@link Activity}
     * @return page name
     */
    String getActivityPageName(Activity activity);

    /**
     * 返回fragment对应的页面名
     *
     * @param fragment {@link Fragment}
     * @return page name
     */
    String getFragmentPageName(Fragment fragment);

    /**
     * 获取就绪cuid，未缓存时触发加载
     *
     * @return cuid
     */
    String getCuidSync();

    /**
     * 获取已取好的suid
     *
     * @return suid
     */
    String getSuidSync();

    /**
     * 设置回调
     *
     * @param listener {@link SuidCallback}
     */
    void getSuid(SuidCallback listener);

    /**
     * 获取OAID
     *
     * @return OAID
     */
    String getOAID();

    /**
     * 返回当前会话ID
     *
     * @return session id
     */
    String getSessionId();

    /**
     * 设置回调
     *
     * @param config {@link CuidCallback}
     */
    void getCuid(CuidCallback config);

    /**
     * 返回当前页面或者fragment的name
     *
     * @return current page name
     */
    String getCurrentPageName();

    /**
     * 获取当前页面
     *
     * @return current page
     */
    Page getCurrentPage();

    /**
     * get the {@link UTInfo}
     *
     * @return {@link UTInfo}
     */
    UTInfo getUTInfo();
}
