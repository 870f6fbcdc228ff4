/*
 * A registration screen where the user enters a country calling code and a phone number, accepts
 * the listed agreements and submits. Text watchers keep mZoneCode, mZoneName and mPhoneNum in step
 * with the fields and swap the phone field's input filters. On submit, local checks run first,
 * then an ACCheckPhoneStatusRequest is sent. The parsed reply picks either a dialog that offers
 * login or a confirmation dialog that opens ACSetPwdActivity. The agreement line is built as HTML,
 * and its links are replaced by spans that open ACWebViewActivity.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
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

public class ACRegisterActivity extends ACBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText      mZoneEdit, mPhoneEdit;
    private TextView      mZoneNameView, mAgreementText;
    private ImageView     mPhoneClear;
    private Button        mRegister;

    /**
     * These starting values are overwritten by initData before any view shows them. mZoneCode and
     * mPhoneNum are the values that are checked, submitted and forwarded to the next screens.
     */
    private String        mZoneName  = "中国大陆";
    private String        mZoneCode  = "86";
    private String        mPhoneNum  = "";

    private CheckBox      mAgreementBox;
    /**
     * Mirrors the checkbox. initView reads the layout's initial checked state, so this true only
     * holds until then.
     */
    private boolean       mAgreementChecked = true;
    private String        mSource           = "defaultRegister";


    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned without being added to viewGroup.
        return layoutInflater.inflate(AppResources.LayoutIds.ac_activity_register, viewGroup, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initData and initView, which both call CountryCodes.getCountryName;
        // the zone watcher also reads CountryCodes.nameCodes.
        CountryCodes.loadCountryCodes(this);

        // initData fills the fields that initView then writes into the widgets, so the order
        // matters.
        initData();
        initView();

        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register");
    }

    @Override
    public void onBackPressed() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-back");
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focusing the phone field also fires its focus listener, which shows the clear icon when
        // a number was prefilled. The cursor is then moved past the last character.
        mPhoneEdit.requestFocus();
        mPhoneEdit.setSelection(mPhoneEdit.getText().toString().length());

        //  获取焦点后延时0.2秒弹出软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showSoftInput(ACRegisterActivity.this, mPhoneEdit);
            }
        }, 200);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 is handled here, and only for request code 2, which the country
        // picker is started with in onClick; every other result code goes to super.
        if (resultCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (2 == requestCode) {
                // Setting this text fires mZoneCodeTextWatcher, which normalises mZoneCode, may
                // rewrite the zone name and swaps filters. The next line runs afterwards, so the
                // picker's mZoneName wins over any name the watcher chose.
                mZoneEdit.setText("" + data.getIntExtra("mCode", 86));
                mZoneNameView.setText(data.getStringExtra("mZoneName"));
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.WidgetIds.zone_name) {
            Intent intent = new Intent(this, ACSelectCountryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 2);
        } else if (id == AppResources.WidgetIds.phone_clear) {
            // Clearing fires mPhoneNumTextWatcher, which empties mPhoneNum and hides this icon.
            mPhoneEdit.setText("");
        } else if (id == AppResources.WidgetIds.register_button) {
            submit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE submits, but true is returned for every action, so the editor's
        // default handling of other actions is always consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submit();
        }
        return true;
    }

    TextWatcher mZoneCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // mZoneCode is normalised through an int. For example, "086" becomes 86 and then "86". If
        // parsing fails, as with "8a", the error is logged, mZoneCode keeps the raw text and iCode
        // stays 0. Empty input also leaves iCode at 0.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mZoneCode = s.toString();
            int iCode = 0;
            if (!TextUtils.isEmpty(mZoneCode)) {
                try {
                    iCode = Integer.valueOf(mZoneCode);
                    mZoneCode = iCode + "";
                } catch (NumberFormatException e) {
                    UiUtils.getLogger().error("ACRegisterInputActivity get zoneCode error", e);
                }
            }

            mZoneName = mZoneNameView.getText().toString();
            // The shown name is kept only if nameCodes maps it to exactly the new code. Otherwise
            // it is replaced by getCountryName(iCode). For example, if the name maps to "86" and
            // the user types "1", the name is looked up again for 1.
            if (!CountryCodes.nameCodes.containsKey(mZoneName)
                    || !mZoneCode.equals(CountryCodes.nameCodes.get(mZoneName))) {
                mZoneNameView.setText(CountryCodes.getCountryName(ACRegisterActivity.this, iCode));
                mZoneName = mZoneNameView.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This compares the normalised code, so "086" also gets phoneFilters. Any other code,
            // including empty or unparsable input, gets textFilters.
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
            // Spaces are stripped, so "138 0013" is stored as "1380013". This stored value is what
            // submit checks and sends, not the raw field text.
            mPhoneNum = s.toString().replace(" ", "");
            // Together with the two focus listeners, this shows the clear icon only when the
            // stored number is non-empty.
            if (mPhoneNum.length() > 0) {
                ACRegisterActivity.this.mPhoneClear.setVisibility(View.VISIBLE);
            } else {
                ACRegisterActivity.this.mPhoneClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initData() {
        Intent intent = getIntent();
        // Reads the same "zoneCode" and "phoneNum" extra keys this class puts when it starts the
        // login and password screens. A missing or empty value falls back to "86" or "".
        mZoneCode = intent.getStringExtra("zoneCode");
        if (TextUtils.isEmpty(mZoneCode)) {
            mZoneCode = "86";
        }
        mPhoneNum = intent.getStringExtra("phoneNum");
        if (TextUtils.isEmpty(mPhoneNum)) {
            mPhoneNum = "";
        }

        int iCode = 0;
        // If the code is not numeric, the error is logged and the name is looked up for 0, while
        // mZoneCode keeps the raw string.
        try {
            iCode = Integer.valueOf(mZoneCode);
        } catch (NumberFormatException e) {
            UiUtils.getLogger().error("ACRegisterActivity get zoneCode error", e);
        }
        mZoneName = CountryCodes.getCountryName(this, iCode);
    }

    private void initView() {
        setTitle(AppResources.StringIds.register_title);

        mZoneEdit = (EditText) findViewById(AppResources.WidgetIds.zone_code);
        mZoneNameView = (TextView) findViewById(AppResources.WidgetIds.zone_name);
        mPhoneEdit = (EditText) findViewById(AppResources.WidgetIds.phone_edit);
        mPhoneClear = (ImageView) findViewById(AppResources.WidgetIds.phone_clear);
        mAgreementBox = (CheckBox) findViewById(AppResources.WidgetIds.agreement_box);
        mAgreementText = (TextView) findViewById(AppResources.WidgetIds.agreement_text);
        mRegister = (Button) findViewById(AppResources.WidgetIds.register_button);

        // These texts are set before the watchers are added below, so they do not fire the
        // watchers. The clear icon instead comes from the phone focus listener when onResume
        // focuses that field.
        mZoneEdit.setText(mZoneCode);
        mZoneNameView.setText(mZoneName);
        mPhoneEdit.setText(mPhoneNum);
        mAgreementChecked = mAgreementBox.isChecked();

        // Focusing the zone field hides the phone clear icon. The next listener shows it again
        // when the phone field regains focus with text in it.
        mZoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPhoneClear.getVisibility() == View.VISIBLE) {
                    mPhoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        mPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPhoneNum.length() > 0 && mPhoneClear.getVisibility() != View.VISIBLE) {
                    mPhoneClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mPhoneEdit.setOnEditorActionListener(this);
        mZoneEdit.addTextChangedListener(mZoneCodeTextWatcher);
        mPhoneEdit.addTextChangedListener(mPhoneNumTextWatcher);
        mAgreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAgreementChecked = isChecked;
                CountryCodes.nameCodes.containsKey(mZoneName);
            }
        });
        mZoneNameView.setOnClickListener(this);
        mPhoneClear.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        // buildAgreement produces the HTML string, and initAgreement renders it and rewires its
        // links.
        initAgreement(buildAgreement());
    }

    private void submit() {
        // The keyboard is hidden first, so it goes away even when validation stops the submit.
        UiUtils.hideSoftInput(this, mPhoneEdit);
        // The phone check runs before the agreement check, so a bad number is reported ahead of an
        // unchecked box. Both stop before any tracking or network call.
        if (!checkPhoneNumber(mZoneCode, mPhoneNum)) {
            return;
        }
        if (!mAgreementChecked) {
            ToastUtils.showToastResId(this, AppResources.StringIds.agreement_not_checked);
            return;
        }

        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next");

        ACCheckPhoneStatusRequest request = new ACCheckPhoneStatusRequest();
        request.code = mZoneCode;
        request.phone = mPhoneNum;

        // The loading indicator stays up until one of the two callbacks below dismisses it.
        showLoading();
        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String body) {
                dismissLoading();
                // The body is parsed as ACCheckPhoneStatusResponse. getIsRegisted chooses between
                // the already-registered dialog and the confirm-and-continue dialog.
                ACCheckPhoneStatusResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(body, ACCheckPhoneStatusResponse.class);
                if (response.getIsRegisted()) {
                    showRegisteredDialog();
                } else {
                    smsValidation();
                }
            }

            @Override
            public void handleRiskError(ACException e) {
                // super runs before the loading indicator is dismissed and the toast built from
                // getErrorDesc is shown.
                super.handleRiskError(e);
                dismissLoading();
                ToastUtils.showToast(ACRegisterActivity.this, ACRegisterActivity.this.getErrorDesc(e));
            }
        });
    }

    private String buildAgreement() {
        String agreement;
        // When the SDK supplies a non-empty list, the prefix is written once and each agreement
        // becomes an anchor with its URL and name. With two agreements A and B, the result is
        // prefix + " <a href='uA'>A</a> " + " " + " <a href='uB'>B</a> ". Html.fromHtml collapses
        // the runs of spaces.
        if (WDAccountSdk.getInstance().getAgreements() != null && WDAccountSdk.getInstance().getAgreements().size() != 0) {
            StringBuilder agreementBuilder = new StringBuilder();
            for (int i = 0; i < WDAccountSdk.getInstance().getAgreements().size(); i++) {
                if (i == 0) {
                    agreementBuilder.append(getString(AppResources.StringIds.agreement_prefix));
                }
                agreementBuilder
                        .append(" <a href='")
                        .append(WDAccountSdk.getInstance().getAgreements().get(i).getUrl())
                        .append("'>")
                        .append(WDAccountSdk.getInstance().getAgreements().get(i).getName())
                        .append("</a> ");
                if (i < WDAccountSdk.getInstance().getAgreements().size() - 1) {
                    agreementBuilder.append(" ");
                }
            }
            agreement = agreementBuilder.toString();
        } else {
            // With no SDK list, three fixed links from WdUrls are used, labelled by string
            // resources.
            agreement = getString(AppResources.StringIds.agreement_prefix) + " <a href='" + WdUrls.getVmsPage17756Url() + "'>" + getString(AppResources.StringIds.vms_page_17756_name)
                    + "</a>  <a href='" + WdUrls.getDiyPageUrl() + "'>" + getString(AppResources.StringIds.diy_page_name) + "</a> <a href='"
                    + WdUrls.getVmsPage16467Url() + "'>" + getString(AppResources.StringIds.vms_page_16467_name) + "</a> ";
        }
        return agreement;
    }

    private void initAgreement(String agreement) {
        // The first pass sets the HTML so that its anchors turn into URLSpans, whose positions are
        // read below. LinkMovementMethod stays set so the replacement ClickableSpans receive taps.
        mAgreementText.setText(Html.fromHtml(agreement));
        mAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        if (mAgreementText.getText() instanceof Spannable) {
            int end = agreement.length();
            Spannable text = (Spannable) mAgreementText.getText();
            URLSpan[] us = text.getSpans(0, end, URLSpan.class);
            // A fresh copy is parsed from the same HTML, so its character positions match the text
            // that holds the URLSpans. After clearSpans, each link range gets an AgreementSpan in
            // place of the URLSpan, so taps open the in-app web view.
            SpannableStringBuilder style = new SpannableStringBuilder(Html.fromHtml(agreement));
            style.clearSpans();// should clear old spans
            for (URLSpan u : us) {
                AgreementSpan webviewSpan = new AgreementSpan(u.getURL());
                style.setSpan(webviewSpan, text.getSpanStart(u), text.getSpanEnd(u), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mAgreementText.setText(style);
        }
    }

    private void smsValidation() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode");
        // The title is the hint, a newline, then "+code number"; for example, code 86 with
        // 13800000000 gives "\n+86 13800000000" after the hint.
        String title = getString(AppResources.StringIds.sms_send_hint) + "\n+" + mZoneCode + " " + mPhoneNum;
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(ACRegisterActivity.this)
                .setMessage(getString(AppResources.StringIds.confirm_phone_number))
                .setTitle(title)
                .setPositiveButton(getString(AppResources.StringIds.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-confirm");
                        // Confirm opens ACSetPwdActivity with the code, the number and
                        // setPassWordType "3". This activity is not finished, so going back
                        // returns here.
                        Intent intent = new Intent(ACRegisterActivity.this, ACSetPwdActivity.class);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("setPassWordType", "3");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-SendVerificationCode-cancel");
                    }
                })
                .create();
        // With setCancelable(false), only the two buttons close the dialog. It is shown only while
        // the activity is not finishing, because the network callback can arrive after finish has
        // begun.
        dialog.setCancelable(false);
        if (!ACRegisterActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    private void showRegisteredDialog() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-PhoneAlreadyRegist");
        // The title joins the literal prefix, "+code number" and the registered-phone string.
        String title = "手机号+" + mZoneCode + " " + mPhoneNum + getString(AppResources.StringIds.phone_registered);
        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this)
                .setTitle(title)
                .setPositiveButton(getString(AppResources.StringIds.go_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-PhoneAlreadyRegist-goLogin");
                        // Go-login hands the number and code to ACLoginHomeActivity and then
                        // finishes this screen, unlike the confirm path in smsValidation.
                        Intent intent = new Intent(ACRegisterActivity.this, ACLoginHomeActivity.class);
                        intent.putExtra("phoneNum", mPhoneNum);
                        intent.putExtra("zoneCode", mZoneCode);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ACRegisterActivity.this.startActivity(intent);
                        ACRegisterActivity.this.finish();
                    }
                })
                .setNegativeButton(getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "register-next-PhoneAlreadyRegist-cancel");
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (!ACRegisterActivity.this.isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Replaces each URLSpan in the agreement text. It keeps the link's URL, draws the link without
     * an underline in a fixed colour, and on tap opens ACWebViewActivity with that URL in the
     * "url" extra, using CLEAR_TOP and SINGLE_TOP.
     */
    private class AgreementSpan extends ClickableSpan {

        private String url;

        public AgreementSpan(String url) {
            super();
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xFF4384D8);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ACRegisterActivity.this, ACWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

}
