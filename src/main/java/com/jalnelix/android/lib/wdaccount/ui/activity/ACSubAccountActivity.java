/*
 * Runs the sub-account login form: zone code, phone number, sub-account name and password. Four
 * TextWatchers copy each field into mZoneCode, mPhoneNum, mSubName and mPwd, and each one enables
 * the login button only when the three text values are non-empty and the shown zone name is a key
 * of CountryCodes.nameCodes. The zone can also be chosen in ACSelectCountryActivity, which is
 * started with request code 2 and answers with result code 4. submit checks the cached values,
 * then sends an ACSubLoginRequest through ACThorClient, whose handler finishes the login or shows
 * the error.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACSubLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.jalnelix.android.lib.wdaccount.utils.WdUrls;

/**
 * <p/>
 * 子账号
 */
public class ACSubAccountActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mZoneEdit;
    private TextView mZoneNameView;
    private EditText mPhoneEdit;
    private ImageView mPhoneClear;
    private EditText mSubNameEdit;
    private ImageView mSubClear;
    private EditText mPwdEdit;
    private ImageView mPwdClear;
    private ImageView mPwdVisible;
    private Button mLogin;

    /**
     * Cached copies of the inputs, kept current by the watchers; the request is built from these,
     * not from the views. The zone starts at code 86 with its matching name.
     */
    private String mZoneCode = "86";
    private String mZoneName = "中国大陆";
    private String mPhoneNum = "";
    private String mSubName = "";
    private String mPwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Country codes are loaded before initView attaches the watchers, because every watcher
        // consults CountryCodes.nameCodes.
        CountryCodes.loadCountryCodes(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the phone field with the cursor at its end, and the soft keyboard is
        // requested 200 ms later through a Handler on the main thread.
        mPhoneEdit.requestFocus();
        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UiUtils.showSoftInput(ACSubAccountActivity.this, mPhoneEdit);
            }

        }, 200);

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activitySubAccount, parent, false);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // The help entry exists only when tracking is enabled; clicking it logs an event and opens
        // the help page in ACWebViewActivity, reusing an existing instance through CLEAR_TOP and
        // SINGLE_TOP.
        if (WDAccountSdk.getInstance().isTrackEnabled()) {
            MenuItem register = menu.add("帮助");
            register.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            register.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("SUBACCOUNTLOGIN", "login-subaccountlogin-help");
                    Intent intent = new Intent(ACSubAccountActivity.this, ACWebViewActivity.class);
                    intent.putExtra("url", WdUrls.getVmsPage14728Url());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ACSubAccountActivity.this.startActivity(intent);
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 4, the one the country picker sets, is handled here; any other result
        // goes to the base class.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 2:
                // setText fires mZoneCodeTextWatcher synchronously, so mZoneCode and the button
                // state are updated while the name view still shows the old name; the next line
                // then replaces the shown name with the picked one. 86 is used if the extra is
                // absent.
                mZoneEdit.setText(data.getIntExtra("mCode", 86) + "");
                mZoneNameView.setText(data.getStringExtra("mZoneName"));
                break;

            default:
                break;
        }

    }

    /**
     * Keeps mZoneCode in step with the zone field, re-derives the zone name when it no longer
     * matches the code, and swaps the phone input filters.
     */
    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Parsing and re-printing the number drops leading zeros, e.g. "086" becomes 86 and
            // then "86". Empty text leaves code at 0 and mZoneCode empty; text that does not parse
            // as an int is logged and kept as typed, with code still 0.
            mZoneCode = s.toString();

            int code = 0;

            if (!TextUtils.isEmpty(mZoneCode)) {

                try {
                    code = Integer.valueOf(mZoneCode);
                    mZoneCode = code + "";

                } catch (NumberFormatException e) {
                    UiUtils.getLogger().error("ACSubAccountActivity get zoneCode error", e);

                }
            }

            // The shown name is kept only if nameCodes knows it and maps it to the current code;
            // otherwise it is replaced by CountryCodes.getCountryName for the parsed code, which
            // is 0 for empty or unparsable text.
            mZoneName = mZoneNameView.getText().toString();
            if (!CountryCodes.nameCodes.containsKey(mZoneName)
                    || !mZoneCode.equals(CountryCodes.nameCodes
                    .get(mZoneName))) {
                mZoneNameView.setText(CountryCodes.getCountryName(ACSubAccountActivity.this, code));
                mZoneName = mZoneNameView.getText().toString();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // onTextChanged has already refreshed mZoneName, so this check sees the name that
            // matches the new code.
            if (CountryCodes.nameCodes.containsKey(mZoneName)
                    && mPhoneNum.length() > 0
                    && mPwd.length() > 0
                    && mSubName.length() > 0) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            // Zone 86 gets WdUrls.phoneFilters on the phone field; every other zone gets
            // WdUrls.textFilters.
            if (!mZoneCode.equals("86")) {
                mPhoneEdit.setFilters(WdUrls.textFilters);
            } else {
                mPhoneEdit.setFilters(WdUrls.phoneFilters);
            }
        }
    };
    TextWatcher mPhoneNumTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are removed before caching, so "138 0013" is stored as "1380013" and the
            // length checks and the request use the compacted number.
            mPhoneNum = s.toString().replace(" ", "");
            boolean enable = mPhoneNum.length() > 0 && CountryCodes.nameCodes.containsKey(mZoneName) && mPwd.length() > 0 && mSubName.length() > 0;
            if (enable) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            // The clear icon follows the text: shown while the field holds anything, gone when it
            // is empty.
            if (mPhoneNum.length() > 0) {
                mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                mPhoneClear.setVisibility(View.GONE);
            }
        }
    };
    TextWatcher mSubAccountNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the phone number, the sub-account name is cached as typed, spaces included.
            mSubName = s.toString();
            boolean enable = mSubName.length() > 0 && mPhoneNum.length() > 0 && CountryCodes.nameCodes.containsKey(mZoneName) && mPwd.length() > 0;
            if (enable) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            if (mSubName.length() > 0) {
                mSubClear.setVisibility(View.VISIBLE);
            } else {
                mSubClear.setVisibility(View.GONE);
            }
        }
    };
    TextWatcher mPasswordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The password is cached unchanged; its minimum length of 6 is only checked in submit,
            // so the button enables on a single character once the other fields are filled.
            mPwd = s.toString();
            boolean enable = mPwd.length() > 0 && CountryCodes.nameCodes.containsKey(mZoneName) && mPhoneNum.length() > 0 && mSubName.length() > 0;
            if (enable) {
                mLogin.setEnabled(true);
            } else {
                mLogin.setEnabled(false);
            }

            if (mPwd.length() > 0) {
                mPwdClear.setVisibility(View.VISIBLE);
            } else {
                mPwdClear.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The zone name opens the country picker with request code 2, answered in
        // onActivityResult.
        if (id == AppResources.WidgetIds.zoneNameView) {
            Intent intent = new Intent(ACSubAccountActivity.this, ACSelectCountryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 2);
        } else if (id == AppResources.WidgetIds.phoneClear) {
            // Clearing a field goes through setText so its watcher resets the cached value,
            // disables the login button and hides the icon.
            mPhoneEdit.setText("");

        } else if (id == AppResources.WidgetIds.subNameClear) {
            mSubNameEdit.setText("");

        } else if (id == AppResources.WidgetIds.pwdClear) {
            mPwdEdit.setText("");

        } else if (id == AppResources.WidgetIds.pwdVisible) {
            // The tag holds the current visibility as a Boolean, set to false in initView; the
            // cast unboxes it, so it must never be null or another type.
            boolean visible = (Boolean) mPwdVisible.getTag();
            if (!visible) {
                mPwdVisible.setTag(true);
                mPwdVisible.setImageResource(AppResources.DrawableIds.pwdShowIcon);
                // Switching the transformation method shows or masks the password; the cursor is
                // moved back to the end each time so typing continues after the last character.
                mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());

            } else {
                mPwdVisible.setTag(false);
                mPwdVisible.setImageResource(AppResources.DrawableIds.pwdHideIcon);
                mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPwdEdit.setSelection(mPwdEdit.getText().length());
            }
        } else if (id == AppResources.WidgetIds.loginButton) {
            submit();

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT moves focus by the view's tag, phone field to sub-account name and sub-account name
        // to password; DONE submits, still gated by the button state. Returning true consumes
        // every editor action, including ones not handled here.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (v.getTag().equals("ac_phone_edit")) {
                mSubNameEdit.requestFocus();
                mSubNameEdit.setSelection(mSubNameEdit.getText()
                        .length());

            } else if (v.getTag().equals("ac_nick_edit")) {
                mPwdEdit.requestFocus();
                mPwdEdit.setSelection(mPwdEdit.getText().length());

            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back event is tracked before the default back handling finishes the screen.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("SUBACCOUNTLOGIN", "login-subaccountlogin-back");
        super.onBackPressed();
    }

    private void initView() {
        setTitle("子账号登录");
        mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zoneEdit);
        mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zoneNameView);
        mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phoneEdit);
        mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phoneClear);
        mSubNameEdit = (EditText) findViewById(AppResources.WidgetIds.subNameEdit);
        mSubClear = (ImageView) findViewById(AppResources.WidgetIds.subNameClear);
        mPwdEdit = (EditText) findViewById(AppResources.WidgetIds.pwdEdit);
        mPwdClear = (ImageView) findViewById(AppResources.WidgetIds.pwdClear);
        mPwdVisible = (ImageView) findViewById(AppResources.WidgetIds.pwdVisible);
        // The visibility tag must be set here, before the toggle can be clicked.
        mPwdVisible.setTag(false);
        mLogin = (Button) findViewById(AppResources.WidgetIds.loginButton);

        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mSubClear.setOnClickListener(this);
        mPwdClear.setOnClickListener(this);
        mPwdVisible.setOnClickListener(this);
        mLogin.setOnClickListener(this);

        // Only one clear icon is visible at a time: focusing the zone field hides all three, and
        // focusing a text field shows its own icon when it has text and hides the other two.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPhoneClear.getVisibility() == View.VISIBLE) {
                        mPhoneClear.setVisibility(View.GONE);
                    }
                    if (mSubClear.getVisibility() == View.VISIBLE) {
                        mSubClear.setVisibility(View.GONE);
                    }
                    if (mPwdClear.getVisibility() == View.VISIBLE) {
                        mPwdClear.setVisibility(View.GONE);
                    }
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPhoneNum.length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
                        mPhoneClear.setVisibility(View.VISIBLE);
                    }
                    if (mSubClear.getVisibility() == View.VISIBLE) {
                        mSubClear.setVisibility(View.GONE);
                    }
                    if (mPwdClear.getVisibility() == View.VISIBLE) {
                        mPwdClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPhoneEdit.setOnEditorActionListener(this);

        mSubNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mSubName.length() > 0 && mSubClear.getVisibility() != View.VISIBLE) {
                        mSubClear.setVisibility(View.VISIBLE);
                    }
                    if (mPhoneClear.getVisibility() == View.VISIBLE) {
                        mPhoneClear.setVisibility(View.GONE);
                    }
                    if (mPwdClear.getVisibility() == View.VISIBLE) {
                        mPwdClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        mSubNameEdit.setOnEditorActionListener(this);
        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mPwd.length() > 0 && mPwdClear.getVisibility() != View.VISIBLE) {
                        mPwdClear.setVisibility(View.VISIBLE);
                    }
                    if (mPhoneClear.getVisibility() == View.VISIBLE) {
                        mPhoneClear.setVisibility(View.GONE);
                    }
                    if (mSubClear.getVisibility() == View.VISIBLE) {
                        mSubClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPwdEdit.setOnEditorActionListener(this);

        // Watchers are attached last, after all views are found, since each one reads mLogin and
        // the clear icons.
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mSubNameEdit.addTextChangedListener(mSubAccountNameWatcher);
        mPwdEdit.addTextChangedListener(mPasswordTextWatcher);

    }

    private void submit() {
        // The enabled check repeats the button's gating for the keyboard DONE path, which calls
        // submit without a button press.
        if (!mLogin.isEnabled()) {
            return;
        }
        // Each check either passes or stops the submit: checkPhoneNumber decides on the zone and
        // number, and a password under 6 characters, e.g. "12345", shows a toast.
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        if (mPwd.length() < 6) {
            ToastUtils.showToastResId(this, AppResources.StringIds.passwordTooShort);
            return;
        }
        // The keyboard is hidden before the request starts.
        UiUtils.hideSoftInput(this, mPhoneEdit);
        startSubLoginRequest();
    }

    private void startSubLoginRequest() {
        // Tracks the attempt and shows the loading indicator, which handleRiskError and the
        // onAccountStart task dismiss.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("SUBACCOUNTLOGIN", "login-subaccountlogin-login");
        showLoading();
        ACSubLoginRequest subLogin = new ACSubLoginRequest();
        subLogin.code = mZoneCode;
        subLogin.phone = mPhoneNum;
        subLogin.subId = mSubName;
        subLogin.pwd = mPwd;
        ACThorClient.INSTANCE.execute(subLogin,
                new RiskControlHandler() {
                    @Override
                    public void onRiskRedirect(String url) {
                        // When postSuccessDelay returns true nothing more is done here; otherwise
                        // the page event callback's onAccountStart receives a Task that dismisses
                        // loading and calls loginSuccess.
                        if (postSuccessDelay(url, "sub")) return;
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
                        // The base handling runs first; then the error description is tracked,
                        // loading is dismissed and the same description is shown as a toast.
                        super.handleRiskError(exception);
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("SUBACCOUNTLOGIN", "login-subaccountlogin-login", getErrorDesc(exception));
                        dismissLoading();
                        ToastUtils.showToast(ACSubAccountActivity.this, getErrorDesc(exception));
                    }
                });
    }
}
