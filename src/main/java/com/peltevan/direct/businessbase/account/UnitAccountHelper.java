/*
 * Keeps the app's login session in step with the external account SDK. After a login event, it
 * copies the SDK's ids, tokens and profile into the LIVE module's shared storage and opens the
 * shop-selection or main page. It then runs the SDK's task and reports the push token. handleLogin
 * and selectShop both call saveAccountInfo before the AppConfig reads that feed WDUT.setUserInfo.
 * clearSavedLogin blanks the keys saveAccountInfo writes, plus the login flag, login version,
 * shop-selected flag and sub nickname.
 */
package com.peltevan.direct.businessbase.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.PushManager;
import com.fenvolin.lib.push.TokenReportCallback;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.imageloader.ImageConfigLoader;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;

import java.util.HashMap;
import java.util.Map;

public class UnitAccountHelper {


    /**
     * Shared by every static method here and by the anonymous push callback in handleLogin.
     */
    private static Logger log = LoggerFactory.getLogger("UnitAccountHelper");


    /**
     * Handles a login event from the SDK listener in AccountInitializer. It stores the logged-in
     * flag and account data first, then picks a page, restores cookies, loads image config and
     * runs the SDK task. A null task is skipped. Last, it sets analytics user info and reports the
     * push token.
     */
    public static void handleLogin(Task task, boolean isRegister){
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_islogin", true).commit();
        saveAccountInfo();
        log.info("ok" + MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getString("sp_key_shopid", "--"));
        Bundle bundle = new Bundle();
        if(isRegister)
            bundle.putString("isRegister","1");
        else bundle.putString("isRegister","0");
        // Holds the app version at login as text; clearSavedLogin resets it to an empty string.
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_login_version", "" + AppUtils.getAppVersion(WDLiveApp.WDLiveAppContext)).commit();

        // Only a non-merchant account with no shop selected goes to shop selection. For example,
        // with isShopSelected false and a user type other than 5, MTSelectShopPage opens. A
        // merchant account goes to the main page even with no shop selected.
        if (!AppConfig.isShopSelected() && !isMerchantAccount()) {
            PageRouter.openPage(WDLiveApp.WDLiveAppContext, "MTSelectShopPage");
        }else {
            PageRouter.openPage(WDLiveApp.WDLiveAppContext, "MTLiveMainPage");
        }
        clearAccountState();
        ImageConfigLoader.loadImageConfig();
        if(task != null){
            task.execute();
        }
        // Half a second after the page is opened, the router is asked to close pages with these
        // two names.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                PageRouter.closePages(new String[]{"MTSelectShopPage", "MTLiveMainPage"});
            }
        }, 500L);

        // These AppConfig reads run after saveAccountInfo above has written the storage keys.
        String shopId = AppConfig.getShopId();
        String userId = AppConfig.getUserId();
        String phone = AppConfig.getPhone();
        WDUT.setUserInfo(AppConfig.getNickName(), shopId, phone, userId);

        // The push token report carries the SDK login token under userScene; success and failure
        // are only logged.
        Map<String, String> map = new HashMap<>();
        map.put("userScene", AccountHelper.getLoginToken(WDLiveApp.WDLiveAppContext));
        PushManager.getInstance(WDLiveApp.WDLiveAppContext).reportToken(map, new TokenReportCallback() {
            @Override
            public void onReportSuccess() {
                log.info("onReportTokenSuccess");
            }

            @Override
            public void onReportFailure(String msg) {
                log.error("onReportTokenFail " + msg);
            }
        });
    }

    /**
     * Copies SDK account data into LIVE storage, committing one key per edit. Each value is
     * concatenated onto "", so a null id or token is stored as the text "null".
     * AccountHelper.getLoginInfo() must be non-null by the phone line, or getPhone throws.
     */
    public static void  saveAccountInfo(){
        ACLoginInfo acLoginInfo = AccountHelper.getLoginInfo();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_shopid", ""+ AccountHelper.getSid(WDLiveApp.WDLiveAppContext)).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_userid", ""+ AccountHelper.getUid(WDLiveApp.WDLiveAppContext)).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_duid", "" + AccountHelper.getDeviceUid(WDLiveApp.WDLiveAppContext)).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_access_token", ""+ AccountHelper.getLoginToken(WDLiveApp.WDLiveAppContext)).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_refresh_token", "" + AccountHelper.getRefreshToken(WDLiveApp.WDLiveAppContext)).commit();

        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_phone", "" + acLoginInfo.getPhone()).commit();

        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_user_type", "" + acLoginInfo.getUserType()).commit();

        // Nickname and head URL are written only when the nickname is non-empty, so an empty
        // nickname keeps whatever was stored before. The head URL is stored as returned, with no
        // "" prefix.
        String nickName = acLoginInfo.getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            String headUrl = acLoginInfo.getHeadurl();

            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_nickname", nickName).commit();
            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_headurl", headUrl).commit();
        }
    }


    /**
     * Opens the login input page with single-top, new-task and clear-top flags, using the app
     * context. It returns false only if opening the page throws.
     */
    public static boolean  launchUnitAccountLogin(final  Context context, Bundle bundle){
        boolean result = true;
        try {
            PageRouter.openPageForResult(WDLiveApp.WDLiveAppContext, "UnitAccountLoginInput", bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Delegates to the SDK's cookie restore; handleLogin calls this, while selectShop calls
     * AccountHelper.restoreCookies directly.
     */
    public static void clearAccountState() {
        AccountHelper.restoreCookies();
    }

    /**
     * 退出登陆
     */
    public static void logout(Runnable runnable) {
        // Reports the push token with userScene "4" and no callback, then marks the device offline
        // and clears stored login data. The caller's runnable runs after storage is cleared but
        // before the login entrance page opens; a null runnable is skipped.
        Map<String, String> map = new HashMap<>();
        map.put("userScene", "4");
        PushManager.getInstance(WDLiveApp.WDLiveAppContext).reportToken(map, null);
        new UnitAccountHelper();
        AccountHelper.uploadDeviceInfo("offline");
        clearSavedLogin();
        if (runnable != null) {
            runnable.run();
        }
        PageRouter.openPage(WDLiveApp.WDLiveAppContext, "MTLiveLoginEntracePage");
        // Asks the router to close pages of that name 500 ms after opening it, matching the
        // pattern in handleLogin.
        UiUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                PageRouter.closePages(new String[]{"MTLiveLoginEntracePage"});
            }
        }, 500L);
    }

    /**
     * Overwrites each key with false or an empty string instead of removing it, then clears the
     * analytics user info with four empty strings.
     */
    public static void clearSavedLogin() {
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_islogin", false).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_login_version", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_is_select_shop", false).commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_shopid", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_userid", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_duid", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_access_token", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_refresh_token", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_phone", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_user_type", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_nickname", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_headurl", "").commit();
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_sub_nick_name", "").commit();
        WDUT.setUserInfo("", "", "", "");

    }

    /**
     * Switches the SDK session to shop id. Only on success does it mark a shop as selected,
     * re-save account data, refresh analytics user info and cookies, and open the main page with
     * the given context. Failure falls through to the default handler.
     */
    public static void  selectShop(final  Context context, String id){
        AccountHelper.switchLogin(id, new ACRequestDefault() {

            @Override
            public void onRequestSuccess(String shopAccount) {
                MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_is_select_shop", true).commit();
                saveAccountInfo();

                String shopId = AppConfig.getShopId();
                String userId = AppConfig.getUserId();
                String phone = AppConfig.getPhone();
                WDUT.setUserInfo(AppConfig.getNickName(), shopId, phone, userId);
                AccountHelper.restoreCookies();
                PageRouter.openPage(context,"MTLiveMainPage");
                UiUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageRouter.closePages(new String[]{"MTLiveMainPage"});
                    }
                }, 500L);
            }

            @Override
            public void onRequestFail(ACException ex) {
                super.onRequestFail(ex);
            }
        });
    }

    /**
     * True only when live is enabled, login info exists and its user type equals 5.
     * AccountHelper.getLoginInfo() is called twice, once for the null check and once for the type.
     */
    public static boolean isMerchantAccount() {
        return AppConfig.isLiveEnabled() && AccountHelper.getLoginInfo() != null &&
                AccountHelper.getLoginInfo().getUserType() == 5;
    }
}
