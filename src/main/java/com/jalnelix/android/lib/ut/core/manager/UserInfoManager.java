/*
 * Caches the user id, phone, shop id and formatted user id from the private UT_INFO preferences.
 * They are read on the first getter call or on reload. The save methods update the cache, turning
 * empty or null arguments into empty strings there, and write the raw values with apply, which
 * persists in the background. Each clear method touches one side only: clearUserInfo the cache,
 * clearPrefs the stored values.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UserIdentity;

/**
 * 用户信息
 */
public class UserInfoManager {

    private static volatile UserInfoManager instance;

    private UserIdentity userInfo;
    /**
     * Set by every load and save and never reset, so getters read preferences at most once unless
     * reload is called.
     */
    private boolean loaded;

    private UserInfoManager() {
        userInfo = new UserIdentity();
        loaded = false;
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites all four cached values with the stored ones, undoing cache-only changes such as
     * clearUserInfo.
     */
    public void reload() {
        loadFromPrefs();
    }

    private synchronized void loadFromPrefs() {
        // Missing keys read back as empty strings.
        userInfo.userId = prefs().getString("userId", "");
        userInfo.phone = prefs().getString("phone", "");
        userInfo.shopId = prefs().getString("shopId", "");
        userInfo.formatUserId = prefs().getString("formatUserId", "");
        loaded = true;

    }

    public String getUserId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return userInfo.userId;
    }

    public String getFormatUserId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return userInfo.formatUserId;
    }

    public String getShopId() {
        if (!loaded) {
            loadFromPrefs();
        }
        return userInfo.shopId;
    }

    public String getPhone() {
        if (!loaded) {
            loadFromPrefs();
        }
        return userInfo.phone;
    }

    /**
     * Clears memory only, and only when internal is true; the stored values remain, so reload or a
     * new process brings them back.
     */
    public void clearUserInfo(boolean internal) {
        if (internal) {
            userInfo.userId = "";
            userInfo.phone = "";
            userInfo.shopId = "";
            userInfo.formatUserId = "";
        }
    }

    /**
     * 保存用户 ID 和手机号
     *
     * @param userId 用户标识
     * @param phone  手机号
     */
    public synchronized void saveUserPhone(String userId, String phone) {
        userInfo.userId = TextUtils.isEmpty(userId) ? "" : userId;
        userInfo.phone = TextUtils.isEmpty(phone) ? "" : phone;
        // A null value passed to putString removes the key, so it later reads back as empty,
        // matching the cache.
        prefs().edit().putString("userId", userId).putString("phone", phone).apply();
        // loaded becomes true without reading preferences. shopId and formatUserId therefore keep
        // whatever the cache held, even if preferences hold other values.
        loaded = true;
    }

    /**
     * 保存混淆用户 ID、用户 ID 和手机号
     *
     * @param formatUserId 混淆用户标识
     * @param userId       用户标识
     * @param phone        手机号
     */
    public synchronized void saveUserFormatPhone(String userId, String formatUserId, String phone) {
        userInfo.userId = TextUtils.isEmpty(userId) ? "" : userId;
        userInfo.formatUserId = TextUtils.isEmpty(formatUserId) ? "" : formatUserId;
        userInfo.phone = TextUtils.isEmpty(phone) ? "" : phone;
        prefs().edit().putString("userId", userId).putString("phone", phone).putString("formatUserId", formatUserId).apply();
        // shopId is left as cached and is not read from preferences.
        loaded = true;
    }

    /**
     * 保存用户信息和店铺信息
     *
     * @param userId       用户标识
     * @param formatUserId 混淆用户标识
     * @param phone        手机号
     * @param shopId       店铺标识
     */
    public synchronized void saveUserAll(String userId, String formatUserId, String phone, String shopId) {
        userInfo.userId = TextUtils.isEmpty(userId) ? "" : userId;
        userInfo.formatUserId = TextUtils.isEmpty(formatUserId) ? "" : formatUserId;
        userInfo.phone = TextUtils.isEmpty(phone) ? "" : phone;
        userInfo.shopId = TextUtils.isEmpty(shopId) ? "" : shopId;
        prefs().edit().putString("userId", userId).putString("phone", phone).putString("formatUserId", formatUserId).putString("shopId", shopId).apply();
        loaded = true;
    }

    /**
     * 异步清除 sp 数据
     */
    public synchronized void clearPrefs() {
        // Leaves the cache alone, so in this process getters return the old values until
        // clearUserInfo(true) runs.
        prefs().edit().remove("userId").remove("phone").remove("shopId").remove("formatUserId").apply();
    }

    private static SharedPreferences prefs() {
        // Looked up on every call; the platform returns the same instance for a given name within
        // a process.
        return WDUT.getApplication().getSharedPreferences("UT_INFO", Context.MODE_PRIVATE);
    }

}
