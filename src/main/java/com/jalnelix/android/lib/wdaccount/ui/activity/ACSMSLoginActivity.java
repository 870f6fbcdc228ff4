/*
 * Runs a phone-number login screen where the user signs in with a one-time code sent by SMS or
 * voice call. Text watchers copy the zone, phone and code fields into mZoneCode, mPhoneNum and
 * mSMSCode, and enable the next button only when all three have text and the zone name is a known
 * country. Clicks and the keyboard Done action then read those fields. getSMSCode requests a code
 * and, on success, starts a 60-second countdown that swaps the get/reget links.
 * sendSMSLoginRequest validates the input and sends ACSMSLoginRequest. Failures from every request
 * path go through processErrorInner, which records tracking events and shows either a toast or a
 * forced set-password dialog.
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
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACSMSLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.jalnelix.android.lib.wdaccount.utils.WdUrls;

public class ACSMSLoginActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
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
     * Defaults until the zone field is edited; from then on mZoneCodeTextWatcher rewrites both on
     * every change, keeping mZoneCode in its integer form.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国大陆";
    /**
     * Kept as non-null empty strings because the watchers and focus listeners call length() on
     * them before any input has arrived.
     */
    private String mPhoneNum = "";
    private String mSMSCode = "";
    /**
     * 1 after an SMS code request, 2 after the voice-code button; read only in onRiskRedirect to
     * pick the success tracking label.
     */
    private int mVerifyType = 1;

    /**
     * Runs 60 seconds with one-second ticks; onTick shows whole seconds left, e.g. 59,400 ms left
     * is shown as 59. onFinish reveals only the reget link, so after the first send the get link
     * stays hidden. It touches views assigned in initView, so it must only be started after
     * onCreate, as startCountdown does.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            mCountDownText.setText(getString(AppResources.StringIds.countdown_format, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            mCountDownText.setVisibility(View.GONE);
            mReGetSMSCode.setVisibility(View.VISIBLE);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initView because the zone watcher looks up CountryCodes.nameCodes as soon
        // as any field text changes.
        CountryCodes.loadCountryCodes(this);
        initView();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending onTick/onFinish callbacks from updating views of a destroyed
        // activity.
        mCountDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-back");
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
        WxAuthHelper.onActivityResume(this);
        // Puts the cursor at the end of the code field if a code has been typed, otherwise at the
        // end of the phone field.
        if (!TextUtils.isEmpty(mSMSCode)) {
            mSMSCodeEdit.requestFocus();
            mSMSCodeEdit.setSelection(mSMSCodeEdit.getText().length());
        } else {
            mPhoneEdit.requestFocus();
            mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        }
        // The keyboard request is posted 200 ms later on the main thread instead of being run
        // immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showSoftInput(ACSMSLoginActivity.this, mPhoneEdit);
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 is handled here; every other result goes to the base class unchanged.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // result of the country selection
            if (2 == requestCode) {
                // The code extra defaults to 86 when absent. Setting this text fires
                // mZoneCodeTextWatcher first, which updates mZoneCode and mZoneName from the new
                // code. The name returned in the result is then written into the name view.
                mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
                mZoneNameView.setText(data.getStringExtra("mZoneName"));
            }
        }
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(AppResources.LayoutIds.activity_sms_login, container, false);
    }

    /**
     * Dispatches every registered click by view id; the listeners are attached in initView.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.WidgetIds.zone_name) {
            Intent intent = new Intent(this, ACSelectCountryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 2 is the one onActivityResult checks to read the chosen country.
            startActivityForResult(intent, 2);
        } else if (id == AppResources.WidgetIds.phone_clear) {
            mPhoneEdit.setText("");
        } else if (id == AppResources.WidgetIds.sms_code_clear) {
            mSMSCodeEdit.setText("");
        } else if (id == AppResources.WidgetIds.voice_code) {
            //语音验证码获取
            mVerifyType = 2;
            // mVerifyType is set to 2 before the voice request so a later login success is tracked
            // as voice-verified. Success only shows a toast and starts no countdown.
            showVoiceMsgDialog(mZoneCode, mPhoneNum,
                12, new ACRequestInterface() {
                    @Override
                    public void onRequestSuccess() {
                        dismissLoading();
                        ToastUtils.showToastResId(ACSMSLoginActivity.this, AppResources.StringIds.voice_code_sent);
                    }

                    @Override
                    public void onRequestFail(ACException exception) {
                        dismissLoading();
                        processErrorInner(exception);
                    }
                });
        } else if (id == AppResources.WidgetIds.next_button) {
            sendSMSLoginRequest();
        } else if (id == AppResources.WidgetIds.wx_login) {
            sendWxLoginRequest();
        } else if (id == AppResources.WidgetIds.to_phone_input) {
            Intent intent = new Intent(this, ACPhoneInputActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == AppResources.WidgetIds.login_problem) {
            goToLoginProblem();
        } else if (id == AppResources.WidgetIds.get_sms_code) {
            //首次获取短信验证码
            getSMSCode(false);
        } else if (id == AppResources.WidgetIds.reget_sms_code) {
            //重新获取短信验证码
            getSMSCode(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendSMSLoginRequest();
        }
        return true;
    }

    /**
     * Validates the phone with checkPhoneNumber and the code by length, and returns early on
     * failure. A code under 6 characters, e.g. "12345", only shows a toast and records a failure
     * event. Note that the request's code field carries the zone code, while smsCode carries the
     * typed code.
     */
    private void sendSMSLoginRequest() {
        UiUtils.hideSoftInput(this, mSMSCodeEdit);
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        if (mSMSCode == null || mSMSCode.length() < 6) {
            ToastUtils.showToast(this, getString(AppResources.StringIds.sms_code_invalid));
            ACMonitorManager.INSTANCE.getMonitor()
                .trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-login-loginFailToast",
                    "6MSGVerificationCode");
            return;
        }

        showLoading();
        ACSMSLoginRequest loginRequest = new ACSMSLoginRequest();
        loginRequest.phone = mPhoneNum;
        loginRequest.code = mZoneCode;
        loginRequest.smsCode = mSMSCode;

        //发送请求
        ACThorClient.INSTANCE.execute(loginRequest, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String redirectUrl) {
                String type;
                if (mVerifyType == 1) {
                    type = "MsgverificationCode";
                } else {
                    type = "voiceVerificationCode";
                }
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "MsgCodeLoginSuccess", type);
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("login", "loginSuccess", "", "SMS");
                if (postSuccessDelay(redirectUrl, "sms")) {
                    return;
                }
                WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                    @Override
                    public void execute() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void handleRiskError(ACException exception) {
                // The base risk handling runs first; then the failure is tracked with
                // String.valueOf so a null message becomes the text "null", and local error
                // handling follows.
                super.handleRiskError(exception);
                dismissLoading();
                ACMonitorManager.INSTANCE.getMonitor()
                    .trackEvent("login", "loginFailed", String.valueOf(exception.getMessage()), "SMS");
                processErrorInner(exception);
            }
        });
    }

    /**
     * Splits errors three ways. Risky errors are only tracked, and only when the code is not
     * 420064 and isServerControl is false. Code 44020 opens the set-password dialog with no toast.
     * Every other code is tracked with a reason and then shown as a toast from getErrorDesc.
     */
    private void processErrorInner(ACException exception) {
        int errorCode = exception.getCode();
        if (isRiskyError(exception)) {
            if (exception.getCode() != 420064 && !isServerControl(exception)) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "MsgCodeLogin-risk-Verification");
            }
        } else {
            if (errorCode == 44020) {
                //强制设置密码
                forcedResetPwd(exception.getDescription());
            } else {
                if (errorCode == 420004 || errorCode == 420012) {
                    //获取短信验证码次数过多
                    String reason = "timesOutMinute";
                    // 420012 keeps "timesOutMinute", and 420004 overrides it with "timesOutToday".
                    if (errorCode == 420004) {
                        reason = "timesOutToday";
                    }
                    ACMonitorManager.INSTANCE.getMonitor()
                        .trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-retryTimesOut", reason);

                } else if (errorCode == 91130) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "MsgCodeLogin-risk-ForbidMsgCodeLoginToast");
                } else if (errorCode < 0) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "MsgCodeLogin-connatLoginToast");
                } else {
                    // Reason mapping: 420005 gives "CodeError", 420006 gives
                    // "VerificationCodeTimeOut", and any other non-negative code gives an empty
                    // reason.
                    String reason = "";
                    if (errorCode == 420005) {
                        reason = "CodeError";
                    } else if (errorCode == 420006) {
                        reason = "VerificationCodeTimeOut";
                    }
                    ACMonitorManager.INSTANCE.getMonitor()
                        .trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode-login-loginFailToast", reason);
                }
                ToastUtils.showToast(this, getErrorDesc(exception));
            }
        }
    }

    private void forcedResetPwd(String desc) {
        // The dialog title is the exception description. The positive button opens
        // ACSetPwdActivity with the current zone and phone and setPassWordType "2"; the negative
        // button has no listener, so it only closes the dialog.
        Dialog forceSetDialog = new SimpleDialog.SimpleDialogBuilder(this).setTitle(desc).setPositiveButton(getString(AppResources.StringIds.set_password), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ACSMSLoginActivity.this, ACSetPwdActivity.class);
                intent.putExtra("zoneCode", mZoneCode);
                intent.putExtra("phoneNum", mPhoneNum);
                intent.putExtra("setPassWordType", "2");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }).setNegativeButton(getString(AppResources.StringIds.cancel), null).create();

        // Not cancelable, so back or an outside touch cannot dismiss it; the user must pick one of
        // the two buttons.
        forceSetDialog.setCancelable(false);
        // Showing a dialog on a finishing activity's window can throw, so it is skipped then.
        if (!isFinishing()) {
            forceSetDialog.show();
        }
    }

    /**
     * Binds views, routes clicks to onClick and adds focus listeners. The focus listeners keep at
     * most one clear icon visible: the focused field's own icon, and only when that field has
     * text; the zone field hides both. The text watchers are attached last because they use mNext,
     * mZoneNameView and the clear icons, which must already be bound.
     */
    private void initView() {
        setTitle(AppResources.StringIds.sms_login_title);
        mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zone_code_edit);
        mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zone_name);
        mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phone_edit);
        mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phone_clear);
        mSMSCodeEdit = (EditText) findViewById(AppResources.WidgetIds.sms_code_edit);
        mSMSCodeClear = (ImageView) findViewById(AppResources.WidgetIds.sms_code_clear);
        mCountDownText = (TextView) findViewById(AppResources.WidgetIds.countdown_text);
        mGetSMSCode = (TextView) findViewById(AppResources.WidgetIds.get_sms_code);
        mReGetSMSCode = (TextView) findViewById(AppResources.WidgetIds.reget_sms_code);
        mNext = (Button) findViewById(AppResources.WidgetIds.next_button);

        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mSMSCodeClear.setOnClickListener(this);
        mGetSMSCode.setOnClickListener(this);
        mReGetSMSCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        findViewById(AppResources.WidgetIds.voice_code).setOnClickListener(this);
        findViewById(AppResources.WidgetIds.wx_login).setOnClickListener(this);
        findViewById(AppResources.WidgetIds.to_phone_input).setOnClickListener(this);
        findViewById(AppResources.WidgetIds.login_problem).setOnClickListener(this);

        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                if (mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
                if (mSMSCodeClear.getVisibility() == View.VISIBLE) {
                    mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                if (mSMSCodeClear.getVisibility() == View.VISIBLE) {
                    mSMSCodeClear.setVisibility(View.INVISIBLE);
                }
                if (mPhoneNum.length() > 0) {
                    if (mPhoneClear.getVisibility() != View.VISIBLE) {
                        mPhoneClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mSMSCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                if (mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
                if (mSMSCode.length() > 0) {
                    if (mSMSCodeClear.getVisibility() != View.VISIBLE) {
                        mSMSCodeClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mSMSCodeEdit.setOnEditorActionListener(this);
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mSMSCodeEdit.addTextChangedListener(mSMSCodeTextWatcher);
    }

    /**
     * Validates the phone, tracks the request, shows loading and resets mVerifyType to 1 before
     * sending. On success the countdown starts and reGet picks the "sent" or "resent" toast; on
     * failure loading is hidden and the error goes through processErrorInner.
     */
    private void getSMSCode(final boolean reGet) {
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin-ReceiveVerificationCode");
        showLoading();
        mVerifyType = 1;
        sendSMSCodeRequest(mZoneCode, mPhoneNum, 12, new ACRequestInterface() {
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
     * Shows 60 at once instead of waiting for the first tick, and hides both get and reget links
     * until onFinish brings back reget.
     */
    public void startCountdown(boolean reGet) {
        int countdownTime = 60;
        mCountDownText.setText(getString(AppResources.StringIds.countdown_format, countdownTime));
        mGetSMSCode.setVisibility(View.GONE);
        mReGetSMSCode.setVisibility(View.GONE);
        mCountDownText.setVisibility(View.VISIBLE);
        mCountDownTimer.start();
        if (reGet) {
            ToastUtils.showToastResId(this, AppResources.StringIds.sms_code_resent);
        } else {
            ToastUtils.showToastResId(this, AppResources.StringIds.sms_code_sent);
        }
    }

    private void goToLoginProblem() {
        Intent intent = new Intent(this, ACWebViewActivity.class);
        String url = ACDataManager.INSTANCE.loadLoginProblemWebUrl();
        // TextUtils.isEmpty covers null as well as an empty string, so a missing stored URL falls
        // back to WdUrls.getLoginHelpUrl.
        intent.putExtra("url", TextUtils.isEmpty(url) ? WdUrls.getLoginHelpUrl() : url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * Keeps mZoneCode and the country name in step with the zone field, then refreshes the next
     * button and the phone input filters.
     */
    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mZoneCode = s.toString();
            int codeid = 0;
            if (!TextUtils.isEmpty(mZoneCode)) {
                // Normalises the code through Integer, e.g. "086" becomes 86 and then "86".
                // Non-numeric text such as "8a" is logged and left as typed, with codeid staying
                // 0; empty text also leaves codeid at 0.
                try {
                    codeid = Integer.valueOf(mZoneCode);
                    mZoneCode = codeid + "";
                } catch (NumberFormatException e) {
                    UiUtils.getLogger().error("ACSMSLoginActivity get zoneCode error", e);
                }
            }
            mZoneName = mZoneNameView.getText().toString();
            // nameCodes maps a country name to its code string. When the shown name is unknown, or
            // maps to a different code, the name is replaced by the one CountryCodes gives for
            // codeid, and mZoneName is re-read from the view.
            if (!CountryCodes.nameCodes.containsKey(mZoneName) || !mZoneCode.equals(CountryCodes.nameCodes.get(mZoneName))) {
                mZoneNameView.setText(CountryCodes.getCountryName(ACSMSLoginActivity.this, codeid));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same enable rule as the other two watchers: known zone name, non-empty code and
            // non-empty phone. All three watchers must keep this rule identical.
            if (CountryCodes.nameCodes.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
            // Zone 86 gets phoneFilters on the phone field; any other zone, including empty or
            // non-numeric text, gets textFilters.
            if (!mZoneCode.equals("86")) {
                mPhoneEdit.setFilters(WdUrls.textFilters);
            } else {
                mPhoneEdit.setFilters(WdUrls.phoneFilters);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are removed before storing, e.g. "123 456" is stored as "123456"; that is the
            // value later sent as the phone.
            mPhoneNum = s.toString().replace(" ", "");
            boolean isValidCountryCode = CountryCodes.nameCodes.containsKey(mZoneName);
            if (mPhoneNum.length() > 0 && isValidCountryCode && mSMSCode.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
            if (mPhoneNum.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
                // shift while typing.
                mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    TextWatcher mSMSCodeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stored raw with no trimming. Any non-empty code enables mNext here; the 6-character
            // minimum is only enforced in sendSMSLoginRequest.
            mSMSCode = s.toString();
            if (CountryCodes.nameCodes.containsKey(mZoneName) && mSMSCode.length() > 0 && mPhoneNum.length() > 0) {
                mNext.setEnabled(true);
            } else {
                mNext.setEnabled(false);
            }
            if (mSMSCode.length() > 0) {
                mSMSCodeClear.setVisibility(View.VISIBLE);
            } else {
                mSMSCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };

}
