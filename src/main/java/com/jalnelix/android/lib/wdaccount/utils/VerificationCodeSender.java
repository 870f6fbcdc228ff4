/*
 * Sends SMS or voice verification-code requests through ACThorClient and handles the risk-control
 * verification that the server may require first. Each send method records the channel in codeType
 * and registers a RiskControlHandler. That handler passes errors to handleError, which opens a
 * picture-code dialog or a slide-verification dialog depending on the error code. When the user
 * completes the dialog, the answer is stored in shared fields and the request is sent again over
 * the channel held in codeType. The picture-code answer goes through the WithCaptcha methods and
 * the slide result through the plain send methods. Along the way, monitor events are logged for
 * each scene.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;

import com.fenvolin.lib.webcode.WebCodeVerifyDialog;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACSMSCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACVoiceCodeRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.jalnelix.android.lib.wdaccount.ui.view.PicVerifyCodeDialog;

import org.json.JSONObject;

public class VerificationCodeSender {
    private String code;
    private String phone;
    // 场景：10 注册，11 绑定手机，12 短信验证码登录，13/14 找回密码
    private int scene;
    private ACRequestInterface callback;
    /**
     * This may be any Context. Loading indicators and verification dialogs are used only when it
     * is an ACBaseActivity.
     */
    private Context context;
    // 1 短信，2 语音
    private int codeType;

    /**
     * These fields are filled from a passed slide-verification result and sent only by sendSmsCode
     * and sendVoiceCode. They stay null until that dialog succeeds.
     */
    private String slideAppId;
    private String slideTicket;
    private String slideRandStr;

    /**
     * These fields are filled when the picture-code dialog is submitted and sent only by
     * sendSmsWithCaptcha and sendVoiceWithCaptcha.
     */
    private String captchaSession;
    private String captchaAnswer;

    public VerificationCodeSender(Builder builder) {
        this.context = builder.context;
        this.code=builder.code;
        this.phone=builder.phone;
        this.scene=builder.scene;
        this.callback=builder.callback;

        // Without a context from the builder, the context from ACUtil is used instead.
        if (context == null) {
            context = ACUtil.getContext();
        }
    }

    /**
     * 设置语音验证码请求的场景
     */
    private void setScene(ACVoiceCodeRequest request){
        if(request==null)  return;

        // Scene 12 and any value other than 10, 11, 13 or 14 take the default. For example, scene
        // 12 or an unset scene of 0 is sent as APPRegister.
        switch (scene){
            case 10:
                request.scene = "APPRegister";
                break;
            case 11:
                request.scene = "APPBind";
                break;
            case 13:
            case 14:
                request.scene="APPRecoverPassWord";
                break;
            default:
                request.scene = "APPRegister";
                break;
        }
    }

    /**
     * 设置短信验证码请求的场景
     */
    private void setScene(ACSMSCodeRequest request){
        if(request==null) return;

        // This applies the same mapping as the voice overload to the SMS request type.
        switch (scene){
            case 10:
                request.scene = "APPRegister";
                break;
            case 11:
                request.scene = "APPBind";
                break;
            case 13:
            case 14:
                request.scene = "APPRecoverPassWord";
                break;
            default:
                request.scene = "APPRegister";
                break;
        }
    }

    /**
     * Carries only context, code, phone, scene and callback. Anything not set stays null or 0, and
     * the slide and captcha values can't be supplied here.
     */
    public static class Builder {
        private Context context;

        private String code;

        private String phone;

        private int scene;

        private ACRequestInterface callback;


        public VerificationCodeSender build() {
            return new VerificationCodeSender(this);
        }


        public static Builder newBuilder() {
            Builder builder=new Builder();
            return builder;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setCallback(ACRequestInterface callback) {
            this.callback = callback;
            return this;
        }
    }


    /**
     * 发短信验证码
     */
    public void sendSmsCode(){
        // codeType is read later by the dialog listeners, so a verification opened from this
        // request's error resends over SMS.
        codeType = 1;
        ACSMSCodeRequest smsCodeRequest = new ACSMSCodeRequest();
        smsCodeRequest.code = code;
        smsCodeRequest.phone = phone;
        // Only the slide values are attached; the captcha fields are left out. This is the resend
        // path after a passed slide verification.
        smsCodeRequest.slideImageAppId = slideAppId;
        smsCodeRequest.slideTicket = slideTicket;
        smsCodeRequest.slideRandStr = slideRandStr;

        setScene(smsCodeRequest);

        // Only register (10) and bind (11) get an action here. Other scenes leave the request's
        // action as it was.
        switch (scene){
            case 10:
                smsCodeRequest.action = "register";
                break;
            case 11:
                smsCodeRequest.action = "bind";
                break;
        }
        ACThorClient.INSTANCE.execute(smsCodeRequest,new RiskControlHandler() {
            @Override
            public void handleRiskError(ACException e) {
                // The base risk handling runs first, and then handleError decides whether a
                // verification dialog takes over.
                super.handleRiskError(e);

                // When a dialog was opened, loading is hidden and the callback hears nothing,
                // because the request is resent after verification. Any other error goes to
                // onRequestFail.
                if(handleError(e)){
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                }else {
                    if (callback != null) {
                        callback.onRequestFail(e);
                    }
                }
            }

            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (callback != null) {
                    // A risk redirect is reported to the callback as a successful send.
                    callback.onRequestSuccess();
                }
            }
        });

    }


    /**
     * 发语音验证码
     */
    public void sendVoiceCode(){
        // This follows the same flow as sendSmsCode over the voice channel; codeType 2 makes any
        // later dialog resend through the voice methods.
        codeType = 2;
        ACVoiceCodeRequest voiceCodeRequest=new ACVoiceCodeRequest();
        voiceCodeRequest.phone=phone;
        voiceCodeRequest.code=code;
        voiceCodeRequest.slideImageAppId = slideAppId;
        voiceCodeRequest.slideTicket = slideTicket;
        voiceCodeRequest.slideRandStr = slideRandStr;

        setScene(voiceCodeRequest);

        switch (scene){
            case 10:
                voiceCodeRequest.action = "register";
                break;
            case 11:
                voiceCodeRequest.action = "bind";
                break;
        }
        ACThorClient.INSTANCE.execute(voiceCodeRequest, new RiskControlHandler() {
            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);
                if(handleError(e)){
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                }else {
                    if (callback != null) {
                        callback.onRequestFail(e);
                    }
                }
            }

            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }
        });
    }


    /**
     * 发短信验证码，带图片验证码参数
     */
    public void sendSmsWithCaptcha(){
        // This resends after the picture-code dialog. It carries the captcha session and answer
        // but not the slide values.
        codeType = 1;
        ACSMSCodeRequest smsCodeRequest=new ACSMSCodeRequest();
        smsCodeRequest.code=code;
        smsCodeRequest.phone=phone;
        smsCodeRequest.captchaSession = captchaSession;
        smsCodeRequest.captchaAnswer = captchaAnswer;

        setScene(smsCodeRequest);

        switch (scene){
            case 10:
                smsCodeRequest.action = "register";
                break;
            case 11:
                smsCodeRequest.action = "bind";
                break;
        }

        ACThorClient.INSTANCE.execute(smsCodeRequest, new RiskControlHandler() {
            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);

                if(handleError(e)){
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                }else {
                    if (callback != null) {
                        callback.onRequestFail(e);
                    }
                }
            }

            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }
        });
    }

    /**
     * 发语音验证码，带图片验证码参数
     */
    public void sendVoiceWithCaptcha(){
        // This is the voice counterpart of sendSmsWithCaptcha; codeType 2 keeps any further
        // verification on the voice channel.
        codeType = 2;
        ACVoiceCodeRequest voiceCodeRequest=new ACVoiceCodeRequest();
        voiceCodeRequest.phone=phone;
        voiceCodeRequest.code=code;
        voiceCodeRequest.captchaSession=captchaSession;
        voiceCodeRequest.captchaAnswer = captchaAnswer;

        setScene(voiceCodeRequest);

        switch (scene){
            case 10:
                voiceCodeRequest.action = "register";
                break;
            case 11:
                voiceCodeRequest.action = "bind";
                break;
        }

        ACThorClient.INSTANCE.execute(voiceCodeRequest, new RiskControlHandler() {
            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);

                if(handleError(e)){
                    if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                        ((ACBaseActivity) context).dismissLoading();
                    }
                }else {
                    if (callback != null) {
                        callback.onRequestFail(e);
                    }
                }

            }

            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (callback != null) {
                    callback.onRequestSuccess();
                }
            }
        });
    }

    /**
     * 处理图片验证码和滑动验证码
     */
    private boolean handleError(ACException ex){
        // Returns true when the error was turned into a verification dialog, which tells the
        // caller not to report failure. Scene 14 and unlisted scenes open the dialog but log no
        // event.
        if (ex.getCode() == 430001) {
            switch (scene) {
                case 10: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode");
                    break;
                }
                case 11: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode");
                    break;
                }
                case 12:{
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode");
                    break;
                }
                case 13:{
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode");
                    break;
                }
            }
            showGraphicVerification(ex);
            return true;
        }

        // This code reopens the picture dialog and also shows a toast with the message
        // ErrorMessages gives for the error.
        if (ex.getCode() == 430002) {
            showGraphicVerification(ex);
            String toastMsg = ErrorMessages.getErrorMessage(context, ex);
            ToastUtils.showToast(context, toastMsg);
            switch (scene) {
                case 10: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode-CodeError");
                    break;
                }
                case 11: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-CodeError");
                    break;
                }
                case 12:{
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-CodeError");
                    break;
                }
                case 13: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode-CodeError");
                    break;
                }
            }
            return true;
        }

        // This code opens the slide dialog without a toast. The event is logged before the dialog
        // is shown.
        if (ex.getCode() == 430003) {
            switch (scene) {
                case 10: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SlideVerificationCode");
                    break;
                }
                case 11: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-SlideVerificationCode");
                    break;
                }
                case 12:{
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-SlideVerificationCode");
                    break;
                }
                case 13: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SlideVerificationCode");
                    break;
                }
            }
            showSlideVerification(ex);
            return true;
        }

        // This code reopens the slide dialog and also shows a toast with the message from
        // ErrorMessages.
        if (ex.getCode() == 430004) {
            showSlideVerification(ex);
            String toastMsg = ErrorMessages.getErrorMessage(context, ex);
            ToastUtils.showToast(context, toastMsg);

            switch (scene) {
                case 10: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SlideVerificationCode-CodeError");
                    break;
                }
                case 11: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-SlideVerificationCode-CodeError");
                    break;
                }
                case 12:{
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-SlideVerificationCode-CodeError");
                    break;
                }
                case 13: {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SlideVerificationCode-CodeError");
                    break;
                }
            }
            return true;
        }

        // Any other code is left to the caller, which passes it to onRequestFail.
        return false;
    }

    private void showSlideVerification(final ACException ex){
        if (ex != null && ex.getMessage() != null) {
            // The error's data is passed to the dialog as the session id through toString(); when
            // there is no data, the dialog gets null.
            Object obj = ex.getData();
            String sid = null;
            if (obj != null) {
                sid = obj.toString();
            }
            WebCodeVerifyDialog dialog = new WebCodeVerifyDialog(context, sid);
            dialog.setListener(new WebCodeVerifyDialog.CodeVerifyListener() {
                @Override
                public void onResult(JSONObject result) {
                    // A ret of 0 counts as passed. A missing ret reads as -1 and takes the other
                    // branch, which only logs an event and sends nothing.
                    if (result.optInt("ret", -1) == 0) {
                        switch (scene) {
                            case 10: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode-confirm");
                                break;
                            }
                            case 11: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-confirm");
                                break;
                            }
                            case 12:{
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-confirm");
                                break;
                            }
                            case 13: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode-confirm");
                                break;
                            }
                        }

                        // optString returns an empty string for a missing key, so after a passed
                        // check these fields are never null.
                        slideAppId = result.optString("appid");
                        slideTicket = result.optString("ticket");
                        slideRandStr = result.optString("randstr");

                        // Loading is shown again because handleRiskError hid it when the dialog
                        // opened.
                        if (context instanceof ACBaseActivity) {
                            ((ACBaseActivity) context).showLoading();
                        }
                        // Any codeType other than 1 resends by voice. The resend can raise another
                        // verification error and open a dialog again.
                        if (codeType == 1) {
                            sendSmsCode();
                        } else {
                            sendVoiceCode();
                        }
                    } else {
                        switch (scene) {
                            case 10: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode-cancel");
                                break;
                            }
                            case 11: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-cancel");
                                break;
                            }
                            case 12:{
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-cancel");
                                break;
                            }
                            case 13: {
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode-cancel");
                                break;
                            }
                        }
                    }
                }
            });
            // The dialog is marked non-cancelable and shown only while the context is an
            // ACBaseActivity that is not finishing.
            dialog.setCancelable(false);
            if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    private void showGraphicVerification(final ACException ex){
        if (ex != null && ex.getMessage() != null) {
            // The error's message, not its data, is used as the picture session id.
            PicVerifyCodeDialog dialog = new PicVerifyCodeDialog(context);
            dialog.setMessage(context.getString(AppResources.StringIds.pic_verify_code_message));
            dialog.setSessionId(ex.getMessage());
            dialog.setListener(new PicVerifyCodeDialog.PicVerifyCodeListener() {

                @Override
                public void onSubmit(String sessionId, String code) {

                    switch (scene) {
                        case 10: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode-confirm");
                            break;
                        }
                        case 11: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-confirm");
                            break;
                        }
                        case 12:{
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-confirm");
                            break;
                        }
                        case 13: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode-confirm");
                            break;
                        }
                    }

                    // The session and the typed answer are stored as a pair so that the captcha
                    // resend sends them together.
                    captchaSession = sessionId;
                    captchaAnswer = code;

                    if (context instanceof ACBaseActivity) {
                        ((ACBaseActivity) context).showLoading();
                    }
                    // As with the slide path, codeType 1 resends by SMS and any other value
                    // resends by voice.
                    if (codeType == 1) {
                        sendSmsWithCaptcha();
                    } else {
                        sendVoiceWithCaptcha();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling only logs an event; no request is resent and the callback is not
                    // called.
                    switch (scene) {
                        case 10: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-GraphicVerificationCode-cancel");
                            break;
                        }
                        case 11: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-GraphicVerificationCode-cancel");
                            break;
                        }
                        case 12:{
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-GraphicVerificationCode-cancel");
                            break;
                        }
                        case 13: {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-GraphicVerificationCode-cancel");
                            break;
                        }
                    }
                }
            });
            dialog.setCancelable(false);
            if (context != null && context instanceof ACBaseActivity && !((ACBaseActivity) context).isFinishing()) {
                dialog.show();
            }
        }
    }
}
