/*
 * Runs a phone-and-password login screen. onCreate loads the country-code table, reads the zone
 * and phone extras, binds the widgets and then asks for a login-exception notice that can show a
 * banner. Three TextWatchers copy the zone, phone and password fields into mZoneCode, mPhoneNum
 * and mPwd. Each watcher re-evaluates whether the login button is enabled, which needs a zone name
 * present in CountryCodes.nameCodes plus non-empty phone and password. submit validates the input
 * and sends an ACPhoneLoginRequest through ACThorClient, whose error callback sends each error
 * code to a dialog, a toast or only a tracking event. The other widgets lead to SMS login, Wx
 * login, registration, password recovery and a help web page.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.design.utils.DisplayUtils;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.TouchAreaUtils;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.jalnelix.android.lib.wdaccount.utils.WdUrls;

import java.util.Map;

/**
 * The activity is both the click listener and the editor-action listener, so every clickable
 * widget shares onClick and both text fields share onEditorAction.
 */
public class ACLoginHomeActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

  private EditText mZoneEdit;
  private TextView mZoneNameView;
  private EditText mPhoneEdit;
  private ImageView mPhoneClear;
  private EditText mPwdEdit;
  private ImageView mPwdClear;
  private ImageView mPwdVisible;
  private TextView mSMSLogin;
  private Button mLogin;
  private View mWxLogin;
  private LinearLayout mLoginContainer;
  private TextView mLoginExceptionBanner;
  /**
   * Holds the notice parsed in processLoginException; it is only read inside that callback, to
   * decide on the banner.
   */
  private ACLoginExceptionResponse exception;
  private View mLine1;
  private View mLine2;

  /**
   * Passed unchanged as the setPassWordType extra to ACSetPwdActivity in forcedResetPwd; nothing
   * in this class reassigns it.
   */
  private String mSetPassWordType = "2";
  /**
   * The zone code and zone name defaults are overwritten by initData before any widget shows them.
   */
  private String mZoneCode = "86";
  private String mZoneName = "中国大陆";
  /**
   * Holds the phone field text with spaces removed (see mPhoneNumTextWatcher), and this value is
   * what the request and the extras for follow-up screens carry.
   */
  private String mPhoneNum = "";
  private String mPwd = "";
  private String mSource = "defaultLogin";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The country table is loaded first so that the getCountryName lookup in initData and the
    // nameCodes checks in the watchers run against loaded data.
    CountryCodes.loadCountryCodes(this);
    // initData fills the fields that initView writes into the widgets. processLoginException comes
    // last because its callback touches mLoginExceptionBanner and mLoginContainer, which initView
    // binds.
    initData();
    initView();
    processLoginException();
  }

  /**
   * 拉取登录异常信息，需要时显示提示横幅
   * */
  private void processLoginException() {
    // The notice comes back as a JSON body in onRiskRedirect. An empty body, a null parse result
    // or an empty loginStatus leaves the screen unchanged.
    requestLoginException(new RiskControlHandler() {
      @Override
      public void onRiskRedirect(String body) {
        if (!TextUtils.isEmpty(body)) {
          exception =
              ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(body, ACLoginExceptionResponse.class);
          if (null != exception && !TextUtils.isEmpty(exception.loginStatus)) {
            try {
              // The banner is allowed by default. Only when ACUtil.isKnownApp() is true is
              // loginStatus parsed as a map, and then the banner needs a "login_phone" entry equal
              // to false. For example, {"login_phone":true} gives isEnable false,
              // {"login_phone":false} gives true, and a missing key gives false.
              boolean isEnable = true;
              if (ACUtil.isKnownApp()) {
                Map<String, Boolean> result = ACJsonConvertManager.INSTANCE.getJsonConverter()
                    .fromJson(exception.loginStatus, Map.class);
                if (null != result && null != result.get("login_phone")) {
                  isEnable = !result.get("login_phone");
                } else {
                  isEnable = false;
                }
              }
              // The banner also needs non-empty showCopy. Showing it sets the login container's
              // top margin to 15dp, converted to pixels for this display.
              if (isEnable && !TextUtils.isEmpty(exception.showCopy)) {
                mLoginExceptionBanner.setVisibility(View.VISIBLE);
                mLoginExceptionBanner.setText(exception.showCopy);
                // The cast assumes the container sits in a FrameLayout. A ClassCastException here,
                // like a parse failure, is caught below.
                FrameLayout.LayoutParams loginContainerLayoutParam =
                    (FrameLayout.LayoutParams) mLoginContainer.getLayoutParams();
                loginContainerLayoutParam.topMargin = DisplayUtils.dpToPx(ACLoginHomeActivity.this, 15.0f);
                mLoginContainer.setLayoutParams(loginContainerLayoutParam);
              }
            } catch (Exception e) {
              e.printStackTrace();
              ACMonitorManager.INSTANCE.getMonitor().reportError("loginStatus", e.getMessage());
            }
          }
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The Wx auth listener is set again on every resume, so it points at this instance whenever
    // the screen is in front.
    WxAuthHelper.setListener(this);
    // Focus goes to the password field when it already holds text, otherwise to the phone field.
    // In both cases the caret is placed at the end of the existing text.
    if (!TextUtils.isEmpty(mPwd)) {
      mPwdEdit.requestFocus();
      mPwdEdit.setSelection(mPwdEdit.getText().length());
    } else {
      mPhoneEdit.requestFocus();
      mPhoneEdit.setSelection(mPhoneEdit.getText().length());
    }
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Whenever the SDK's getRetryCount() returns anything other than -1, that value is used as the
    // layout resource id to inflate instead of activity_login_home.
    int layoutId = AppResources.LayoutIds.activity_login_home;
    layoutId =
        WDAccountSdk.getInstance().getRetryCount() != -1 ? WDAccountSdk.getInstance().getRetryCount() : layoutId;
    return inflater.inflate(layoutId, container, false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The "子账号" action item is added only when isTrackEnabled() is true. Otherwise the menu is
    // left to the superclass.
    if (WDAccountSdk.getInstance().isTrackEnabled()) {
      MenuItem removeItem = menu.add("子账号");
      removeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      removeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "login-subaccountlogin");
          Intent intent = new Intent(ACLoginHomeActivity.this, ACSubAccountActivity.class);
          // CLEAR_TOP together with SINGLE_TOP reuses an existing ACSubAccountActivity in the task
          // instead of stacking a second copy; the later navigation intents use the same flags for
          // the same reason.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          return true;
        }
      });
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onBackPressed() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "login-back");
    // The host is told the account flow is done, with an empty task, before the back press is
    // handed to the superclass.
    WDAccountSdk.getInstance().getPageEventCallback().onAccountDone(new Task() {
      @Override
      public void execute() {
      }
    });
    try {
      super.onBackPressed();
    } catch (IllegalStateException e) {
      // 页面状态已保存时返回会抛出此异常，直接忽略
    }
  }

  @Override
  protected void onClickNavigation() {
    // The toolbar navigation path sends the same onAccountDone notice as a back press, so both
    // ways of leaving report it.
    WDAccountSdk.getInstance().getPageEventCallback().onAccountDone(new Task() {
      @Override
      public void execute() {
      }
    });
    super.onClickNavigation();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 4 is handled here; every other result goes to the superclass. Request code
    // 2 is the country picker started from onClick.
    if (resultCode != 4) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    switch (requestCode) {
      case 2:
        // Writing the new code into mZoneEdit fires mZoneCodeTextWatcher, which updates mZoneCode,
        // the login button state and the phone input filters. A missing "mCode" extra falls back
        // to 86.
        mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
        mZoneNameView.setText(!TextUtils.isEmpty(data.getStringExtra("mZoneName")) ? data.getStringExtra("mZoneName")
            : "中国大陆");
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The keyboard is hidden whenever the screen loses the foreground.
    UiUtils.hideSoftInput(ACLoginHomeActivity.this, mPhoneEdit);
  }

  private void initData() {
    // A missing or empty zoneCode extra becomes "86", and a missing phoneNum becomes "". Neither
    // field is ever null after this method.
    Intent intent = getIntent();
    mPhoneNum = intent.getStringExtra("phoneNum");
    mZoneCode = intent.getStringExtra("zoneCode");
    if (TextUtils.isEmpty(mZoneCode)) {
      mZoneCode = "86";
    }
    if (TextUtils.isEmpty(mPhoneNum)) {
      mPhoneNum = "";
    }
    // A non-numeric zone code such as "8x" is logged and leaves zoneCode at 0, so the name is then
    // looked up for 0.
    int zoneCode = 0;
    try {
      zoneCode = Integer.valueOf(mZoneCode);
    } catch (NumberFormatException e1) {
      UiUtils.getLogger().error("ACLoginHomeActivity get zoneCode error", e1);
    }
    mZoneName = CountryCodes.getCountryName(this, zoneCode);
  }

  private void initView() {
    setTitle(getString(AppResources.StringIds.login_title));
    mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zone_code_edit);
    mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zone_name);
    mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phone_edit);
    mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phone_clear);
    mPwdEdit = (EditText) findViewById(AppResources.WidgetIds.pwd_edit);
    mPwdClear = (ImageView) findViewById(AppResources.WidgetIds.pwd_clear);
    mPwdVisible = (ImageView) findViewById(AppResources.WidgetIds.pwd_visible);
    // The tag records whether the password is shown, and false matches the hidden state the field
    // starts in. onClick flips it.
    mPwdVisible.setTag(false);
    mSMSLogin = (TextView) findViewById(AppResources.WidgetIds.sms_login);
    mLoginContainer = (LinearLayout) findViewById(AppResources.WidgetIds.login_container);
    mLoginExceptionBanner = (TextView) findViewById(AppResources.WidgetIds.login_exception_banner);
    mLogin = (Button) findViewById(AppResources.WidgetIds.login_btn);
    mWxLogin = findViewById(AppResources.WidgetIds.wx_login);
    mLine1 = findViewById(AppResources.WidgetIds.line1);
    mLine2 = findViewById(AppResources.WidgetIds.line2);
    // These setText calls run before the TextWatchers are attached below, so they do not update
    // mLogin's enabled state or the phone filters.
    mZoneEdit.setText(mZoneCode);
    mZoneNameView.setText(mZoneName);
    mPhoneEdit.setText(mPhoneNum);
    // The three focus listeners keep at most the focused field's clear icon visible. The zone
    // field has no clear icon, so focusing it hides both icons.
    mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (mPhoneClear.getVisibility() == View.VISIBLE) {
            mPhoneClear.setVisibility(View.INVISIBLE);
          }
          if (mPwdClear.getVisibility() == View.VISIBLE) {
            mPwdClear.setVisibility(View.INVISIBLE);
          }
        }
      }
    });
    mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // The phone clear icon appears on focus only if the field already has text.
          if (mPhoneEdit.getText().length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
            mPhoneClear.setVisibility(View.VISIBLE);
          }
          if (mPwdClear.getVisibility() == View.VISIBLE) {
            mPwdClear.setVisibility(View.INVISIBLE);
          }
        }
      }
    });
    // Both fields route IME actions to onEditorAction: NEXT moves to the password field and DONE
    // submits.
    mPhoneEdit.setOnEditorActionListener(this);
    mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          if (mPwdEdit.getText().length() > 0 && mPwdClear.getVisibility() != View.VISIBLE) {
            mPwdClear.setVisibility(View.VISIBLE);
          }
          if (mPhoneClear.getVisibility() == View.VISIBLE) {
            mPhoneClear.setVisibility(View.INVISIBLE);
          }
        }
      }
    });
    mPwdEdit.setOnEditorActionListener(this);
    // The watchers are attached only after the initial text is set, so the login button stays in
    // its layout-defined state until the user edits a field.
    mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
    mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
    mPwdEdit.addTextChangedListener(mPasswordTextWatcher);

    mZoneNameView.setOnClickListener(this);
    mPhoneClear.setOnClickListener(this);
    mPwdClear.setOnClickListener(this);
    mPwdVisible.setOnClickListener(this);
    mSMSLogin.setOnClickListener(this);
    mLogin.setOnClickListener(this);
    mWxLogin.setOnClickListener(this);

    findViewById(AppResources.WidgetIds.register).setOnClickListener(this);
    findViewById(AppResources.WidgetIds.modify_pwd).setOnClickListener(this);
    findViewById(AppResources.WidgetIds.login_problem).setOnClickListener(this);

    // Each of the three text links gets its tappable area widened by 50 on every side through
    // TouchAreaUtils.
    TouchAreaUtils.expandTouchArea(findViewById(AppResources.WidgetIds.register), 50, 50, 50, 50);
    TouchAreaUtils.expandTouchArea(findViewById(AppResources.WidgetIds.modify_pwd), 50, 50, 50, 50);
    TouchAreaUtils.expandTouchArea(findViewById(AppResources.WidgetIds.login_problem), 50, 50, 50, 50);

    // The Wx button is shown only when the SDK is in debug mode and Wx is installed; in every
    // other case it is removed from the layout.
    if (WDAccountSdk.getInstance().isDebug() && WxAuthHelper.isWxInstalled()) {
      //判断微信是否安装
      mWxLogin.setVisibility(View.VISIBLE);
    } else {
      mWxLogin.setVisibility(View.GONE);
    }
    // Each optional link follows one SDK flag: SMS login follows isLogEnabled, register follows
    // isNativeEnabled, modify_pwd follows isSslEnabled and login_problem follows isLoginEnabled.
    if (WDAccountSdk.getInstance().isLogEnabled()) {
      mSMSLogin.setVisibility(View.VISIBLE);
    } else {
      mSMSLogin.setVisibility(View.GONE);
    }
    if (WDAccountSdk.getInstance().isNativeEnabled()) {
      findViewById(AppResources.WidgetIds.register).setVisibility(View.VISIBLE);
    } else {
      findViewById(AppResources.WidgetIds.register).setVisibility(View.GONE);
    }
    if (WDAccountSdk.getInstance().isSslEnabled()) {
      findViewById(AppResources.WidgetIds.modify_pwd).setVisibility(View.VISIBLE);
    } else {
      findViewById(AppResources.WidgetIds.modify_pwd).setVisibility(View.GONE);
    }

    if (WDAccountSdk.getInstance().isLoginEnabled()) {
      findViewById(AppResources.WidgetIds.login_problem).setVisibility(View.VISIBLE);
    } else {
      findViewById(AppResources.WidgetIds.login_problem).setVisibility(View.GONE);
    }
    // The separators follow the three link flags. All three on shows both lines. Register plus
    // exactly one other shows only line1. No register but both others shows only line2. For
    // example, native off, ssl on and login off falls to the last branch and hides both.
    if (WDAccountSdk.getInstance().isNativeEnabled()
        && WDAccountSdk.getInstance().isSslEnabled()
        && WDAccountSdk.getInstance().isLoginEnabled()) {
      // 注册 修改密码 无法登录
      mLine1.setVisibility(View.VISIBLE);
      mLine2.setVisibility(View.VISIBLE);
    } else if (WDAccountSdk.getInstance().isNativeEnabled()
        && (WDAccountSdk.getInstance().isSslEnabled() || WDAccountSdk.getInstance().isLoginEnabled())) {
      // 注册 修改密码(无法登录) 二选一
      mLine1.setVisibility(View.VISIBLE);
      mLine2.setVisibility(View.GONE);
    } else if (!WDAccountSdk.getInstance().isNativeEnabled()
        && WDAccountSdk.getInstance().isSslEnabled()
        && WDAccountSdk.getInstance().isLoginEnabled()) {
      // 修改密码 无法登录
      mLine1.setVisibility(View.GONE);
      mLine2.setVisibility(View.VISIBLE);
    } else {
      // 其余情况不显示分隔线
      mLine1.setVisibility(View.GONE);
      mLine2.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Dispatch goes by view id through an if-chain; an id not listed does nothing.
    int vId = v.getId();
    if (vId == AppResources.WidgetIds.zone_name) {
      Intent intent = new Intent(ACLoginHomeActivity.this, ACSelectCountryActivity.class);
      startActivityForResult(intent, 2);
    } else if (vId == AppResources.WidgetIds.phone_clear) {
      mPhoneEdit.setText("");
    } else if (vId == AppResources.WidgetIds.pwd_clear) {
      mPwdEdit.setText("");
    } else if (vId == AppResources.WidgetIds.pwd_visible) {
      // The tag is read as a Boolean, so it must have been set before the first click, which
      // initView does.
      if (!((Boolean) mPwdVisible.getTag())) {
        mPwdVisible.setTag(true);
        mPwdVisible.setImageResource(AppResources.DrawableIds.ic_pwd_shown);
        // 如果选中，显示密码
        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPwdEdit.setSelection(mPwdEdit.getText().length());
      } else {
        mPwdVisible.setTag(false);
        mPwdVisible.setImageResource(AppResources.DrawableIds.ic_pwd_hidden);
        // 否则隐藏密码
        mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPwdEdit.setSelection(mPwdEdit.getText().length());
      }
    } else if (vId == AppResources.WidgetIds.sms_login) {
      goToSMSLogin();
    } else if (vId == AppResources.WidgetIds.login_btn) {
      submit();
    } else if (vId == AppResources.WidgetIds.wx_login) {
      goToWxLogin();
    } else if (vId == AppResources.WidgetIds.register) {
      goToRegister();
    } else if (vId == AppResources.WidgetIds.modify_pwd) {
      goToModifyPwd();
    } else if (vId == AppResources.WidgetIds.login_problem) {
      goToLoginProblem();
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // True is returned for every action, so even actions other than DONE and NEXT are treated as
    // handled and get no default IME behaviour.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submit();
    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
      mPwdEdit.requestFocus();
      mPwdEdit.setSelection(mPwdEdit.getText().length());
    }
    return true;
  }

  /**
   * The zone watcher normalises the code in onTextChanged: "086" parses to 86 and is stored as
   * "86". Non-numeric text is kept as typed, while zoneCode stays 0.
   */
  TextWatcher mZoneCodeTextWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      mZoneCode = s.toString();

      int zoneCode = 0;
      if (!TextUtils.isEmpty(mZoneCode)) {
        try {
          zoneCode = Integer.valueOf(mZoneCode);
          mZoneCode = "" + zoneCode;
        } catch (NumberFormatException e) {
          UiUtils.getLogger().error("ACLoginInputActivity get zoneCode error", e);
        }
      }
      // The displayed name is kept only if it is a key in nameCodes whose value equals the current
      // code. For example, typing "1" while the name maps to "86" fails the check, and the name is
      // replaced with getCountryName for 1.
      mZoneName = mZoneNameView.getText().toString();
      if (!CountryCodes.nameCodes.containsKey(mZoneName)
          || !mZoneCode.equals(CountryCodes.nameCodes.get(mZoneName))) {
        mZoneNameView.setText(CountryCodes.getCountryName(ACLoginHomeActivity.this, zoneCode));
        mZoneName = mZoneNameView.getText().toString();
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // afterTextChanged runs after onTextChanged has refreshed mZoneName, so the enable check
      // sees the name that matches the new code.
      if (CountryCodes.nameCodes.containsKey(mZoneName)
          && mPhoneEdit.length() > 0 && mPwdEdit.length() > 0) {
        // 区号合法且手机号、密码都已填写时才可登录
        mLogin.setEnabled(true);
      } else {
        mLogin.setEnabled(false);
      }

      // Zone "86" gets WdUrls.phoneFilters on the phone field, and any other code, including an
      // empty one, gets WdUrls.textFilters.
      if (!mZoneCode.equals("86")) {
        mPhoneEdit.setFilters(WdUrls.textFilters);
      } else {
        mPhoneEdit.setFilters(WdUrls.phoneFilters);
      }
    }
  };

  TextWatcher mPhoneNumTextWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      // Spaces are removed only from the stored mPhoneNum, and the enable check below uses the raw
      // field length.
      mPhoneNum = s.toString().replace(" ", "");

      boolean legalZoneCode = CountryCodes.nameCodes.containsKey(mZoneName);
      if (s.length() > 0 && legalZoneCode && mPwdEdit.length() > 0) {
        mLogin.setEnabled(true);
      } else {
        mLogin.setEnabled(false);
      }
      if (s.length() > 0) {
        mPhoneClear.setVisibility(View.VISIBLE);
      } else {
        // An empty phone field makes its clear icon INVISIBLE, which keeps its space. The password
        // clear icon below uses GONE instead.
        mPhoneClear.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  };

  TextWatcher mPasswordTextWatcher = new TextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      // The password is stored exactly as typed, and submit measures this value for its length
      // check.
      mPwd = s.toString();

      boolean legalZoneCode = CountryCodes.nameCodes.containsKey(mZoneName);
      if (s.length() > 0 && legalZoneCode && mPhoneEdit.length() > 0) {
        mLogin.setEnabled(true);
      } else {
        mLogin.setEnabled(false);
      }
      if (s.length() > 0) {
        mPwdClear.setVisibility(View.VISIBLE);
      } else {
        mPwdClear.setVisibility(View.GONE);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  };

  private void submit() {
    // The keyboard is hidden before validation so that error toasts are not covered by it.
    UiUtils.hideSoftInput(ACLoginHomeActivity.this, mPhoneEdit);
    // checkPhoneNumber decides on the zone and phone pair. On rejection nothing is sent and the
    // loading indicator is never shown.
    if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
      return;
    }

    // Passwords shorter than 6 characters are rejected locally; for example, "12345" shows the
    // pwd_too_short toast and sends nothing.
    if (mPwd.length() < 6) {
      ToastUtils.showToastResId(this, AppResources.StringIds.pwd_too_short);
      return;
    }

    startLoginRequest();
  }

  private void goToSMSLogin() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("MSGLOGIN", "login-MsgCodeLogin");
    Intent intent = new Intent(ACLoginHomeActivity.this, ACSMSLoginActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("zoneCode", mZoneCode);
    intent.putExtra("phoneNum", mPhoneNum);
    startActivity(intent);
  }

  private void goToWxLogin() {
    sendWxLoginRequest();
  }

  /**
   * The register link is made unclickable for 3000 ms so that repeated taps do not start several
   * auth flows. The Handler posts the re-enable to the thread that created it.
   */
  private void goToRegister() {
    findViewById(AppResources.WidgetIds.register).setClickable(false);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        findViewById(AppResources.WidgetIds.register).setClickable(true);
      }
    }, 3000);
    showLoading();

    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "login-register-click");

    // The loading indicator is shown first, and JVerifyManager.loginAuth receives this activity,
    // null and -1.
    JVerifyManager.INSTANCE.loginAuth(this, null, -1);
  }

  private void goToModifyPwd() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW", "login-findBackPw");
    Intent intent = new Intent(ACLoginHomeActivity.this, ACPhoneInputActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  private void goToLoginProblem() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("CANNOTLOGIN", "login-loginFail");
    Intent intent = new Intent(ACLoginHomeActivity.this, ACWebViewActivity.class);
    // A stored help URL is preferred; an empty or missing one falls back to
    // WdUrls.getLoginHelpUrl().
    String url = ACDataManager.INSTANCE.loadLoginProblemWebUrl();
    intent.putExtra("url", TextUtils.isEmpty(url) ? WdUrls.getLoginHelpUrl() : url);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
  }

  private void startLoginRequest() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login");
    // Loading stays up until either callback dismisses it.
    showLoading();
    final ACPhoneLoginRequest request = new ACPhoneLoginRequest();
    request.code = mZoneCode;
    request.phone = mPhoneNum;
    request.pwd = mPwd;
    // The request carries the normalised zone code, the space-free phone number and the raw
    // password.
    ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
      @Override
      public void onRiskRedirect(String redirect) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("login", "loginSuccess", "", "mobile");
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwloginSuccess");
        // When postSuccessDelay returns true, success handling is left to it. Otherwise the host's
        // onAccountStart receives a task that dismisses loading and calls loginSuccess, so that
        // finish step waits until the host runs the task.
        if (!postSuccessDelay(redirect, "phone")) {
          WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
            @Override
            public void execute() {
              dismissLoading();
              loginSuccess();
            }
          });
        }
      }

      @Override
      public void handleRiskError(ACException exception) {
        ACMonitorManager.INSTANCE.getMonitor()
            .trackEvent("login", "loginFailed", String.valueOf(exception.getMessage()), "mobile");
        // The inherited handler runs before loading is dismissed and before the code checks below.
        super.handleRiskError(exception);
        dismissLoading();

        int code = exception.getCode();
        // Risky errors are only tracked here, and codes 420064 and server-control errors skip even
        // that event. Of the remaining codes, 420009, 44020 and 91120 each open a dialog, and
        // every other code ends in a toast.
        if (isRiskyError(exception)) {
          if (exception.getCode() != 420064 && !isServerControl(exception)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-risk-Verification");
          }
        } else if (code == 420009) {
          showUnregisterDialog(exception.getDescription());
        } else if (code == 44020) {
          forcedResetPwd(exception.getDescription());
        } else if (code == 91120) {
          showWrongPwdDialog(exception.getDescription());
        } else {
          // The toast event defaults to "networkProblem" and becomes "serviceException" for a
          // positive code. For example, code 500 logs serviceException and code -1 logs
          // networkProblem. Codes 44011 and 91130 log their own events instead.
          String toastEvent = "networkProblem";
          if (code == 44011) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-PwErrorToast");
          } else if (code == 91130) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-risk-ForbidPwLoginToast");
          } else {
            if (code > 0) {
              toastEvent = "serviceException";
            }
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-CannotLoginToast", toastEvent);
          }
          // Every code that reaches this branch shows the description returned by getErrorDesc as
          // a toast.
          ToastUtils.showToast(ACLoginHomeActivity.this, getErrorDesc(exception));
        }
      }
    });
  }

  private void showUnregisterDialog(String title) {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-phoneNotRegister");
    String defaultTitle = getString(AppResources.StringIds.phone_not_registered);
    // A null or empty server title falls back to the phone_not_registered string.
    title = TextUtils.isEmpty(title) ? defaultTitle : title;
    Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this).setTitle(title)
        .setPositiveButton(AppResources.StringIds.go_register, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-phoneNotRegister-goRegister");
            Intent intent = new Intent(ACLoginHomeActivity.this, ACRegisterActivity.class);
            // The register screen gets the current phone number and zone code, so the user does
            // not retype them.
            intent.putExtra("phoneNum", mPhoneNum);
            intent.putExtra("zoneCode", mZoneCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        })
        .setNegativeButton(getString(AppResources.StringIds.retype_phone), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-phoneNotRegister-rewrite");
          }
        })
        .create();
    // The dialog cannot be cancelled, so it closes only through one of its buttons. It is also
    // shown only while the activity is not finishing, because the network callback can arrive
    // after the user has left.
    dialog.setCancelable(false);
    if (!isFinishing()) {
      dialog.show();
    }
  }

  private void forcedResetPwd(String title) {
    // The default title joins the zone code and phone number with the tip string. For example,
    // zone "86" and phone "5550100" give "账号+86 5550100" followed by force_reset_pwd_tip.
    String defaultTitle = "账号+" + mZoneCode + " " + mPhoneNum + getString(AppResources.StringIds.force_reset_pwd_tip);
    title = TextUtils.isEmpty(title) ? defaultTitle : title;
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-forceFindbackPw");
    Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this).setTitle(title)
        .setPositiveButton(getString(AppResources.StringIds.reset_pwd), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-forceFindbackPw-modifyPw");
            // The reset screen gets the zone code, the phone number and mSetPassWordType.
            Intent intent = new Intent(ACLoginHomeActivity.this, ACSetPwdActivity.class);
            intent.putExtra("zoneCode", mZoneCode);
            intent.putExtra("phoneNum", mPhoneNum);
            intent.putExtra("setPassWordType", mSetPassWordType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        })
        .setNegativeButton(getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-forceFindbackPw-cancel");
          }
        })
        .create();
    dialog.setCancelable(false);
    if (!isFinishing()) {
      dialog.show();
    }
  }

  private void showWrongPwdDialog(String title) {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-PwError5TimesToast");
    // Unlike the other two dialogs, this one uses the given title as it is, with no fallback for
    // an empty value.
    Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this).setTitle(title)
        .setPositiveButton(getString(AppResources.StringIds.reset_pwd), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-PwError5TimesToast-findBackPw");
            // The recovery screen is started with the current zone code and phone number, unlike
            // goToModifyPwd, which sends no extras.
            Intent intent = new Intent(ACLoginHomeActivity.this, ACPhoneInputActivity.class);
            intent.putExtra("zoneCode", mZoneCode);
            intent.putExtra("phoneNum", mPhoneNum);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        })
        .setNegativeButton(getString(AppResources.StringIds.wrong_pwd_cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "PwLogin-login-PwError5TimesToast-cancel");
          }
        })
        .create();
    dialog.setCancelable(false);
    if (!isFinishing()) {
      dialog.show();
    }
  }
}
