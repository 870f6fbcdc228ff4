/*
 * Shows a login chooser with three entries: password login, which opens ACLoginHomeActivity; quick
 * login, which shows loading, records a tracking event and hands off to JVerifyManager.loginAuth;
 * and the Weixin entry, which calls sendWxLoginRequest. All three entries share one vertical
 * padding computed from the screen's long side. The Weixin entry is made visible only when
 * WxAuthHelper reports it installed. Each resume notifies WxAuthHelper and resets mClickWx, and
 * the screen draws no app bar.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;

public class ACFXLoginActivity extends ACBaseActivity {

    private View mWeixinEntry;
    private boolean mClickWx = false;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activityFxLogin, container, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // vertical padding of the login entries, scaled to the screen height
        int marginH = (int) (0.016491754F * UiUtils.getScreenLongSide(getApplicationContext()) + 0.5F);

        View phonePasswordLogin = findViewById(AppResources.WidgetIds.passwordLoginEntry);
        phonePasswordLogin.setPadding(0, marginH, 0, marginH);
        phonePasswordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACFXLoginActivity.this, ACLoginHomeActivity.class);
                startActivity(intent);
            }
        });

        View phoneCodeLogin = findViewById(AppResources.WidgetIds.quickLoginEntry);
        phoneCodeLogin.setPadding(0, marginH, 0, marginH);
        phoneCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The click is recorded before loginAuth is called, so it is tracked whatever the
                // auth call does.
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "login-register-click");
                JVerifyManager.INSTANCE.loginAuth(ACFXLoginActivity.this, null, -1);

            }
        });

        mWeixinEntry = findViewById(AppResources.WidgetIds.weixinEntry);
        mWeixinEntry.setPadding(0, marginH, 0, marginH);
        mWeixinEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWxLoginRequest();
            }
        });
        // There is no else branch, so when Weixin is not installed the entry keeps whatever
        // visibility the layout gives it.
        if (WxAuthHelper.isWxInstalled()) {
            mWeixinEntry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back press is recorded before super, which may finish the activity.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "login-back");
        super.onBackPressed();
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WxAuthHelper.onActivityResume(this);
        // Reset to false on every resume, after WxAuthHelper has been notified.
        mClickWx = false;
        UiUtils.getLogger().debug("微信登录-onResume-mClickWx：" + mClickWx);
    }
}
