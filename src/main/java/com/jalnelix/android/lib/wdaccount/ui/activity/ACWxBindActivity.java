/*
 * Screen where a user who signed in through WeChat attaches a phone number by entering a zone
 * code, a phone number and an SMS code, then submits a bind request that carries the session from
 * the launching intent. Three text watchers copy the fields into mZoneCode, mPhoneNum and
 * mSMSCode, and they enable the next button only while all three are filled and the zone name is a
 * known country. Code requests, by SMS or by voice, go through inherited helpers, and a successful
 * SMS request starts a 60-second countdown that swaps the get and re-get links. Failures from the
 * code requests and from the bind all pass through processErrorInner, which records a tracking
 * event and then shows a toast or a dialog.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxBindRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.WdUrls;

/**
 * 微信绑定界面
 */
public class ACWxBindActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Rewritten by mZoneCodeTextWatcher on every edit of the zone field; until then it holds the
     * default "86".
     */
    private String mZoneCode = "86";  //手机号区号
    /**
     * The next button is enabled only while this name is a key of CountryCodes.nameCodes.
     */
    private String mZoneName = "中国大陆";  //手机号区号名称
    /**
     * Phone number with spaces removed, set by mPhoneNumTextWatcher; it starts empty so the length
     * checks never meet null.
     */
    private String mPhoneNum = "";
    /**
     * Raw text of the SMS code field; sendWxBindRequest rejects it if it is shorter than 6
     * characters.
     */
    private String mSMSCode = "";
    /**
     * Taken from the "session" intent extra and passed unchanged into the bind request; it is null
     * if the extra is absent.
     */
    private String mSession;
    /**
     * Set to 1 by getSMSCode and to 2 by the cannot-receive path; it is read only to label the
     * bind success tracking event.
     */
    private int mVerifyType = 1;  //1-短信，2-语音

    private EditText mZoneEdit;
    private TextView mZoneNameView;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private EditText mSMSCodeEdit;
    private ImageView mSMSCodeClear;
    private TextView mCountDownText;
    private TextView mGetSMSCode;
    private TextView mReGetSMSCode;
    private Button mNext;
    /**
     * Built on the first back press and reused for later ones.
     */
    private Dialog backDialog = null;

    /**
     * Runs for 60 s in 1 s steps; integer division truncates the remaining time, so 59500 ms shows
     * as 59.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mCountDownText.setText(getString(AppResources.StringIds.countDownFormat, (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            // When time runs out, only the re-get link comes back; startCountdown left the first
            // get link hidden.
            mCountDownText.setVisibility(View.GONE);
            mReGetSMSCode.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country codes are loaded before the views and watchers are set up, because the zone
        // watcher looks names up in CountryCodes.nameCodes.
        CountryCodes.loadCountryCodes(this);
        initData();
        initView();
    }

    private void initData() {
        mSession = getIntent().getStringExtra("session");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus returns to the SMS code field if a code has been typed, otherwise to the phone
        // field, with the cursor at the end of the text.
        if (!TextUtils.isEmpty(mSMSCode)){
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        } else {
            mPhoneEdit.requestFocus();
            mPhoneEdit.setSelection(mPhoneEdit.getEditableText().toString().length());
        }

        // The soft keyboard is requested after 200 ms and always for mPhoneEdit, whichever field
        // took focus above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showSoftInput(ACWxBindActivity.this, mPhoneEdit);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        mCountDownTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4 is handled here only for request code 2, the country picker started in
        // onClick; other results with code 4 are ignored, and every other result goes to the base
        // class.
        if (resultCode == 4) {
            if (2 == requestCode) {
                // Setting the zone text fires mZoneCodeTextWatcher, which updates mZoneCode; if
                // the extra is missing, 86 is used. The name is set afterwards, so it overrides
                // any name the watcher derived from the new code.
                mZoneEdit.setText(data.getIntExtra("mCode", 86) + "");
                mZoneNameView.setText(data.getStringExtra("mZoneName"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activityWxBind, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.WidgetIds.zoneNameText) {
            Intent intent = new Intent(ACWxBindActivity.this, ACSelectCountryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 2);

        } else if (id == AppResources.WidgetIds.phoneClear) {
            mPhoneEdit.setText("");

        } else if (id == AppResources.WidgetIds.smsCodeClear) {
            mSMSCodeEdit.setText("");

        } else if (id == AppResources.WidgetIds.getSmsCode) {
            // Each code request first checks the zone and number with checkPhoneNumber and stops
            // if that returns false.
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;
            getSMSCode(false);

        } else if (id == AppResources.WidgetIds.reGetSmsCode) {
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;
            getSMSCode(true);

        } else if (id == AppResources.WidgetIds.cannotReceiveCode) {
            if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-cannotReceive");
            // The type is set to voice before the request, so a later successful bind is tracked
            // as a voice code; the same 11 is passed as on the SMS path.
            mVerifyType = 2;
            showVoiceMsgDialog(mZoneCode, mPhoneNum, 11, new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    dismissLoading();
                    ToastUtils.showToastResId(ACWxBindActivity.this, AppResources.StringIds.voiceCodeRequested);
                }

                @Override
                public void onRequestFail(ACException exception) {
                    dismissLoading();
                    processErrorInner(exception);
                }
            });
        } else if (id == AppResources.WidgetIds.nextButton) {
            sendWxBindRequest();

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT from the phone field moves to the SMS code field, and DONE submits. Returning true
        // consumes every action id, including ones not handled here.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendWxBindRequest();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only the exit button of
        // the dialog finishes it.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-back");
        showBackAlertDialog();
    }

    private void sendWxBindRequest() {
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) return;

        // The code must have at least 6 characters; for example, "12345" is rejected with a toast
        // and a tracking event, and no request is sent.
        if (mSMSCode == null || mSMSCode.length() < 6) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", "6MSGVerificationCode");
            ToastUtils.showToastResId(ACWxBindActivity.this, AppResources.StringIds.smsCodeLengthError);
            return;
        }

        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-bind");

        final ACWxBindRequest wxBindRequest = new ACWxBindRequest();
        wxBindRequest.phone = mPhoneNum;
        wxBindRequest.code = mZoneCode;
        wxBindRequest.smsCode = mSMSCode;
        wxBindRequest.session = mSession;

        showLoading();
        // Loading stays visible until one of the two callbacks below dismisses it.
        ACThorClient.INSTANCE.execute(wxBindRequest, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String acCode) {
                // The success event is labelled by the last code type requested: SMS for 1, voice
                // for anything else.
                String verifyType = mVerifyType == 1 ? "MsgverificationCode" : "voiceVerificationCode";
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLoginBindPhoneSuccess", verifyType);
                // When postSuccessDelay returns false, onAccountStart on the SDK's page event
                // callback receives a task that hides the loading and calls loginSuccess. When it
                // returns true, only the loading is hidden here.
                if (!postSuccessDelay(acCode, "bind")) {
                    WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                        @Override
                        public void execute() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });

                } else {
                    dismissLoading();
                }
            }

            @Override
            public void handleRiskError(ACException exception) {
                // The base risk handling runs first; then the loading is hidden and the error goes
                // through the shared error routing.
                super.handleRiskError(exception);
                dismissLoading();
                processErrorInner(exception);
            }
        });
    }

    private void processErrorInner(ACException exception) {
        int errorCode = exception.getCode();

        // Risk errors return early with no toast; their tracking event is skipped for 420064 and
        // for server-control errors.
        if (isRiskyError(exception)) {
            if (exception.getCode() != 420064 && !isServerControl(exception)) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-NotbindPhone-risk-Verification");
            }
            return;
        }

        String verifyType;
        // Only this code shows a dialog instead of a toast, and it returns before the toast at the
        // end.
        if (errorCode == 420007) {   //手机号已绑定其它微信
            showBindingFailDialog(exception.getDescription());
            return;

        } else if (errorCode == 420004 || errorCode == 420012) {
            // 420004 is tracked as the daily limit and 420012 as the per-minute limit.
            verifyType = errorCode == 420004 ? "timesOutToday" : "timesOutMinute";
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-retryTimesOut", verifyType);

        } else if (errorCode == 420005) {  //验证码错误
            verifyType = "CodeError";
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", verifyType);

        } else if (errorCode == 420006) {    //验证码过期
            verifyType = "VerificationCodeTimeOut";
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", verifyType);

        } else if (errorCode == 91108) {  //禁止登录
            // This branch records an event with no verify type and then falls through to the
            // toast, like the others.
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-NotbindPhone-risk-ForbidLoginToast");

        } else {    //unknown
            verifyType = "";
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-bind-bindFailToast", verifyType);
        }

        // Every non-risk code except 420007 ends here, showing the text from getErrorDesc.
        ToastUtils.showToast(ACWxBindActivity.this, getErrorDesc(exception));
    }

    private void initView() {
        setTitle(AppResources.StringIds.wxBindTitle);

        mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zoneCodeEdit);
        mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zoneNameText);
        mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phoneEdit);
        mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phoneClear);
        mSMSCodeEdit = (EditText) findViewById(AppResources.WidgetIds.smsCodeEdit);
        mSMSCodeClear = (ImageView) findViewById(AppResources.WidgetIds.smsCodeClear);
        mCountDownText = (TextView) findViewById(AppResources.WidgetIds.countDownText);
        mGetSMSCode = (TextView) findViewById(AppResources.WidgetIds.getSmsCode);
        mReGetSMSCode = (TextView) findViewById(AppResources.WidgetIds.reGetSmsCode);
        mNext = (Button) findViewById(AppResources.WidgetIds.nextButton);

        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mSMSCodeClear.setOnClickListener(this);
        mGetSMSCode.setOnClickListener(this);
        mReGetSMSCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        findViewById(AppResources.WidgetIds.cannotReceiveCode).setOnClickListener(this);

        // Whichever field gains focus hides the other fields' clear icons; the phone and SMS
        // fields show their own icon again if they hold text, so at most the focused field's icon
        // is visible.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (mPhoneClear.getVisibility() == View.VISIBLE)
                        mPhoneClear.setVisibility(View.INVISIBLE);
                    if (mSMSCodeClear.getVisibility() == View.VISIBLE)
                        mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if (mSMSCodeClear.getVisibility() == View.VISIBLE)
                        mSMSCodeClear.setVisibility(View.INVISIBLE);
                    if (mPhoneNum.length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE)
                        mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mPhoneEdit.setOnEditorActionListener(this);

        mSMSCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    if (mPhoneClear.getVisibility() == View.VISIBLE)
                        mPhoneClear.setVisibility(View.INVISIBLE);
                    if (mSMSCode.length() > 0 && mSMSCodeClear.getVisibility() != View.VISIBLE)
                        mSMSCodeClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mSMSCodeEdit.setOnEditorActionListener(this);

        // The watchers are attached last, after every view field is assigned, because their
        // callbacks read mNext, mPhoneEdit and the clear icons.
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mSMSCodeEdit.addTextChangedListener(mMsgCodeTextWatcher);
    }

    private void getSMSCode(final boolean reGet) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode");
        showLoading();
        // The SMS path resets the type to 1, even after an earlier voice request.
        mVerifyType = 1;
        sendSMSCodeRequest(mZoneCode, mPhoneNum, 11, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                dismissLoading();
                startCountdown(reGet);
            }

            @Override
            public void onRequestFail(ACException exception) {
                dismissLoading();
                processErrorInner(exception);
            }
        });
    }

    /**
     * 开始-倒计时
     */
    public void startCountdown(boolean reGet) {
        // The full 60 is shown at once, and the timer's ticks replace it. Both links stay hidden
        // while the timer runs.
        mCountDownText.setText(getString(AppResources.StringIds.countDownFormat, 60));
        mGetSMSCode.setVisibility(View.GONE);
        mReGetSMSCode.setVisibility(View.GONE);
        mCountDownText.setVisibility(View.VISIBLE);
        mCountDownTimer.start();

        if (reGet) {
            ToastUtils.showToastResId(ACWxBindActivity.this, AppResources.StringIds.smsCodeResent);
        } else {
            ToastUtils.showToastResId(ACWxBindActivity.this, AppResources.StringIds.smsCodeSent);
        }
    }

    /**
     * 绑定失败弹窗
     */
    private void showBindingFailDialog(String errorMsg) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx");
        // A null or empty server message falls back to the local text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(AppResources.StringIds.phoneBoundOtherWx);
        }

        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(errorMsg)
                .setPositiveButton(getString(AppResources.StringIds.goLogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx-goLogin");
                        // Go login hands the current number and zone code to the login screen and
                        // closes this one; cancel only records an event.
                        Intent intent = new Intent(ACWxBindActivity.this, ACLoginHomeActivity.class);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("zoneCode", mZoneCode);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-ReceiveVerificationCode-AlreadyBindOtherWx-cancel");
                    }
                })
                .create();

        // With cancelable set to false, back and outside taps do not cancel the dialog. It is not
        // shown if the activity is already finishing.
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 返回键-提示弹窗
     */
    private void showBackAlertDialog(){
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast");
        // The dialog is built once and reused, while the tracking event above fires on every back
        // press.
        if (backDialog == null) {
            backDialog = new SimpleDialog.SimpleDialogBuilder(this)
                    .setTitle(getString(AppResources.StringIds.backAlertMessage))
                    .setNegativeButton(getString(AppResources.StringIds.exitLogin), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast-exitLogin");
                            // Exit cancels the dialog before finishing, so the dialog is not left
                            // attached to a closing activity.
                            backDialog.cancel();
                            ACWxBindActivity.this.finish();
                        }
                    })
                    .setPositiveButton(getString(AppResources.StringIds.continueBind), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "WxLogin-bindPhone-back-backCannotLoginToast-goOnBind");
                        }
                    })
                    .create();
            backDialog.setCancelable(false);
        }
        if (!isFinishing()){
            backDialog.show();
        }
    }

    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Numeric text is normalised through Integer.valueOf, so "086" becomes "86" and temp
            // is 86. The field itself is not rewritten.
            mZoneCode = charSequence.toString();
            int temp = 0;
            if (!TextUtils.isEmpty(mZoneCode)) {
                try {
                    // Non-numeric or too-large text such as "99999999999" throws; the error is
                    // logged, mZoneCode keeps the raw text, and temp stays 0. Empty text also
                    // leaves temp at 0.
                    temp = Integer.valueOf(mZoneCode);
                    mZoneCode = temp + "";
                } catch (NumberFormatException e) {
                    UiUtils.getLogger().error("ACWxBindActivity get zoneCode error", e);
                }
            }

            mZoneName = mZoneNameView.getText().toString();
            // If the shown name is unknown, or its value in nameCodes differs from the typed code,
            // the name is replaced with the one getCountryName gives for temp, and mZoneName is
            // re-read from the view.
            if (!CountryCodes.nameCodes.containsKey(mZoneName) || !mZoneCode.equals(CountryCodes.nameCodes.get(mZoneName))) {
                mZoneNameView.setText(CountryCodes.getCountryName(ACWxBindActivity.this, temp));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Same enabling rule as the other two watchers: a known zone name, a non-empty SMS
            // code and a non-empty phone number.
            if (CountryCodes.nameCodes.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            // Any zone other than "86", including empty or unparsable text, gets textFilters on
            // the phone field; only "86" gets phoneFilters.
            if (!mZoneCode.equals("86")) {
                mPhoneEdit.setFilters(WdUrls.textFilters);
            } else {
                mPhoneEdit.setFilters(WdUrls.phoneFilters);
            }
        }
    };

    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Spaces are removed before storing, so "123 4567" is kept as "1234567"; other
            // characters are kept.
            mPhoneNum = editable.toString().replace(" ", "");
            boolean isCodeValid = CountryCodes.nameCodes.containsKey(mZoneName);
            if ((mPhoneNum.length() > 0 && isCodeValid && mSMSCode.length() > 0)) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field does
            // not shift as text comes and goes.
            if (mPhoneNum.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher mMsgCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stored as typed, without the space stripping applied to the phone number.
            mSMSCode = editable.toString();
            if (CountryCodes.nameCodes.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }

            // The clear icon follows the field's text, as it does for the phone field.
            if (mSMSCode.length() > 0) {
                mSMSCodeClear.setVisibility(View.VISIBLE);
            } else {
                mSMSCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };
}
