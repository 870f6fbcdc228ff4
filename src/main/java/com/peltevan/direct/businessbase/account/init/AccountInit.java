/*
 * Sets up the account SDK: it maps the app's environment setting to an SDK environment, attaches
 * two agreements for users to see, hides registration, third-party login and account switching,
 * then calls the builder's init(). init() is the only public entry point and hands off to
 * setupAccountSdk(). Login, registration, verification and account-change events all pass their
 * flow callback to one shared UnitAccountHelper through completeLogin. Logout, password-change and
 * bridge events are only logged.
 */
package com.peltevan.direct.businessbase.account.init;

import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.AppSettings;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.export.callback.AccountEventListener;
import com.jalnelix.android.lib.wdaccount.export.callback.H5LogoutCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.LoginFlowCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.LogoutCallback;

import java.util.ArrayList;

public class AccountInit {
    /**
     * Static so the anonymous callbacks built in setupAccountSdk can log through it without an
     * AccountInit instance.
     */
    private static Logger logger = LoggerFactory.getLogger("AccountInit");

    public AccountInit() {
    }

    public static void init() {
        setupAccountSdk();
    }


    private static void setupAccountSdk() {
        // One helper per setup, captured by every account event callback below, so all login paths
        // report to the same object; it is final so the anonymous classes may capture it.
        final UnitAccountHelper helper = new UnitAccountHelper();
        // Exact string match: "daily_env" gives DAILY, "pre_env" gives PRE, and any other value,
        // including a misspelling or different case, falls through to ONLINE. A null from getEnv()
        // would throw here.
        ACEnv acsdkEnv = AppSettings.getEnv().equals("daily_env") ? ACEnv.DAILY : (AppSettings.getEnv().equals("pre_env") ? ACEnv.PRE : ACEnv.ONLINE);

        //集成账号，显示店长服务协议
        ArrayList<ACAgreement> agreements = new ArrayList<ACAgreement>();
        // Each agreement pairs a display name with the page it opens; the list keeps insertion
        // order, so this one comes first.
        ACAgreement agreement1 = new ACAgreement();
        agreement1.setName("小铺店长服务协议及隐私声明");
        agreement1.setUrl("https://static.example/gaia/27453/402d7fe5.html");
        agreements.add(agreement1);
        ACAgreement agreement2 = new ACAgreement();
        agreement2.setName("小铺禁售商品管理规范");
        agreement2.setUrl("https://static.example/gaia/26108/fb3265d1.html");
        agreements.add(agreement2);

        // Every setter returns the builder so the whole configuration chains into the single
        // init() call at the end.
        WDAccountSdk.builder().context(WDLiveApp.WDLiveAppContext).
                env(acsdkEnv).
                debug(false).
                showRegister(false).
                showThirdPartyLogin(false).
                h5LogoutCallback(new H5LogoutCallback() {
                    @Override
                    public void onH5Logout() {
                    }
                }).
                logoutCallback(new LogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        logger.info("onLogoutSuccess");
                    }

                    @Override
                    public void onLogoutFailed() {
                        logger.info("onLogoutFailed");
                    }
                }).
                accountEventListener(new AccountEventListener() {
                    @Override
                    public void onLoginSuccess(LoginFlowCallback ancb) {
                        //普通登录成功
                        helper.completeLogin(ancb, false);
                    }

                    // The only callback that passes true to completeLogin, which marks the session
                    // as coming from a new registration; all other login paths pass false.
                    @Override
                    public void onRegisterSuccess(LoginFlowCallback ancb) {
                        //注册成功
                        helper.completeLogin(ancb, true);
                    }

                    @Override
                    public void onAccountVerified(LoginFlowCallback ancb) {
                        //保存登录信息
                        helper.completeLogin(ancb, false);
                    }

                    @Override
                    public void onModifyPwdSuccess(LoginFlowCallback ancb) {
                        logger.info("onModifyPwdSuccess");
                    }

                    // A switch to another account is finished the same way as an ordinary login,
                    // with the flag false.
                    @Override
                    public void onAccountChanged(LoginFlowCallback ancb) {
                        //保存登录信息
                        helper.completeLogin(ancb, false);
                    }

                    @Override
                    public void onJSBridgeHandling(LoginFlowCallback ancb, String action, String domain, Bundle params) {
                        logger.info("onJSBridgeHandling");
                    }

                    @Override
                    public void onShowSupplierInfo(LoginFlowCallback ancb) {
                    }
                }).
                h5LogoutCallback(new H5LogoutCallback() {
                    @Override
                    public void onH5Logout() {
                        logger.info("onH5Logout");
                    }
                }).
                showSwitchAccount(false).
                agreements(agreements).
                init();
    }
}
