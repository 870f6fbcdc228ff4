/*
 * Web view fragment that decides which URLs it loads and forwards page events to its host
 * activity. The forwarding only happens when the activity implements WebViewUrlLoader,
 * PageLoadListener, or both. Listeners are captured in onCreate. When the view is created, the
 * trimmed "url" argument is loaded either through the host's startLoadUrl, which calls back into
 * this fragment's startLoadUrl, or directly. Each event override calls super first and skips
 * forwarding once the fragment is no longer added.
 */
package com.peltevan.direct.businessbase.webview.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.peltevan.direct.businessbase.webview.callback.PageLoadListener;
import com.peltevan.direct.businessbase.webview.callback.WebViewUrlLoader;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;

import java.util.Set;

@Export
public class MTBaseWebViewFragment extends BaseWebViewFragment {
    private WebViewUrlLoader pageListener;
    private PageLoadListener loadStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are captured once, from the activity attached at creation; an activity
        // implementing neither interface gets no callbacks.
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof WebViewUrlLoader) {
            pageListener = (WebViewUrlLoader) activity;
        }
        if(activity instanceof PageLoadListener){
            loadStateListener = (PageLoadListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() == null){
            return;
        }
        String url = getArguments().getString("url");
        // A missing, empty or whitespace-only url loads nothing.
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(pageListener != null){
            pageListener.startLoadUrl(url);
        }else {
            startLoadUrl(url);
        }

    }

    @Override
    public void startLoadUrl(String url) {
        // Bridge URLs and non-web URLs other than local files are handled elsewhere, and the host
        // activity is then closed instead of loading a page.
        if(!handleJsUrl(url) && ((url != null && url.startsWith("file:///")) || !isThorUrl(url))){
            // Local file URLs load as given, with no placeholder substitution.
            if (url.startsWith("file:///")) {
                super.startLoadUrl(url);
            } else {
                Bundle data = getArguments();
                Set<String> keySet = null;
                if (data != null) {
                    keySet = data.keySet();
                }
                if ((keySet != null)) {
                    Object type = data.get("jtype");
                    if (type != null && "1".equals(type.toString())) {
                        // Replace each "#key#" placeholder in the url with the argument value
                        for (String key : keySet) {
                            if (!TextUtils.isEmpty(key)) {
                                if (url.contains("#" + key + "#")) {
                                    Object value = data.get(key);
                                    if (value != null) {
                                        url = url.replace("#" + key + "#", value.toString());
                                    }
                                }
                            }
                        }
                    }
                }

                super.startLoadUrl(url);
            }
        }else {
            getActivity().finish();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        if (!isAdded()) {
            return;
        }
        // On start the progress listener is told before the page listener; on finish the order is
        // reversed.
        if(loadStateListener != null){
            loadStateListener.onLoadPageStart();
        }
        if(pageListener != null){
            pageListener.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (!isAdded()) {
            return;
        }
        if(pageListener != null){
            pageListener.onPageFinished(webView, url);
        }
        if(loadStateListener != null){
            loadStateListener.onLoadPageFinished();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (!isAdded()) {
            return;
        }
        if(pageListener != null){
            pageListener.onProgressChanged(webView, newProgress);
        }
        if(loadStateListener != null){
            // Raw progress is passed with a fixed max of 100.
            loadStateListener.onLoadProgressChanged(newProgress, 100);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (!isAdded()) {
            return;
        }
        if(pageListener != null){
            pageListener.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(!isAdded()){
            return false;
        }
        logger.d(String.format("WebView shouldOverrideUrlLoading[%s]", new Object[]{url}));
        // Hit test type 0: the navigation was not triggered by a tap on page content
        boolean noHitTarget = webView.getHitTestResult().getType() == 0;
        // First match wins, and true keeps the web view from loading the URL. The order is: the
        // host's own override, intercepted URLs, bridge URLs, special schemes (never matched),
        // then any non-network URL. Anything left goes to the base class.
        if(this.pageListener != null && this.pageListener.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }else if(isInterceptedUrl(url)) {
            return true;
        }else if(handleJsUrl(url)) {
            // A bridge URL reached without a tapped element also closes the activity.
            if(noHitTarget) {
                getActivity().finish();
            }

            return true;
        }else if(this.isSpecialScheme(url)) {
            return true;
        }else if(this.isThorUrl(url)) {
            return true;
        }else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory() {
        super.doUpdateVisitedHistory();
        if (!this.isAdded()) {
            return;
        }
        if(pageListener != null){
            pageListener.doUpdateVisitedHistory();
        }

    }

    public boolean isThorUrl(String url) {

        if (!URLUtil.isNetworkUrl(url)) {
            if (WebViewUtil.isCustomScheme(url)) {
                WebViewUtil.openExternalApp(getActivity(), url);
            }
        }
        return !URLUtil.isNetworkUrl(url);
    }

    private boolean isSpecialScheme(String url) {
        return false;
    }

}
