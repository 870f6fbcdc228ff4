/*
 * Builds the account SDK once through init. It maps the configured environment string to an SDK
 * environment and supplies two agreement entries. Debug, logging, tracking and native mode are
 * turned off. The SDK's service events are sent to UnitAccountHelper.handleLogin, which stores
 * account data and routes pages.
 */
package com.peltevan.direct.businessbase.account.init;

import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.export.callback.ActionCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.CompleteCallback;
import com.jalnelix.android.lib.wdaccount.export.callback.ServiceEventListener;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;

import java.util.ArrayList;

public class AccountInitializer {


    private static Logger log = LoggerFactory.getLogger("AccountInit");

    /**
     * The only public entry; each call builds the SDK again with the same settings.
     */
    public static void init() {
        setupAccountSdk();
    }

    private static void setupAccountSdk() {
        // The instance is used only to reach static UnitAccountHelper methods from the listener.
        final UnitAccountHelper helper = new UnitAccountHelper();
        String config = AppConfig.getEnv();
        ACEnv env;
        // Only "daily_env" and "pre_env" select test environments; any other value, unknown ones
        // included, gives ONLINE. A null from AppConfig.getEnv() would throw on equals.
        if (config.equals("daily_env")) {
            env = ACEnv.DAILY;
        }else if (config.equals("pre_env")) {
            env = ACEnv.PRE;
        }else env = ACEnv.ONLINE;
        // Each agreement gets its own ACAgreement object, added to the list in display order
        // before setAgreements.
        ArrayList<ACAgreement> agreements = new ArrayList<>();
        ACAgreement acAgreement = new ACAgreement();
        acAgreement.setName("小铺店长服务协议及隐私声明");
        acAgreement.setUrl("https://pub.shop.example/gaia/27453/402d7fe5.html");
        agreements.add(acAgreement);
        acAgreement = new ACAgreement();
        acAgreement.setName("小铺禁售商品管理规范");
        acAgreement.setUrl("https://pub.shop.example/gaia/26108/fb3265d1.html");
        agreements.add(acAgreement);
        // Fixed at false here, so SDK debug mode and logging stay off whatever the environment.
        boolean isDebug = false;
        boolean openLog = false;
        WDAccountSdk.newBuilder().
                setContext(WDLiveApp.WDLiveAppContext).
                setEnv(env).
                setDebug(isDebug).
                setLogEnabled(openLog).
                setTrackEnabled(false).
                setH5LogoutCallback(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
                }).
                setActionCallback(new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        log.info("onLogoutSuccess");
                    }

                    @Override
                    public void onFailure() {
                        log.info("onLogoutFailed");
                    }
                }).
                setServiceEventListener(new ServiceEventListener() {


                    @Override
                    public void onAccountStart(Task task) {
                        helper.handleLogin(task, false);
                    }

                    @Override
                    public void onAccountSuccess(Task task) {
                        helper.handleLogin(task, true);
                    }

                    @Override
                    public void onAccountDone(Task task) {

                    }

                    @Override
                    public void onAccountFail(Task task) {
                        helper.handleLogin(task, false);
                    }

                    @Override
                    public void onAccountCancel(Task task) {
                        log.info("onModifyPwdSuccess");
                    }

                    @Override
                    public void onAccountTimeout(Task task) {
                        helper.handleLogin(task, false);
                    }

                    @Override
                    public void onServiceMessage(Task task, String json, String info, Bundle bundle) {
                        log.info("onJSBridgeHandling");

                    }
                }).

                setH5LogoutCallback(
                        new CompleteCallback() {
                            @Override
                            public void onComplete() {
                                log.info("onH5Logout");

                            }
                        }).

                setNativeEnabled(false).
                setAgreements(agreements).
                build();
    }

}
