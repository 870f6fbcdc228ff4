/*
 * Shows one web page inside a screen with an app bar, taking the address from the launching
 * intent's "url" extra. Once a page finishes loading, the screen title is replaced with that
 * page's own title.
 */
package com.peltevan.direct.business.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;

/**
 * 通用的webview静态界面，不管理跳转
 */

public class MTCommonWebviewActivity extends MTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is set before the base onCreate runs, so it is already in place when the
        // base class sets up the screen.
        setLayoutId(R.layout.activity_common_webview);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        WebView webview = findViewById(R.id.webview);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // A page without a title, null or empty, keeps whatever title the screen already
                // shows.
                if (TextUtils.isEmpty(title) == false) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
