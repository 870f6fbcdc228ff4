/*
 * Collects a country calling code and phone number for the find-password flow, then asks the
 * server whether that number is registered. Two TextWatchers keep mZoneCode, mZoneName and
 * mPhoneNum in step with the fields. They enable the next button only when the zone name is a
 * known country and the number is non-empty, and the zone code also picks the phone input filters.
 * The country can be chosen in ACSelectCountryActivity, whose result comes back through
 * onActivityResult. Submitting validates the number and sends ACCheckPhoneStatusRequest, then
 * either confirms an SMS step and opens ACSetPwdActivity or shows a not-registered dialog.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog.SimpleDialogBuilder;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACCheckPhoneStatusRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACCheckPhoneStatusResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.jalnelix.android.lib.wdaccount.utils.WdUrls;

public class ACPhoneInputActivity extends ACBaseActivity
    implements View.OnClickListener, TextView.OnEditorActionListener {

  /**
   * Defaults, replaced in initData by the launching intent's extras when present.
   */
  private String mZoneCode = "86";
  private String mZoneName = "中国大陆";
  private String mPhoneNum = "";

  private EditText mZoneEdit;
  private TextView mZoneNameView;
  private EditText mPhoneEdit;
  private ImageView mPhoneClear;
  private Button mNext;

  TextWatcher mZoneCodeTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Parses the typed code as an integer to normalise it, so "086" becomes 86 and then "86".
      // With non-numeric text such as "8a", mZoneCode keeps the raw string and areaCode stays 0.
      // With empty text, mZoneCode is empty and areaCode is 0.
      mZoneCode = s.toString();
      int areaCode = 0;
      if (!TextUtils.isEmpty(mZoneCode)) {
        try {
          areaCode = Integer.valueOf(mZoneCode);
          mZoneCode = "" + areaCode;
        } catch (NumberFormatException e) {
          UiUtils.getLogger().error("ACPhoneInputActivity get zoneCode error", e);
        }
      }
      mZoneName = mZoneNameView.getText().toString();
      // The displayed name is kept only if it is a known name whose code equals the typed code.
      // Otherwise it is replaced by the name looked up for areaCode, so typing 1 while the view
      // shows the name mapped to "86" swaps in the name for code 1.
      if (!(CountryCodes.nameCodes.containsKey(mZoneName)) || !mZoneCode.equals(CountryCodes.nameCodes.get(mZoneName))) {
        mZoneNameView.setText(CountryCodes.getCountryName(ACPhoneInputActivity.this, areaCode));
        mZoneName = mZoneNameView.getText().toString();
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs after onTextChanged, so it sees the mZoneName just updated there.
      if (CountryCodes.nameCodes.containsKey(mZoneName) && mPhoneNum.length() > 0) {
        mNext.setEnabled(true);
      } else {
        mNext.setEnabled(false);
      }
      // Only code 86 gets phoneFilters; any other code, including empty or unparsable text, gets
      // textFilters.
      if (!mZoneCode.equals("86")) {
        mPhoneEdit.setFilters(WdUrls.textFilters);
      } else {
        mPhoneEdit.setFilters(WdUrls.phoneFilters);
      }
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
      // Spaces are stripped before the length check, so input made only of spaces counts as empty
      // and disables next.
      mPhoneNum = s.toString().replace(" ", "");
      boolean containZone = CountryCodes.nameCodes.containsKey(mZoneName);
      if (mPhoneNum.length() > 0 && containZone) {
        mNext.setEnabled(true);
      } else {
        mNext.setEnabled(false);
      }

      // INVISIBLE rather than GONE keeps the clear icon's space in the layout.
      if (mPhoneNum.length() > 0) {
        mPhoneClear.setVisibility(View.VISIBLE);
      } else {
        mPhoneClear.setVisibility(View.INVISIBLE);
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Country codes are loaded before initData, which looks up the zone name, and before the
    // watchers that query CountryCodes.nameCodes are attached.
    CountryCodes.loadCountryCodes(this);

    initData();
    // initData must run first, because initView writes mZoneCode, mZoneName and mPhoneNum into the
    // views.
    initView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPhoneEdit.requestFocus();
    // Moves the caret to the end of any prefilled number.
    mPhoneEdit.setSelection(mPhoneEdit.getEditableText().toString().length());
    // The keyboard is requested 200 ms after focus, through a Handler bound to the calling
    // thread's looper.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        UiUtils.showSoftInput(ACPhoneInputActivity.this, mPhoneEdit);
      }
    }, 200);
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    // Only resultCode 4 is handled here; with that code, any request other than 2 is dropped
    // without reaching super.
    if(resultCode == 4) {
      switch(requestCode) {
        case 2:
          // Setting the code text fires mZoneCodeTextWatcher, which may rewrite the name view and
          // mZoneName for the new code. The next line then sets the name view to the returned name
          // but leaves mZoneName as the watcher set it. A missing mCode extra falls back to 86.
          mZoneEdit.setText(data.getIntExtra("mCode", 86) + "");
          mZoneNameView.setText(data.getStringExtra("mZoneName"));
          break;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(AppResources.LayoutIds.activityPhoneInput, container, false);
  }

  private void initData() {
    Intent intent = getIntent();
    mZoneCode = intent.getStringExtra("zoneCode");
    // Missing or empty extras fall back to "86" and an empty number.
    if (TextUtils.isEmpty(mZoneCode)) {
      mZoneCode = "86";
    }
    mPhoneNum = intent.getStringExtra("phoneNum");
    if (TextUtils.isEmpty(mPhoneNum)) {
      mPhoneNum = "";
    }
    int areaCode = 0;
    try {
      // An unparsable zone code leaves areaCode at 0, so the name is looked up for 0 while
      // mZoneCode keeps the raw text.
      areaCode = Integer.valueOf(mZoneCode);
    } catch (NumberFormatException e) {
      UiUtils.getLogger().error("ACFrogetPwdActivity get zoneCode error", e);
    }
    mZoneName = CountryCodes.getCountryName(this, areaCode);
  }

  private void initView() {

    setTitle(AppResources.StringIds.findPasswordTitle);
    mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zoneCodeEdit);
    mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zoneNameView);
    mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phoneEdit);
    mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phoneClear);
    mNext = (Button) findViewById(AppResources.WidgetIds.nextButton);

    // These setText calls run before the watchers are added below, so they do not trigger them.
    mZoneEdit.setText(mZoneCode);
    mZoneNameView.setText(mZoneName);
    mPhoneEdit.setText(mPhoneNum);

    // 国家监听
    mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && mPhoneClear.getVisibility() == View.VISIBLE) {
          mPhoneClear.setVisibility(View.INVISIBLE);
        }
      }
    });

    // 手机号监听
    mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-fillPhoneNum");
          // Shows the clear icon again when focus returns to a non-empty number, since focusing
          // the zone field hides it.
          if (mPhoneNum.length() != 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
            mPhoneClear.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    mPhoneEdit.setOnEditorActionListener(this);

    mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
    mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);


    mZoneNameView.setOnClickListener(this);
    mPhoneClear.setOnClickListener(this);
    mNext.setOnClickListener(this);
    // The watchers did not fire for the prefilled text, so the initial button state is set here
    // from the number alone, without the zone-name check the watchers apply.
    mNext.setEnabled(!TextUtils.isEmpty(mPhoneNum));
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == AppResources.WidgetIds.zoneNameView) {
      Intent intent = new Intent(ACPhoneInputActivity.this, ACSelectCountryActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Request code 2 is the one onActivityResult matches to read the selected country.
      startActivityForResult(intent, 2);
    } else if (id == AppResources.WidgetIds.phoneClear) {
      mPhoneEdit.setText("");
    } else if (id == AppResources.WidgetIds.nextButton) {
      submit();
    }

  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Every editor action is consumed by returning true, but only IME_ACTION_DONE submits.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submit();
    }
    return true;
  }

  private void submit() {
    // The keyboard is hidden even when validation then rejects the number.
    UiUtils.hideSoftInput(this,mPhoneEdit);
    // When checkPhoneNumber returns false, submit stops before any tracking, loading or request.
    if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
      return;
    }
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-fillPhoneNum-next");
    showLoading();
    ACCheckPhoneStatusRequest request = new ACCheckPhoneStatusRequest();
    request.code = mZoneCode;
    request.phone = mPhoneNum;
    ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
      @Override
      public void onRiskRedirect(String cidToken) {
        dismissLoading();
        // The string handed to onRiskRedirect is parsed as ACCheckPhoneStatusResponse JSON, and
        // its registration flag picks between the SMS confirmation and the not-registered dialog.
        ACCheckPhoneStatusResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(cidToken, ACCheckPhoneStatusResponse.class);
        if (response.getIsRegisted()) {
          smsValidation();
        } else {
          showUnregisterDialog();
        }
      }

      @Override
      public void handleRiskError(ACException e) {
        // The base handler runs first, then loading is dismissed and the error description is
        // shown as a toast.
        super.handleRiskError(e);
        dismissLoading();
        ToastUtils.showToast(ACPhoneInputActivity.this, ACPhoneInputActivity.this.getErrorDesc(e));
      }
    });

  }

  private void smsValidation() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-next-SendVerificationCode");
    // The message ends with the full number on a new line, e.g. "+86 13800000000".
    String checkMessage = getString(AppResources.StringIds.smsConfirmMessage) + "\n+" + mZoneCode + " " + mPhoneNum;
    Dialog dialog = new SimpleDialogBuilder(this)
        .setTitle(getString(AppResources.StringIds.smsConfirmTitle))
        .setMessage(checkMessage)
        .setPositiveButton(getString(AppResources.StringIds.confirm), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-next-SendVerificationCode-confirm");
            Intent intent = new Intent(ACPhoneInputActivity.this, ACSetPwdActivity.class);
            intent.putExtra("zoneCode", mZoneCode);
            intent.putExtra("phoneNum", mPhoneNum);
            // ACSetPwdActivity receives the zone code, the space-free number and setPassWordType
            // "2".
            intent.putExtra("setPassWordType", "2");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        })
        .setNegativeButton(getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-next-SendVerificationCode-cancel");
          }
        })
        .create();
    // The dialog is not cancelable, so it closes only through confirm or cancel, and each of those
    // records its own event.
    dialog.setCancelable(false);
    // This dialog is built from the network callback, which can arrive after the activity has
    // started finishing; in that case it is not shown.
    if (!isFinishing()) {
      dialog.show();
    }
  }

  private void showUnregisterDialog() {
    ACMonitorManager.INSTANCE.getMonitor().trackEvent("FINDPW","login-findBackPw-fillPhoneNum-next-PhoneNotRegister");
    Dialog dialog = new SimpleDialogBuilder(this)
        .setMessage(getString(AppResources.StringIds.phoneNotRegistered))
        .setPositiveButton(getString(AppResources.StringIds.confirm), null)
        .create();
    // The same finishing check applies here, and this dialog offers only a confirm button with no
    // listener.
    dialog.setCancelable(false);
    if (!isFinishing()) {
      dialog.show();
    }
  }
}
