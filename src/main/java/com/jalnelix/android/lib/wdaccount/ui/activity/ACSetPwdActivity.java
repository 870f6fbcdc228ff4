/*
 * Runs the phone-verification step that finishes registration, password reset, or password change,
 * depending on the "setPassWordType" extra. On create it reads the intent extras, loads the
 * password rules, binds the views and requests an SMS code at once. Text watchers copy both inputs
 * into fields, and the Next button is enabled only while both are non-empty. Next checks the code
 * and then the password, and sends one of three requests. Their callbacks, and those of the SMS
 * and voice code requests, share processErrorInner for error tracking and messages. mVerifyType
 * records whether the last code went by SMS or voice, and the success events read it.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACModifyPwdRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACRegisterRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACConfigResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.ui.AppResources.DrawableIds;
import com.jalnelix.android.lib.wdaccount.ui.AppResources.LayoutIds;
import com.jalnelix.android.lib.wdaccount.ui.AppResources.StringIds;
import com.jalnelix.android.lib.wdaccount.ui.AppResources.WidgetIds;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @desc 密码设置界面
 */
public class ACSetPwdActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The views below are bound in initView, so they are null until onCreate has run it.
     */
    private EditText mSMSCodeEdit;
    private ImageView mSMSCodeClear;
    private TextView mCountDownText;
    private TextView mGetSMSCode;
    private TextView mReGetSMSCode;

    private EditText mPwdEdit;
    private ImageView mPwdClear;
    private ImageView mPwdVisible;

    private Button mNext;

    //1:修改密码2:重置密码 ,3:注册
    private String mSetPassWordType = "2";
    //密码规则
    private String pwdRE = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^A-z0-9]+$).{6,16}$";
    /**
     * These defaults only hold before initData runs: it overwrites all three from the intent, and
     * a missing extra becomes an empty string.
     */
    private String mZoneCode = "86";
    private String mPhoneNum = "";
    /**
     * Kept in step with the two input fields by passwordTextWatcher and mSMSCodeTextWatcher, and
     * read by the checks and request builders instead of the views.
     */
    private String mPassword = "";
    private String mSMSCode = "";

    /**
     * Set by loadPwdFormatInfo, either from the stored password config or from string resources.
     */
    private String pwdHint;
    private String pwdFormatError;

    //1:短信验证码 2:语音验证码
    private int mVerifyType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before loadPwdFormatInfo and initView, because initView picks the
        // title from mSetPassWordType and sets pwdHint as the hint. The first code request goes
        // out with isFirst = true, so no loading dialog is shown while the page opens.
        super.onCreate(savedInstanceState);
        CountryCodes.loadCountryCodes(this);
        initData();
        loadPwdFormatInfo();
        initView();
        getSMSCode(true, false);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the password field when a password is already typed, and otherwise to the
        // code field. Either way the cursor is moved to the end of the text.
        if (!TextUtils.isEmpty(mPassword)) {
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());
        } else {
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        }
        Map<String, String> attrs = new HashMap<>();
        // The page property "passwordStatus" is "0" for registration (type "3") and "1" for every
        // other type.
        attrs.put("passwordStatus", "3".equals(mSetPassWordType) ? "0" : "1");
        WDUT.appendPageProperty(this, attrs);
    }

    /**
     * Counts down 60 seconds in 1-second steps. The label shows whole seconds by integer division,
     * for example 42,700 ms left shows 42. When it ends, the countdown label is replaced by the
     * re-send button.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCountDownText.setText(getString(StringIds.countdown_format, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mCountDownText.setVisibility(View.GONE);
            mReGetSMSCode.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops later ticks from writing to the views of a destroyed
        // activity.
        super.onDestroy();
        mCountDownTimer.cancel();
    }

    private void initData() {
        // switch on a null String throws NullPointerException, and later code switches on
        // mSetPassWordType and calls equals on it. Each missing extra is therefore swapped for ""
        // and reported to the monitor.
        mZoneCode = getIntent().getStringExtra("zoneCode");
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        mSetPassWordType = getIntent().getStringExtra("setPassWordType");

        if (mZoneCode == null) {
            mZoneCode = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mZoneCode = null");
        }

        if (mPhoneNum == null) {
            mPhoneNum = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mPhoneNum = null");
        }

        if (mSetPassWordType == null) {
            mSetPassWordType = "";
            ACMonitorManager.INSTANCE.getMonitor().reportError("setPwd", "mSetPassWordType = null");
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.activity_set_pwd, parent, false);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view is routed here by id. The plain send button and the re-send button
        // both request a new code, but only a re-send records the retry event.
        int i = v.getId();
        if (i == WidgetIds.sms_code_clear) {
            mSMSCodeEdit.setText("");
        } else if (i == WidgetIds.get_sms_code) {
            getSMSCode(false, false);

        } else if (i == WidgetIds.reget_sms_code) {
            getSMSCode(false, true);

        } else if (i == WidgetIds.pwd_visible) {
            // The tag holds a Boolean that initView sets to false. The cast unboxes it, so the tag
            // has to be set before the first click. false means the text is masked now, so this
            // click shows it and sets the tag to true, and the next click reverses that.
            boolean pwdStatus = (boolean) mPwdVisible.getTag();
            if (!pwdStatus) {
                mPwdVisible.setTag(true);
                mPwdVisible.setImageResource(DrawableIds.pwd_visible);
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // After the transformation changes, the cursor is put back at the end of the text.
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            } else {
                mPwdVisible.setTag(false);
                mPwdVisible.setImageResource(DrawableIds.pwd_invisible);
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            }
        } else if (i == WidgetIds.pwd_clear) {
            mPwdEdit.setText("");
        } else if (i == WidgetIds.voice_verify) {
            voiceVerify();
        } else if (i == WidgetIds.next) {
            doNext();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The code field's Next action moves focus to the password field, and the password field's
        // Done action submits. Returning true consumes every editor action, including the ones not
        // handled here.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            //验证码输入框回车   密码输入框获得焦点
            mPwdEdit.requestFocus();
            mPwdEdit.setSelection(mPwdEdit.getText().length());

        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            //密码输入框回车
            doNext();
        }
        return true;
    }

    /**
     * 语音验证
     */
    private void voiceVerify() {
        // The password type maps to a business type in two steps: "3"→0→10, "2"→1→13, "1"→2→14.
        // Any other value, including "" from a missing extra, gives 15.
        int setPwdType;
        switch (mSetPassWordType) {
            case "3":
                setPwdType = 0;
                break;
            case "2":
                setPwdType = 1;
                break;
            case "1":
                setPwdType = 2;
                break;
            default:
                setPwdType = -1;
                break;
        }

        int businessType;
        switch (setPwdType) {
            case 0: //注册
                businessType = 10;
                break;
            case 1: //找回登录密码
                businessType = 13;
                break;
            case 2: //登录中修改密码
                businessType = 14;
                break;
            default:
                businessType = 15;
        }
        // Set before the request so that the success tracking in doRegister and doResetPwd labels
        // the flow "voiceVerificationCode".
        mVerifyType = 2;
        // The callback dismisses the loading dialog in both branches. On success it shows the
        // voice-code-sent toast, and on failure it passes the error to processErrorInner.
        showVoiceMsgDialog(mZoneCode, mPhoneNum, businessType, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                ToastUtils.showToastResId(ACSetPwdActivity.this, StringIds.voice_code_sent);
            }

            @Override
            public void onRequestFail(ACException e) {
                dismissLoading();
                processErrorInner(e);
            }
        });
    }

    /**
     * 设置密码
     */
    private void doNext() {
        // Validation stops at the first failure, so a bad code is reported before the password is
        // checked. The loading dialog is shown only after both checks pass, and the callbacks of
        // each request dismiss it.
        UiUtils.hideSoftInput(this, mPwdEdit);

        if (!checkVCode()) {
            return;
        }
        if (!checkPwd()) {
            return;
        }
        showLoading();

        int setPwdType;
        // The index order here differs from the one in voiceVerify and getSMSCode, but the meaning
        // is the same: "1" changes the password, "2" resets it, "3" registers. For any other value
        // no request is sent.
        switch (mSetPassWordType) {
            case "1":
                setPwdType = 0;
                break;
            case "2":
                setPwdType = 1;
                break;
            case "3":
                setPwdType = 2;
                break;
            default:
                setPwdType = -1;
                break;
        }

        switch (setPwdType) {
            case 0: //登录中修改密码
                doModifyPwd();
                break;
            case 1: //找回登录密码
                doResetPwd();
                break;
            case 2: //注册
                doRegister();
                break;
            default:
                break;
        }
    }

    private void doRegister() {
        // The request's code field carries the country zone code, and smsCode carries the
        // verification code the user typed.
        UiUtils.hideSoftInput(ACSetPwdActivity.this, mSMSCodeEdit);
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-register");
        ACRegisterRequest request = new ACRegisterRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;

        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {

            @Override
            public void onRiskRedirect(String uuid) {
                // Success is tracked with the channel from mVerifyType. When postSuccessDelay
                // returns true for this uuid, nothing more runs here.
                String name = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "registerSuccess", name);
                if (postSuccessDelay(uuid, "register")) {
                    return;
                }

                // The page-event callback gets a task to run. Its tracking step catches every
                // exception, so dismissLoading and loginSuccess still run when the login info
                // cannot be read.
                WDAccountSdk.getInstance().getPageEventCallback().onAccountSuccess(new Task() {
                    @Override
                    public void execute() {
                        try {
                            Map<String, Object> map = new HashMap<>();
                            map.put("shop_id", AccountHelper.getLoginInfo().getSid());
                            map.put("buyer_id", AccountHelper.getLoginInfo().getUid());
                            map.put("phone_number", AccountHelper.getLoginInfo().getPhone());

                            WDUT.trackClickEvent("onClickLoginRegister", map);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void handleRiskError(ACException e) {
                // On a risk-control failure the base handling runs first, then the loading dialog
                // is closed and the error is passed to processErrorInner.
                super.handleRiskError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });
    }

    private void doResetPwd() {
        UiUtils.hideSoftInput(ACSetPwdActivity.this, mSMSCodeEdit);
        // Builds the same request type that doModifyPwd uses, but with action set to "login".
        // Success goes through postSuccessDelay with "reset" before the task reaches loginSuccess.
        ACModifyPwdRequest request = new ACModifyPwdRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;
        request.action = "login";

        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String uuid) {
                String action = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "findBackPwSuccess", action);
                if (postSuccessDelay(uuid, "reset")) {
                    return;
                }

                // The task passed here dismisses the loading dialog and calls loginSuccess, the
                // same way the register path ends.
                WDAccountSdk.getInstance().getPageEventCallback().onAccountFail(new Task() {
                    @Override
                    public void execute() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });

    }

    private void doModifyPwd() {
        // Unlike the other two flows, success here does not go through postSuccessDelay or
        // loginSuccess. The task closes this activity and then tracks the change as a success.
        UiUtils.hideSoftInput(ACSetPwdActivity.this, mSMSCodeEdit);
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw");
        ACModifyPwdRequest request = new ACModifyPwdRequest();
        request.phone = mPhoneNum;
        request.code = mZoneCode;
        request.pwd = mPassword;
        request.smsCode = mSMSCode;

        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String uuid) {
                WDAccountSdk.getInstance().getPageEventCallback().onAccountCancel(new Task() {
                    @Override
                    public void execute() {
                        dismissLoading();
                        ACSetPwdActivity.this.finish();
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "modifyPwSuccess");
                    }
                });
            }

            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);
                dismissLoading();
                processErrorInner(e);
            }
        });
    }

    private void processErrorInner(ACException e) {
        // Errors are sorted by code, and the first matching branch wins. Risk errors are tracked
        // only when the code is not 420064 and isServerControl is false, and only for the reset
        // and register types, with no toast in this branch. 420009 and 420008 open dialogs, and
        // every other branch shows a toast.
        int code = e.getCode();
        if (isRiskyError(e)) {
            //风控验证失败
            if (e.getCode() != 420064 && !isServerControl(e)) {
                switch (mSetPassWordType) {
                    case "2":
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "findBackPw-risk-Verification");
                        break;
                    case "3":
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-risk-Verification");
                        break;
                    default:
                        break;
                }
            }
        } else if (code == 420009) {
            showNoUserDialog(e);
        } else if (code == 420008) {
            showUserAlreadyRegisterDialog(e.getDescription());
        } else if (code == 420004
                || code == 420012) {
            // Example: code 420012 in the reset flow (type "2") records the FINDPW retry-limit
            // event with "timesOutMinute" and then toasts the error description.
            String errorType = code == 420004 ? "timesOutToday" : "timesOutMinute";
            switch (mSetPassWordType) {
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-confirm-retryTimesOut", errorType);
                    break;
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-retryTimesOut", errorType);
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-retryTimesOut", errorType);
                    break;
                default:
                    break;
            }
            ToastUtils.showToast(this, getErrorDesc(e));

        } else if (code == 91106) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-risk-ForbidRegisterToast");
            ToastUtils.showToast(this, getErrorDesc(e));
        } else if (code == 91107) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "findBackPw-risk-ForbidSetPwToast");
            ToastUtils.showToast(this, getErrorDesc(e));
        } else {
            // Only codes 420005 and 420006 get a named error type. Any other code is tracked with
            // an empty type under the current flow's fail event.
            String errorType = "";
            if (code == 420005) {
                errorType = "CodeError";
            } else if (code == 420006) {
                errorType = "VerificationCodeTimeOut";
            }

            switch (mSetPassWordType) {
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw-confirm-setPwFailToast", errorType);
                    break;
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-confirmSetPw-setPwFailToast", errorType);
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-register-registerFailToast", errorType);
                    break;
                default:
                    break;
            }
            ToastUtils.showToast(this, getErrorDesc(e));
        }
    }


    /**
     * 提示平台帐号已存在
     */
    private void showUserAlreadyRegisterDialog(String desc) {
        // An empty server description falls back to the local "already registered" string.
        if (TextUtils.isEmpty(desc)) {
            desc = getString(StringIds.user_already_registered);
        }
        // The dialog cannot be dismissed with back or an outside tap, so the user has to pick
        // login or cancel. Login opens the login home screen as a new activity and closes this
        // one.
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(desc)
                .setPositiveButton(getString(StringIds.go_to_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACSetPwdActivity.this, ACLoginHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(StringIds.cancel), null)
                .create();
        dialog.setCancelable(false);
        // The dialog is skipped while this activity is finishing, so it is never shown on a
        // closing window.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * 显示无账号dialog
     */
    private void showNoUserDialog(ACException e) {

        // getErrorDesc is given the local "user not exist" string as its fallback text.
        String desc = getErrorDesc(e, getResources().getString(StringIds.user_not_exist));
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(desc)
                .setPositiveButton(StringIds.go_to_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ACSetPwdActivity.this, ACLoginHomeActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a login home screen already in the task
                        // and removes the activities above it, instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(StringIds.cancel), null)
                .create();
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }

    }

    private boolean checkPwd() {
        // The length check comes first so that short input gets its own message. The pattern is
        // compiled from pwdRE on each call, because loadPwdFormatInfo may have replaced it with a
        // server-provided rule. With the default rule, "abcdef" fails (letters only) and "abc123"
        // passes.
        if (mPassword.length() < 6) {
            ToastUtils.showToastResId(this, StringIds.password_too_short);
            return false;
        }
        Pattern pattern = Pattern.compile(pwdRE);
        if (!pattern.matcher(mPassword).matches()) {
            ToastUtils.showToast(this, pwdFormatError);
            return false;
        }
        return true;
    }

    private boolean checkVCode() {
        // Only the length is checked, and it must be exactly 6. For example "12345" fails, and so
        // does a 7-character entry. Each failure shows a toast and records the flow's fail event
        // labelled "6MSGVerificationCode".
        if (TextUtils.isEmpty(mSMSCode) || mSMSCode.length() != 6) {
            ToastUtils.showToast(this, getString(StringIds.sms_code_invalid));
            switch (mSetPassWordType) {
                case "1":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-setPw-confirm-setPwFailToast", "6MSGVerificationCode");
                    break;
                case "2":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-confirmSetPw-setPwFailToast", "6MSGVerificationCode");
                    break;
                case "3":
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-register-registerFailToast", "6MSGVerificationCode");
                    break;
                default:
                    break;
            }
            return false;
        }
        return true;
    }

    private void initView() {
        mSMSCodeEdit = findViewById(WidgetIds.sms_code_edit);
        mSMSCodeClear = findViewById(WidgetIds.sms_code_clear);
        mCountDownText = findViewById(WidgetIds.countdown_text);
        mGetSMSCode = findViewById(WidgetIds.get_sms_code);
        mReGetSMSCode = findViewById(WidgetIds.reget_sms_code);

        mPwdEdit = findViewById(WidgetIds.pwd_edit);
        mPwdClear = findViewById(WidgetIds.pwd_clear);
        mPwdVisible = findViewById(WidgetIds.pwd_visible);
        // Starts the visibility toggle in the masked state, matching the Boolean that onClick
        // expects to unbox.
        mPwdVisible.setTag(false);

        mNext = findViewById(WidgetIds.next);

        mPwdEdit.setHint(pwdHint);

        //根据设置密码的类型重置标题
        if (mSetPassWordType.equals("3")) {
            mNext.setText(StringIds.register_button);
            setTitle(StringIds.register_title);
        } else if (mSetPassWordType.equals("2")) {
            mNext.setText(StringIds.confirm_button);
            setTitle(StringIds.reset_password_title);
        } else if (mSetPassWordType.equals("1")) {
            mNext.setText(StringIds.confirm_button);
            setTitle(StringIds.modify_password_title);
        }

        mSMSCodeClear.setOnClickListener(this);
        mGetSMSCode.setOnClickListener(this);
        mReGetSMSCode.setOnClickListener(this);

        mPwdClear.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);

        mNext.setOnClickListener(this);

        findViewById(WidgetIds.voice_verify).setOnClickListener(this);

        // When a field gains focus, the other field's clear icon is hidden. The focused field's
        // icon is shown only if that field already holds text, so at most one clear icon is
        // visible.
        mSMSCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPwdClear.getVisibility() == View.VISIBLE) {
                        mPwdClear.setVisibility(View.INVISIBLE);
                    }
                    if (mSMSCode.length() > 0 && mSMSCodeClear.getVisibility() != View.VISIBLE) {
                        mSMSCodeClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mSMSCodeEdit.setOnEditorActionListener(this);

        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mSMSCodeClear.getVisibility() == View.VISIBLE) {
                        mSMSCodeClear.setVisibility(View.INVISIBLE);
                    }
                    if (mPassword.length() > 0 && mPwdClear.getVisibility() != View.VISIBLE) {
                        mPwdClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mPwdEdit.setOnEditorActionListener(this);

        // The watchers are instance fields, so they are already built when onCreate reaches this
        // line.
        mSMSCodeEdit.addTextChangedListener(mSMSCodeTextWatcher);
        mPwdEdit.addTextChangedListener(passwordTextWatcher);

    }

    /**
     * 验证码输入框变动
     */
    TextWatcher mSMSCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Copies the text into mSMSCode on every edit. Next is enabled only while both inputs
            // are non-empty, and the full rules are left to checkVCode and checkPwd.
            mSMSCode = s.toString();
            if (mSMSCode.length() > 0) {
                mSMSCodeClear.setVisibility(View.VISIBLE);
            } else {
                mSMSCodeClear.setVisibility(View.INVISIBLE);
            }
            if (mSMSCode.length() > 0 && mPassword.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
        }
    };

    /**
     * 密码输入框变动
     */
    TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors the password into mPassword, with the same clear-icon and Next-button rules
            // as the code watcher.
            mPassword = s.toString();
            if (mPassword.length() > 0) {
                mPwdClear.setVisibility(View.VISIBLE);
            } else {
                mPwdClear.setVisibility(View.INVISIBLE);
            }
            if (mSMSCode.length() > 0 && mPassword.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
        }
    };

    /**
     * isFirst skips the loading dialog for the automatic request made in onCreate. isReGet chooses
     * the retry tracking event and the "resent" toast. The business type comes from the same
     * mapping as in voiceVerify, for example type "2" gives 13.
     */
    private void getSMSCode(boolean isFirst, final boolean isReGet) {
        if (!isFirst) {
            showLoading();
        }
        int businessType;
        int setPwdType;
        switch (mSetPassWordType) {
            case "3":
                setPwdType = 0;
                break;
            case "2":
                setPwdType = 1;
                break;
            case "1":
                setPwdType = 2;
                break;
            default:
                setPwdType = -1;
                break;
        }
        switch (setPwdType) {
            case 0:
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm-retry");
                }
                businessType = 10;
                break;
            case 1:
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw-next-SendVerificationCode-confirm-retry");
                }
                businessType = 13;
                break;
            case 2:
                if (isReGet) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("CHANGEPW", "accountManagement-modifyPw-confirmPhoneNum-confirm-retry");
                }
                businessType = 14;
                break;
            default:
                businessType = 15;
        }


        // The last request decides the channel, so sending an SMS after a voice code makes success
        // tracking label it as SMS again.
        mVerifyType = 1;
        ACRequestInterface requestInterface = new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                startCountdown(isReGet);
            }

            @Override
            public void onRequestFail(ACException e) {
                dismissLoading();
                processErrorInner(e);
            }
        };
        sendSMSCodeRequest(mZoneCode, mPhoneNum, businessType, requestInterface);

    }

    /**
     * 开始coundown
     *
     * @param isReGet 重新获取验证码
     */
    private void startCountdown(boolean isReGet) {
        // The label is set to 60 before the timer starts. Both send buttons are hidden, so no new
        // request can be made until onFinish shows the re-send button.
        mCountDownText.setText(getString(StringIds.countdown_format, 60));
        mGetSMSCode.setVisibility(View.GONE);
        mReGetSMSCode.setVisibility(View.GONE);
        mCountDownText.setVisibility(View.VISIBLE);
        mCountDownTimer.start();
        if (isReGet) {
            ToastUtils.showToastResId(ACSetPwdActivity.this, StringIds.sms_code_resent);
        } else {
            ToastUtils.showToastResId(ACSetPwdActivity.this, StringIds.sms_code_sent);
        }
    }

    /**
     * 加载密码规则
     */
    private void loadPwdFormatInfo() {
        // The stored config, when present, supplies the regex, hint and error text together.
        // Without it, the rule falls back to the same default regex as the field initializer: 6 to
        // 16 characters, not all digits, not all ASCII letters, and not all characters outside
        // [A-z0-9].
        ACConfigResponse.PwdConfig pwdConfig = ACDataManager.INSTANCE.loadPwdConfig();
        if (pwdConfig != null) {
            pwdRE = pwdConfig.passwordRegex;
            pwdHint = pwdConfig.passwordTitle;
            pwdFormatError = pwdConfig.passwordErrorCopy;
        } else {
            pwdRE = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![^A-z0-9]+$).{6,16}$";
            pwdHint = getString(StringIds.default_password_hint);
            pwdFormatError = getString(StringIds.default_password_format_error);
        }
    }
}
