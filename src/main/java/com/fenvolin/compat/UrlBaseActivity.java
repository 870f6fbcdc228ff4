/*
 * Parses the data URI of the launching intent, and of every later intent delivered to onNewIntent,
 * into a parameter map and a fragment string through UrlParser. A non-empty spm parameter is also
 * copied into the activity's intent extras. Subclasses read the results through getUrlParams
 * (ContextWrapper already has a getParams) and mFragment.
 */
package com.fenvolin.compat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.util.UrlParser;

public class UrlBaseActivity extends BaseActivity {
    protected static final String SPM = "spm";
    protected String mFragment;
    protected androidx.collection.ArrayMap<String, String> mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParamAndFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initParamAndFragment(intent);
    }

    /**
     * An intent with no URL leaves the mParams and mFragment from the previous intent untouched.
     */
    protected void initParamAndFragment(Intent intent) {
        String url = getUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            mParams = UrlParser.parseParams(url);
            mFragment = UrlParser.parseFragment(url);
            putParamsToIntent();
        }
    }

    /**
     * Any exception thrown while reading or copying the value is printed and swallowed, so it
     * cannot abort onCreate or onNewIntent.
     */
    private void putParamsToIntent() {
        if (mParams != null && mParams.containsKey(SPM)) {
            try {
                String spm = mParams.get(SPM);
                if (!TextUtils.isEmpty(spm)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra(SPM, spm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public androidx.collection.ArrayMap<String, String> getUrlParams() {
        return mParams;
    }

    /**
     * Subclasses may override this to take the URL from elsewhere; it returns null when the intent
     * or its data is null.
     */
    protected String getUrl(Intent intent) {
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }
}
