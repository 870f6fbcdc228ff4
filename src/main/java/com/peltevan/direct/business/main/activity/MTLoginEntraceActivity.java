/*
 * Shows a login entry screen where the user must tick an agreement box before the unified account
 * login starts. Tapping the image flips the isSelect flag and swaps its icon, and the login button
 * reads that same flag to either launch login or show a toast. The agreement sentence is built
 * from plain text plus two clickable spans, each of which opens its document URL in a web view
 * activity.
 */
package com.peltevan.direct.business.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.business.launch.MTCommonWebviewActivity;
import com.peltevan.direct.business.main.config.LiveUrls;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.ToastUtil;

public class MTLoginEntraceActivity extends MTBaseActivity {

    private static Logger logger = LoggerFactory.getLogger("WDLiveLoginEntraceActivity");

    private TextView mSelectTv = null;
    private ImageView mSelectImg = null;

    /**
     * Starts unticked, so the user has to tick the box each time the activity is created before
     * login is allowed.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is set before super.onCreate, and views are looked up only after it
        // returns.
        setLayoutId(R.layout.activity_login_entrance);
        super.onCreate(savedInstanceState);
        mSelectImg = (ImageView) findViewById(R.id.login_select_img);
        mSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect) {
                    isSelect = false;
                    mSelectImg.setImageResource(R.mipmap.ic_live_no_select);
                } else {
                    isSelect = true;
                    mSelectImg.setImageResource(R.mipmap.ic_live_have_select);
                }
            }
        });
        mSelectTv = (TextView) findViewById(R.id.login_select_tv);
        // type 1: privacy statement, type 2: service agreement
        SpannableString sf1 = new SpannableString("《星河导播隐私声明》");
        // Each title string is exactly 10 characters, so the range 0 to 10 covers the whole title,
        // brackets included.
        sf1.setSpan(new AgreementSpan(getContext(), 1), 0, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString sf2 = new SpannableString("《直播使用服务协议》");
        sf2.setSpan(new AgreementSpan(getContext(), 2), 0, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mSelectTv.setText("我已阅读并同意 ");
        mSelectTv.append(sf1);
        mSelectTv.append(" ");
        mSelectTv.append(sf2);
        // ClickableSpan only receives taps when the TextView has a link movement method, so
        // without this the agreement links would do nothing.
        mSelectTv.setMovementMethod(LinkMovementMethod.getInstance());
        mSelectTv.setLongClickable(false);
        findViewById(R.id.to_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect){
                    UnitAccountHelper.launchUnitAccountLogin(MTLoginEntraceActivity.this, null);
                } else {
                    ToastUtil.showToast(MTLoginEntraceActivity.this,"请先勾选协议");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isNeedAppbar() {
        return false;
    }

    /**
     * Maps its type code to an agreement URL when tapped; type values other than 1 or 2 leave the
     * link null, so the tap opens nothing.
     */
    class AgreementSpan extends ClickableSpan {
        Context context;
        int type;

        public AgreementSpan(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4384D8"));
        }

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                ((TextView) v).setHighlightColor(Color.TRANSPARENT);
            }
            showAgreement(type);
        }

        private void showAgreement(int type) {
            String link = null;
            if (type == 1) {
                link = LiveUrls.getPrivacyPolicyUrl();
            }
            if (type == 2) {
                link = LiveUrls.getUserServiceLink();
            }
            // Skips the launch when the URL getter returned null or an empty string.
            if (!TextUtils.isEmpty(link)) {
                Intent intent = new Intent();
                intent.putExtra("url", link);
                intent.setClass(getContext(), MTCommonWebviewActivity.class);
                // Starts the page in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }
}
