/*
 * Runs one-click registration through the JVerification SDK and falls back to the regular
 * ACRegisterActivity. loginAuth first checks two config switches. If either is off, it opens the
 * fallback page at once. Otherwise it builds the SDK auth page (nav styling, a link to SMS
 * registration, up to two agreements, a hint toast) and starts authentication. A result of 6000
 * sends the token to the server in an ACOneClickRequest, and the server's handler either completes
 * login or sends certain failures to the fallback page. When the context is an ACBaseActivity, its
 * loading indicator is shown before each asynchronous step and dismissed in the branches that end
 * one.
 */
package com.jalnelix.android.lib.wdaccount.jverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.fenvolin.lib.design.utils.DisplayUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACAgreement;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACOneClickRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACRegisterActivity;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.ErrorMessages;

import java.io.Serializable;
import java.util.List;

public enum JVerifyManager {

    /**
     * Single enum constant used as a stateless shared instance; all callbacks capture their
     * arguments, so no fields are kept between calls.
     */
    INSTANCE;

    /**
     * param reaches only the fallback page, as an extra, and only if it is Serializable; a
     * requestCode of -1 starts that page without expecting a result.
     */
    public void loginAuth(final Context context, final Object param, final int requestCode) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "login-register");
        if (context != null && context instanceof ACBaseActivity) {
            ((ACBaseActivity)context).showLoading();
        }
        boolean verifyEnabled = ACCoreConfig.getInstance().isVerifyEnabled();
        boolean oneClickEnabled = ACCoreConfig.getInstance().isOneClickEnabled();
        /* 任一开关未开启时直接进入原始页面 */
        if (!verifyEnabled || !oneClickEnabled) {
            // The "-1" value marks the switch-off case, keeping it apart from the SDK result codes
            // tracked in the failure branch below.
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin", "init failed", "-1");
            gotoOriginPage(context, param, requestCode);
            if (context != null && context instanceof ACBaseActivity) {
                ((ACBaseActivity)context).dismissLoading();
            }
        } else {

            // Custom link drawn on the SDK auth page that lets the user leave one-click login for
            // SMS-code registration.
            TextView textView = new TextView(context);
            textView.setText("短信验证码注册");
            textView.setTextColor(0xff737373);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Pushed 290dp down from the top of the parent; revisit this margin when changing the
            // logo, number field, slogan or button offsets set on the builder.
            textViewLayoutParams.setMargins(0, DisplayUtils.dpToPx(context, 290), 0, 0);
            textView.setLayoutParams(textViewLayoutParams);

            List<ACAgreement> agreements = WDAccountSdk.getInstance().getAgreements();

            boolean knownApp = ACUtil.isKnownApp();
            // One ARGB colour and one button selector per app variant; the same colour styles both
            // the auth page nav bar and the privacy page nav bar.
            int color = knownApp ? 0xffc60a1e : 0xfffe5a4c;
            String logBtnImgPath = knownApp ? "ac_red_btn_selector":"ac_wdb_red_btn_selector";
            JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder()
                    .setNavColor(color)
                    .setNavText("注册")
                    .setNavTextColor(Color.WHITE)
                    .setNavReturnImgPath("abc_ic_ab_back_material")
                    .setLogoImgPath("ac_ic_register_logo")
                    .setLogoHeight(45)
                    .setLogoWidth(80)
                    .setLogoOffsetY(DisplayUtils.dpToPx(context,30))
                    .setNumFieldOffsetY(DisplayUtils.dpToPx(context,50))
                    .setSloganOffsetY(DisplayUtils.dpToPx(context,70))
                    .setLogBtnOffsetY(DisplayUtils.dpToPx(context,80))
                    .setNumberColor(0xff222222)
                    .setLogBtnText("一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(logBtnImgPath)
                    .setCheckedImgPath("ac_ic_register_checked_agreement")
                    .setUncheckedImgPath("ac_ic_register_unchecked_agreement")
                    .setPrivacyCheckboxHidden(false)
                    .setPrivacyState(false)
                    .setPrivacyTextSize(13)
                    .setPrivacyCheckboxSize(13)
                    .setPrivacyNavColor(color)
                    .enableHintToast(true,getJverifyToast())
                    .addCustomView(textView,true,new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            //统计一键登录点击短息注册
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin","normal register");
                            // Uses the context the SDK passes to the click, which shadows the
                            // caller's context, with the caller's param and requestCode.
                            JVerifyManager.this.gotoOriginPage(context, param, requestCode);
                        }
                    });
            // Only the first two agreements are shown and later ones are ignored; null entries are
            // skipped, and the link colours are set only when the first entry is non-null.
            if (agreements != null && agreements.size() > 0) {
                ACAgreement agreement = agreements.get(0);
                if (agreement != null) {
                    builder.setAppPrivacyOne(agreement.getName(), agreement.getUrl());
                    builder.setAppPrivacyColor(0xff8c8c8c,0xff4384d8);//协议文字颜色
                }
                if (agreements.size() > 1) {
                    agreement =  agreements.get(1);
                    if (agreement != null) {
                        builder.setAppPrivacyTwo(agreement.getName(), agreement.getUrl());
                    }
                }
            }

            // The UI config must be registered before loginAuth so the auth page opened by that
            // call uses it.
            JVerificationInterface.setCustomUIWithConfig(builder.build());
            JVerificationInterface.loginAuth(context,new VerifyListener(){
                @Override
                public void onResult(int code, String token, String operator) {
                    // 6000 is the SDK success code, and token is only used in this branch. 6002
                    // only dismisses the loading indicator, so no fallback page opens.
                    if (code == 6000) { // 一键登录成功
                        //统计初始化预取号成功
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin","init success");
                        //一键登录
                        ACOneClickRequest request = new ACOneClickRequest();
                        request.loginToken = token;
                        // Loading is shown again because the server request that follows is a new
                        // asynchronous step after the SDK result.
                        if (context != null && context instanceof ACBaseActivity) {
                            ((ACBaseActivity) context).showLoading();
                        }
                        // The server exchanges the SDK token for a login; redirect and error
                        // outcomes are handled by the overrides below.
                        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
                            @Override
                            public void onRiskRedirect(String redirectUrl) {
                                // Nothing happens here unless the context is an ACBaseActivity,
                                // since both completion paths need that activity.
                                if(context != null && context instanceof ACBaseActivity) {
                                    ((ACBaseActivity) context).dismissLoading();
                                    // If postSuccessDelay returns true, the activity has taken
                                    // over the redirect, so the page-event callback and
                                    // loginSuccess are skipped.
                                    if(((ACBaseActivity) context).postSuccessDelay(redirectUrl, "oneclick")) {
                                        return;
                                    }
                                    // The host app's onAccountStart callback receives a Task;
                                    // login is finished and the click is tracked only when the
                                    // host runs execute().
                                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                                        @Override
                                        public void execute() {
                                            WDUT.trackClickEvent("onClickLoginRegister");
                                            ((ACBaseActivity)context).loginSuccess();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void handleRiskError(ACException de) {

                                // The error code is converted to text for tracking; for example
                                // code 500000 is logged as "500000".
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin","request failed", String.valueOf(de.getCode()));
                                // Base risk handling runs before the loading indicator is
                                // dismissed and the fallback or toast step is chosen.
                                super.handleRiskError(de);
                                if (context != null && context instanceof ACBaseActivity) {
                                    ((ACBaseActivity) context).dismissLoading();
                                }
                                // These two codes switch to the regular registration page instead
                                // of showing an error.
                                if (de != null
                                        && (de.getCode() == 420067  || de.getCode() == 500000)) {
                                    //这两个错误码直接跳入原始页面
                                    JVerifyManager.this.gotoOriginPage(context, param, requestCode);
                                } else if(context == null || !(context instanceof ACBaseActivity) || !((ACBaseActivity) context).isRiskyError(de)) {
                                    // The toast shows only if the context is not an ACBaseActivity
                                    // or its isRiskyError returns false for this exception.
                                    ToastUtils.showToast(context, ErrorMessages.getErrorMessage(context, de));
                                }
                            }
                        });

                    } else if (code == 6002) {
                        if (context != null && context instanceof ACBaseActivity) {
                            ((ACBaseActivity) context).dismissLoading();
                        }
                    } else { // 其他错误码，跳转到原始页面
                        // Any result other than 6000 and 6002 is tracked with its code and then
                        // opens the fallback page.
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("oneClickLogin","init failed", String.valueOf(code));
                        /** 其他方式登录 */
                        if (context != null) {
                            if (context instanceof ACBaseActivity) {
                                ((ACBaseActivity) context).dismissLoading();
                            }
                            JVerifyManager.this.gotoOriginPage(context, param, requestCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the hint toast handed to enableHintToast from the SDK's custom layout, using the
     * application-level context from ACUtil rather than the caller's context.
     */
    private Toast getJverifyToast() {
        Toast toast;

        try {
            // Any exception while inflating or filling the custom layout drops to the catch block,
            // so the caller always gets a toast.
            toast = new Toast(ACUtil.getContext());
            View toastView = LayoutInflater.from(ACUtil.getContext()).inflate(AppResources.LayoutIds.jverifyToastLayout, null);
            TextView textView = (TextView) toastView.findViewById(AppResources.WidgetIds.toastText);
            textView.setText("请先同意协议");
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            //出现异常直接使用系统toast
            e.printStackTrace();
            // Fallback is a plain system toast with the same text and duration but default
            // gravity.
            toast = Toast.makeText(ACUtil.getContext(), "请先同意协议", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    /**
     * Opens ACRegisterActivity, either as a plain start or for a result, depending on requestCode.
     */
    public void gotoOriginPage(Context context, Object param, int requestCode) {
        Intent intent = new Intent(context, ACRegisterActivity.class);
        // The instanceof test also rejects null, so non-Serializable params are silently dropped.
        if (param != null && param instanceof Serializable) {
            intent.putExtra("acRouteParamKey", (Serializable) param);
        }
        // A requestCode of -1 means no result is expected.
        if (requestCode == -1) {
            if (!(context instanceof Activity)) {
                // A non-Activity context needs NEW_TASK to start an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // CLEAR_TOP with SINGLE_TOP reuses an existing ACRegisterActivity in the task,
                // delivering the intent to it instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            context.startActivity(intent);
        } else {
            // startActivityForResult exists only on Activity; with another context and a
            // requestCode other than -1, no page is opened.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

}
