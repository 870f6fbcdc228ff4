/*
 * Reads and writes the app's persistent session values through static helpers over
 * MTSharedStorage. Most getters map to one key in the LIVE module, where a missing string reads as
 * empty text and a missing flag as false; the environment alone lives in the DEBUG module. Several
 * public methods are aliases that delegate to one another, so each key has a single reader and
 * writer path. Writes go through the two put helpers, which open and commit one edit per value.
 */
package com.peltevan.direct.application;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.export.AccountHelper;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.push.PushNotifier;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

/**
 * The running program's state: environment, login, user, shop and the live flags. Values live in
 * MTSharedStorage (LIVE, the environment in DEBUG) under the keys the account glue writes.
 */
public class AppConfig {

    /** Live licence of the current broadcast, set by the live screens. */
    public static String mCurLiveKey = "";
    /**
     * Like mCurLiveKey, a plain static starting as empty text: it is held in memory only and this
     * class never writes it to storage.
     */
    public static String mCurLicense = "";

    /**
     * Looks the LIVE module store up on every call instead of caching it; every LIVE read and
     * write below goes through here.
     */
    private static MTSharedStorage live() {
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE);
    }

    /**
     * A key that was never written returns "", so callers test the result with TextUtils.isEmpty
     * rather than against null.
     */
    private static String get(String key) {
        return live().getString(key, "");
    }

    /**
     * An unwritten flag reads false, so on a fresh install the app counts as logged out, with no
     * shop selected and every feature flag off.
     */
    private static boolean flag(String key) {
        return live().getBoolean(key, false);
    }

    /**
     * Each call opens and commits its own edit, so two setters called in a row make two separate
     * commits.
     */
    private static void put(String key, String value) {
        live().edit().putString(key, value).commit();
    }

    private static void put(String key, boolean value) {
        live().edit().putBoolean(key, value).commit();
    }

    public static String getEnv() {
        // With no stored value the environment is "online_env".
        return MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).getString("sp_key_env", "online_env");
    }

    public static String getEnvironment() {
        return getEnv();
    }

    public static void setEnv(String env) {
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.DEBUG).edit().putString("sp_key_env", env).commit();
    }

    public static boolean isDebug() {
        // Any environment other than "online_env" counts as debug: "test_env" gives true, while an
        // unset value falls back to "online_env" and gives false.
        return !"online_env".equals(getEnv());
    }

    public static boolean isLoggedIn() {
        return flag("sp_key_islogin");
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean isShopSelected() {
        return flag("sp_key_is_select_shop");
    }

    public static boolean hasSelectedShop() {
        return isShopSelected();
    }

    public static String getUserId() {
        return get("sp_key_userid");
    }

    public static String getShopId() {
        return get("sp_key_shopid");
    }

    public static String getPhone() {
        return get("sp_key_phone");
    }

    public static String getNickName() {
        return get("sp_key_nickname");
    }

    public static String getUserName() {
        return getNickName();
    }

    public static String getAccountName() {
        // Falls back to the phone when the nickname is empty; the nickname key is read twice, once
        // for the test and once for the result.
        return TextUtils.isEmpty(getNickName()) ? getPhone() : getNickName();
    }

    public static String getSubAccountName() {
        return get("sp_key_sub_nick_name");
    }

    public static String getToken() {
        return get("sp_key_access_token");
    }

    public static String getAccessToken() {
        return getToken();
    }

    public static String getUserToken() {
        return getToken();
    }

    public static String getUserSecret() {
        return get("sp_key_refresh_token");
    }

    public static String getUpdateAppKey() {
        // Comes from a constant on WDLiveApp, not from storage, so no setter can change it.
        return WDLiveApp.UT_KEY;
    }

    public static String getShopName() {
        return get("sp_key_shop_name");
    }

    public static void setShopName(String name) {
        put("sp_key_shop_name", name);
    }

    public static String getShopLogo() {
        return get("sp_key_shop_logo");
    }

    public static void setShopLogo(String logo) {
        put("sp_key_shop_logo", logo);
    }

    public static boolean useShopName() {
        // Same result as isShopSelected; showing the shop name and the shop header both follow the
        // shop-selected flag.
        return isShopSelected();
    }

    public static boolean shouldShowShopHeader() {
        return isShopSelected();
    }

    public static boolean isLiveEnabled() {
        return flag("sp_key_support_live");
    }

    public static void setSupportLive(boolean support) {
        put("sp_key_support_live", support);
    }

    public static boolean isThirdApp() {
        return flag("sp_key_third_app");
    }

    public static void setThirdApp(boolean thirdApp) {
        put("sp_key_third_app", thirdApp);
    }

    public static boolean isNavigateToMiniEnabled() {
        return flag("sp_key_navigate_to_mini");
    }

    public static void setNavigateToMini(boolean navigate) {
        put("sp_key_navigate_to_mini", navigate);
    }

    public static boolean isExclusiveShareEnabled() {
        return flag("sp_key_exclusive_share");
    }

    public static void setExclusiveShareEnabled(boolean enabled) {
        put("sp_key_exclusive_share", enabled);
    }

    public static void setWxappName(String name) {
        put("sp_key_wxapp_name", name);
    }

    public static void setWxappHeadImg(String img) {
        put("sp_key_wxapp_head_img", img);
    }

    /** The shop has its own mini program once the live status named one. */
    public static boolean hasExclusiveMiniProgram() {
        String name = get("sp_key_wxapp_name");
        // Both empty text and the literal string "null" count as no mini program.
        return !TextUtils.isEmpty(name) && !"null".equals(name);
    }

    /** Stores the account SDK's current login again (tokens change when the session renews). */
    public static void refreshSession() {
        // Writes only when the stored login flag and the account SDK both report a login; if
        // either says no, nothing is changed.
        if (isLoggedIn() && AccountHelper.isLoggedIn()) {
            UnitAccountHelper.saveAccountInfo();
        }
    }

    public static void refreshConfig() {
        // Only refreshes the session; no other value is reloaded here.
        refreshSession();
    }

    /** Push registers the device with its channels once the terms are agreed (a no-op when registered). */
    public static void initAfterPrivacyAgreed() {
        PushNotifier.init();
    }
}
