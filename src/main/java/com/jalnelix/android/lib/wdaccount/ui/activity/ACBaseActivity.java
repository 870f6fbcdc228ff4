/*
 * Shared base for account screens. It owns a loading dialog and a local-broadcast receiver that
 * finishes the page on the exit-all action, and it runs the Wx login, SMS and voice code, and
 * risk-error flows that subclasses call into. Wx login goes sendWxLoginRequest, then
 * onWxAuthSuccess, then doWxLogin; a risk redirect counts as success and ends in loginSuccess.
 * loginSuccess broadcasts exit-all plus login-success, sets a result when the router asks for one,
 * and clears router data. Errors pass through isRiskyError, which may show server-control or
 * blocked-account UI, and then through processErrorInner, which opens the bind or phone-input page
 * or shows a toast.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.design.widget.dialog.LoadingDialog;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACServiceControlInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoginExceptionRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.BroadcastActions;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.ErrorMessages;
import com.jalnelix.android.lib.wdaccount.utils.VerificationCodeSender;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.io.Serializable;
import java.util.Map;

/**
 * Implements WxAuthListener and ACRequestInterface itself, so a subclass can pass this activity as
 * a request callback and have its loading dialog dismissed on both success and failure.
 */
public abstract class ACBaseActivity extends ACBaseCompatActivity implements
        WxAuthHelper.WxAuthListener,
        ACRequestInterface {
    /**
     * Created in onCreate and used by every show and dismiss call, so none of those may run before
     * onCreate.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Static and reassigned by each onCreate; LocalBroadcastManager.getInstance returns one
     * process-wide instance, so every page registers on and broadcasts through the same manager.
     */
    protected static LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingDialog = new LoadingDialog(this);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Each page listens for the exit-all action; loginSuccess broadcasts it so all open
        // account pages, the sender included, finish together.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.buildExitAllPagesAction(this));
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mLocalBroadcastManager.registerReceiver(mBaseReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Drops a visible loading dialog when the page leaves the foreground; dismissLoading does
        // nothing while finishing, which is why onDestroy handles that case separately.
        if (mLoadingDialog.isShowing()) {
            dismissLoading();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; otherwise the shared manager would keep holding
        // the receiver and, through it, this activity.
        mLocalBroadcastManager.unregisterReceiver(mBaseReceiver);

        // Dismisses directly instead of through dismissLoading, whose isFinishing and isDestroyed
        // guards would skip the call at this point and leave the dialog attached.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every menu key event, both down and up, so no options menu opens; all other
        // keys take the normal route.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onWxAuthSuccess(String code) {
        // An empty auth code is ignored, so no login request is sent.
        if (!TextUtils.isEmpty(code)) {
            doWxLogin(code);
        }
    }

    @Override
    public void onWxAuthFail(ACException e) {
        int code = e.getCode();
        // Only this one error code shows a toast; any other code is dropped silently here.
        if (code == -2000000) {
            ToastUtils.showToastResId(this, AppResources.StringIds.wxAuthFailed);
        }
    }

    @Override
    public void onRequestFail(ACException e) {
        dismissLoading();
    }

    @Override
    public void onRequestSuccess() {
        dismissLoading();
    }

    /**
     * Loading is shown before the Wx app is launched; the outcome comes back through
     * onWxAuthSuccess or onWxAuthFail.
     */
    protected void sendWxLoginRequest() {
        showLoading();
        WxAuthHelper.startWxLogin();
    }

    protected void sendSMSCodeRequest(String code, String phone, int scene, ACRequestInterface callback) {
        // Each failing check has already shown its own toast; dismissLoading clears a spinner the
        // caller may have shown.
        if (!checkMediaVerifyValidate(code, phone)) {
            dismissLoading();
            return;
        }
        // Loading stays up until the callback responds; when this activity is the callback,
        // onRequestSuccess or onRequestFail dismisses it.
        showLoading();
        VerificationCodeSender.Builder.newBuilder()
                .setContext(this)
                .setCode(code)
                .setPhone(phone)
                .setScene(scene)
                .setCallback(callback)
                .build()
                .sendSmsWithCaptcha();
    }

    /**
     * Country code is checked before the phone, so an unknown code reports only that problem; true
     * only when both checks pass.
     */
    private boolean checkMediaVerifyValidate(String code, String phone) {
        if (!checkCountryCode(code)) {
            return false;
        }
        if (!checkPhoneNumber(code, phone)) {
            return false;
        }

        return true;
    }

    protected void showVoiceMsgDialog(String code, String phone, int scene, ACRequestInterface callback) {
        // Tracks which flow could not receive its SMS code; scenes outside 10 to 14 skip tracking
        // but still get the dialog.
        switch (scene) {
            case 14:
                //修改密码收不到验证码
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-cannotReceive");
                break;
            case 12:
                //短信登录时收不到验证码
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-cannotReceive");
                break;
            case 13:
                //找回密码收不到验证码
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode");
                break;
            case 10:
                //注册收不到验证码
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-cannotReceive");
                break;
            case 11:
                //绑定微信收不到验证码
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-cannotReceive");
                break;
            default:break;
        }
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this).
                setMessage(AppResources.StringIds.voiceCodeMessage).
                setTitle(getString(AppResources.StringIds.voiceCodeTitle)).
                setPositiveButton(getString(AppResources.StringIds.receiveButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Inputs are checked again on confirm, so a voice code is requested only
                        // for a valid number.
                        if (!checkMediaVerifyValidate(code, phone)) {
                            return;
                        }
                        switch (scene) {
                            case 14:
                                //修改密码语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-cannotReceive-VoiceCode-receive");
                                break;
                            case 12:
                                //短信登录时语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-cannotReceive-VoiceCode-receive");
                                break;
                            case 13:
                                //找回密码语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-receive");
                                break;
                            case 10:
                                //注册语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-receive");
                                break;
                            case 11:
                                //微信绑定语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-cannotReceive-VoiceCode-receive");
                                break;
                            default:break;
                        }
                        // Same sender setup as the SMS path, but sendVoiceWithCaptcha requests a
                        // spoken code.
                        showLoading();
                        VerificationCodeSender.Builder.newBuilder()
                                .setContext(ACBaseActivity.this)
                                .setCode(code)
                                .setPhone(phone)
                                .setScene(scene)
                                .setCallback(callback)
                                .build()
                                .sendVoiceWithCaptcha();
                    }
                }).setNegativeButton(getString(AppResources.StringIds.cancelButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (scene) {
                            case 14:
                                //修改密码取消语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-cannotReceive-VoiceCode-cancel");
                                break;
                            case 12:
                                //短信登录时取消语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-cannotReceive-VoiceCode-cancel");
                                break;
                            case 13:
                                //找回密码取消语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-cancel");
                                break;
                            case 10:
                                //注册取消语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-cannotReceive-VoiceCode-cancel");
                                break;
                            case 11:
                                //微信绑定取消语音验证
                                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-cannotReceive-VoiceCode-cancel");
                            default:break;
                        }
                    }
                }).create();
        // Not cancelable, so back presses and outside touches do not close it.
        dialog.setCancelable(false);
        // A finishing activity's window can no longer host a dialog, so showing is skipped then.
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Exit-all comes first so every open account page, this one included, finishes; the
     * login-success broadcast then tells listeners the flow is done.
     */
    public void loginSuccess() {
        loginSuccess(new String[] {BroadcastActions.buildExitAllPagesAction(this), BroadcastActions.buildLoginSuccessAction()});
    }

    /**
     * Each action gets its own intent with CATEGORY_DEFAULT, and only the login-success intent
     * carries extras. LocalBroadcastManager queues broadcasts and delivers them later on the main
     * thread, so the setResult below still runs before the exit-all receiver calls finish.
     */
    protected void loginSuccess(String[] actions) {
        for (String action : actions) {
            Intent intent = new Intent();
            intent.setAction(action);
            if (BroadcastActions.buildLoginSuccessAction().equals(action)) {
                // The redirect URL is attached only when non-empty.
                if (!TextUtils.isEmpty(ACUriUtils.getRedirectUrl())) {
                    intent.putExtra("acLoginRedirectUrl", ACUriUtils.getRedirectUrl());
                }
                // A Serializable route param rides on the intent; a JsHandler param cannot, so its
                // JS side is answered directly with sendJson(null). A param of any other type is
                // neither sent nor answered.
                if (ACRouter.INSTANCE.getParam() != null) {
                    if (ACRouter.INSTANCE.getParam() instanceof Serializable) {
                        intent.putExtra("acRouteParamKey", (Serializable) ACRouter.INSTANCE.getParam());
                    } else if (ACRouter.INSTANCE.getParam() instanceof JsHandler) {
                        JsHandler paramHandler = (JsHandler) ACRouter.INSTANCE.getParam();
                        if(null != paramHandler){
                            paramHandler.sendJson(null);
                        }
                    }
                }
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        // The result intent carries the param only when it is Serializable; a param of another
        // type is left out of the result.
        if (ACRouter.INSTANCE.needResult()){
            Intent intent = new Intent();
            if (ACRouter.INSTANCE.getParam() instanceof Serializable) {
                intent.putExtra("acRouteParamKey", (Serializable)
                        ACRouter.INSTANCE.getParam());
            }
            setResult(RESULT_OK, intent);
        }

        // Runs after both uses of getParam above, so the next flow sees neither this login's param
        // nor its result request.
        ACRouter.INSTANCE.clearData();
    }

    /**
     * Finishes this page on the exit-all action; any other action is ignored.
     */
    private BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.buildExitAllPagesAction(ACBaseActivity.this).equals(action)) {
                finish();
            }
        }

    };

    /**
     * Leaves a finishing activity alone, and a destroyed one on API 17 and up, where isDestroyed
     * exists.
     */
    public void dismissLoading() {
        if (isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    /**
     * Skips a finishing or destroyed activity, since its window can no longer host the dialog;
     * each call resets the message, so the reused dialog shows the latest text.
     */
    public void showLoading(String msg) {
        if (isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.show();
    }

    /**
     * Resolves the message with this activity as context; the overload below passes a fallback
     * text instead.
     */
    protected String getErrorDesc(ACException exception) {
        return ErrorMessages.getErrorMessage(this, exception);
    }

    protected String getErrorDesc(ACException exception, String defaultDesc) {
        return ErrorMessages.getErrorMessage(exception, defaultDesc);
    }

    /**
     * Server-control errors are codes strictly between 30000 and 40000: 30001 and 39999 count,
     * 30000 and 40000 do not, and null never does.
     */
    protected boolean isServerControl(ACException e) {
        if (e == null) {
            return false;
        }
        if (e.getCode() > 30000 && e.getCode() < 40000) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and the first match wins; the first two also show UI, and the -1000000
     * case returns true without any UI here. Example: code 35000 is not 420064, falls in the
     * control range, shows server control and returns true.
     */
    public boolean isRiskyError(ACException e) {
        if (e == null) {
            return false;
        }

        if (e.getCode() == 420064) {
            showCannotLoginDialog(e);
            return true;
        }

        if (isServerControl(e)) {
            showServerControl(e, "");
            return true;
        }

        if (e.getCode() == -1000000 && "ACRiskControl".equals(e.getMessage())) {
            return true;
        }

        return false;
    }

    /**
     * Parses the exception message as ACServiceControlInfo JSON; a parse failure leaves the
     * default-built info in place. showType 1 shows a toast, 3 opens the url in ACWebViewActivity
     * with the given login type, and any other value shows a two-button dialog.
     */
    private void showServerControl(final ACException e, String type) {
        ACServiceControlInfo controlInfo = new ACServiceControlInfo();
        try {
            controlInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(e.getMessage(), ACServiceControlInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (controlInfo.showType == 1) {
            ToastUtils.showToast(this, controlInfo.message);
        } else if (controlInfo.showType == 3) {
            Intent intent = new Intent(this, ACWebViewActivity.class);
            intent.putExtra("url", controlInfo.url);
            intent.putExtra("loginType", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            String message = getString(AppResources.StringIds.defaultTitle);
            String cancel = getString(AppResources.StringIds.cancelButton);
            String ensure = getString(AppResources.StringIds.confirmButton);
            // A one-slot array lets the click listener read a url chosen after this line, since
            // captured locals must be effectively final. It starts as the raw message and takes
            // controlInfo.url when that is non-empty.
            final String[] urls = {e.getMessage()};

            // Each dialog text falls back to its resource string when the server value is empty.
            if (!TextUtils.isEmpty(controlInfo.message)) {
                message = controlInfo.message;
            }
            if (!TextUtils.isEmpty(controlInfo.cancel)) {
                cancel = controlInfo.cancel;
            }
            if (!TextUtils.isEmpty(controlInfo.ensure)) {
                ensure = controlInfo.ensure;
            }
            if (!TextUtils.isEmpty(controlInfo.url)) {
                urls[0] = controlInfo.url;
            }

            Dialog cannotLoginDialog = new SimpleDialog.SimpleDialogBuilder(this).
                    setTitle(message).
                    setPositiveButton(ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                            intent.putExtra("url", urls[0]);
                            startActivity(intent);
                        }
                    }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            cannotLoginDialog.setCancelable(false);
            if(!isFinishing()) {
                cannotLoginDialog.show();
            }
        }
    }

    /**
     * The title is the exception description, or the default title when that is empty.
     */
    private void showCannotLoginDialog(final ACException e) {
        // 该帐号被禁止登陆
        String title = getString(AppResources.StringIds.defaultTitle);
        if (!TextUtils.isEmpty(e.getDescription())) {
            title = e.getDescription();
        }
        Dialog cannotLoginDialog = new SimpleDialog.SimpleDialogBuilder(this).
                setTitle(title).
                setPositiveButton(AppResources.StringIds.verifyPhoneButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Picks the verification page by environment: env 1 and env 2 each
                            // have their own page, and any other value gets the third. A failure
                            // while reading env or starting the page is only logged.
                            int env = ThorManager.getInstance().getEnv();
                            String url = "";
                            if (env == 1) {
                                url = "http://daily.login.example/login/check_center.html#/checkTelePhone";
                            } else if(env == 2) {
                                url = "http://pre.login.example/login/check_center.html#/checkTelePhone";
                            } else {
                                url = "https://sso.login.example/login/check_center.html#/checkTelePhone";
                            }
                            Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getString(AppResources.StringIds.confirmButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button opens the exception message itself as the page url.
                        Intent intent = new Intent(ACBaseActivity.this, ACWebViewActivity.class);
                        intent.putExtra("url", e.getMessage());
                        startActivity(intent);
                    }
                }).create();
        cannotLoginDialog.setCancelable(false);
        if(!isFinishing()) {
            cannotLoginDialog.show();
        }
    }

    /*
     * 检查手机号是否合法
     */
    protected boolean checkPhoneNumber(String code, String phone) {
        // An empty country code is rejected first with its own toast.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastResId(this, AppResources.StringIds.countryCodeRequired);
            return false;
        }

        // An empty phone always fails; for code 86 the phone must also be 11 characters starting
        // with 1. Example: 86 with 12345678901 passes, 86 with 22345678901 or 1234567 fails, 44
        // with 1234567 passes.
        if (TextUtils.isEmpty(phone) || (code.equals("86") && (phone.length() != 11 || !phone.substring(0, 1).equals("1")))) {
            ToastUtils.showToastResId(this, AppResources.StringIds.invalidPhoneNumber);
            return false;
        }

        return true;
    }

    /**
     * Delegates to CountryCodes.isKnownCode and shows a toast when the code is unknown.
     */
    protected boolean checkCountryCode(String code) {
        if (!CountryCodes.isKnownCode(code)) {
            ToastUtils.showToast(this, "国家代码无效");
            return false;
        }

        return true;
    }

    /**
     * Sends the Wx auth code to the server. A risk redirect is handled as a successful login; a
     * risk error is tracked, passed to the base handler and routed by processErrorInner.
     */
    private void doWxLogin(String code) {
        showLoading();

        ACWxLoginRequest request = new ACWxLoginRequest();
        request.vCode = code;
        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String riskForm) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("login", "loginSuccess", "", "wx");
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLoginSuccess");
                // When the redirect carries server-control info shown as anything but a toast, the
                // flow stops here with that UI in front; otherwise the SDK's onAccountStart hook
                // decides when to finish login.
                if (postSuccessDelay(riskForm, "wx")) {
                    dismissLoading();
                    return;
                }
                // The task runs only when the host's page event callback invokes it; only then is
                // loading dismissed, the Wx listener cleared and loginSuccess broadcast.
                WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                    @Override
                    public void execute() {
                        dismissLoading();
                        WxAuthHelper.clearListener();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void handleRiskError(ACException error) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("login", "loginFailed", String.valueOf(error.getMessage()), "wx");
                super.handleRiskError(error);
                dismissLoading();
                processErrorInner(error);
            }
        });
    }

    /**
     * Returns true when riskForm has a serverControlInfo entry whose showType is not 1, meaning a
     * dialog or web page now stands in front of the success flow. The entry is re-serialized and
     * parsed as ACServiceControlInfo, then wrapped as JSON in a code 0 exception so
     * showServerControl can parse it again. Example: showType 1 shows a toast and returns false,
     * so login continues; showType 3 opens the page and returns true. No entry, or a parse error,
     * returns false.
     */
    public boolean postSuccessDelay(String riskForm, String type){
        try {
            Map<String, Object> stringObjectMap = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(riskForm, Map.class);
            if(stringObjectMap != null && stringObjectMap.containsKey("serverControlInfo")){
                ACServiceControlInfo controlInfo = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(
                        ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(stringObjectMap.get("serverControlInfo")),
                        ACServiceControlInfo.class);
                ACException exception = new ACException(0, ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(controlInfo));
                showServerControl(exception, type);
                return controlInfo != null ? controlInfo.showType != 1 : false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the login-exception request with the caller's handler; no loading dialog is shown here.
     */
    protected void requestLoginException(RiskControlHandler riskHandler){
        ACLoginExceptionRequest request = new ACLoginExceptionRequest();
        ACThorClient.INSTANCE.execute(request, riskHandler);
    }

    /**
     * Runs after isRiskyError may have shown its UI; the session is the exception message, handed
     * to the bind page.
     */
    private void processErrorInner(ACException error) {
        int errorCode = error.getCode();
        String session = error.getMessage();
        if (isRiskyError(error)) {
            // Having passed isRiskyError without being 420064 or a server-control code, the error
            // must be the -1000000 risk-control case, the only one tracked here.
            if (error.getCode() != 420064 && !isServerControl(error)) {
                //已绑定手机风控验证
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-AlreadybindPhone-risk-Verification");
            }
        } else {
            // 420017 opens the bind-phone page with the session and 44020 opens phone input, both
            // after clearing the Wx listener; any other code shows the resolved error message as a
            // toast.
            if (errorCode == 420017) {
                //跳转到绑定手机页面
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhonePage");
                WxAuthHelper.clearListener();
                Intent intent = new Intent(this, ACWxBindActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("session", session);
                this.startActivity(intent);
            } else if (errorCode == 44020) {
                WxAuthHelper.clearListener();
                Intent intent = new Intent(this, ACPhoneInputActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
            } else {
                if (errorCode == 91130) {
                    //已绑定手机失败弹框
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-AlreadybindPhone-risk-ForbidLoginToast");
                } else {
                    // Positive codes count as service errors, zero or negative ones as network
                    // problems.
                    String typeValue = errorCode > 0 ? "serviceException" : "networkProblem";
                    //其他失败弹框
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-CannotLoginToast", typeValue);
                }
                ToastUtils.showToast(this, getErrorDesc(error));
            }
        }
    }
}
