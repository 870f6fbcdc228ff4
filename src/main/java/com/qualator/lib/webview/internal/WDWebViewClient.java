/*
 * Watches the page lifecycle of a web view and turns each event into listener calls and report
 * records. A navigation passes a file-access and danger check, then a global filter, then the
 * ChromeHandler. Resource requests try the config's interceptor, then the global
 * ResourceInterceptor, then the parent. onPageStarted sets pageStartTime and pageFinished, and
 * later reports carry the milliseconds elapsed since that start. Listeners are read once from the
 * WebViewController, and a UtReporter is used when no tracker is supplied.
 */
package com.qualator.lib.webview.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.qualator.lib.webview.ResourceInterceptor;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.ParamInfoListener;
import com.qualator.lib.webview.external.ResourceInterceptListener;
import com.qualator.lib.webview.external.report.UtReporter;
import com.qualator.lib.webview.external.listener.ChromeHandler;
import com.qualator.lib.webview.external.listener.ErrorListener;
import com.qualator.lib.webview.external.listener.ResourceResponseListener;
import com.qualator.lib.webview.util.ParamInfo;
import com.qualator.lib.webview.util.UrlChecker;

/**
 * Client 组件扩展，对页面生命周期进行监听
 */
public class WDWebViewClient extends WebViewClient {
    /**
     * 页面加载回调
     */
    private ChromeHandler pageListener;
    /**
     * 资源加载异常等回调
     */
    private ErrorListener errorListener;
    /**
     * 资源拦截回调
     */
    private ResourceInterceptListener interceptor;
    /**
     * UT回调
     */
    private ParamInfoListener utTracker;

    /**
     * Stays 0 until the first onPageStarted, so a report sent before any start gives the time as
     * milliseconds since the epoch.
     */
    private long pageStartTime;

    /**
     * Starts true so isPageFinished reports finished before any load; onPageStarted clears
     * it and onPageFinished sets it back.
     */
    private boolean pageFinished = true;


    /**
     * Null only after the no-argument constructor; the paths that run with a null view read the
     * system WebView from it.
     */
    private WebViewController config;

    /**
     * config is null here, so only the default reporter is set up by initDelegates.
     */
    public WDWebViewClient() {
        initDelegates();
    }

    public WDWebViewClient(WebViewController config) {
        this.config = config;
        initDelegates();
    }


    /**
     * Only utTracker gets a default. The other three delegates stay null without config, and each
     * callback checks them before use.
     */
    private void initDelegates() {
        if (config != null) {
            this.errorListener = config.getErrorListener();
            this.pageListener = config.getChromeHandler();
            this.interceptor = config.getExtension();
            this.utTracker = config.getLifecycleListener();
        }
        if (utTracker == null) {
            utTracker = new UtReporter();
        }
    }

    public boolean isPageFinished() {
        return pageFinished;
    }


    /**
     * true 阻止跳转
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // UrlChecker's file-access policy is applied to the view's settings for each URL before
        // the danger check, so it is applied even to URLs that are then blocked.
        if (webView != null) {
            UrlChecker.applyFileAccessPolicy(webView.getSettings(), url);
            if (UrlChecker.isDangerFileUrl(webView.getContext(), url)) {
                return true;
            }
        } else if (config.getSystemWebView() != null) {
            UrlChecker.applyFileAccessPolicy(config.getSystemWebView().getSettings(), url);
            if (UrlChecker.isDangerFileUrl(config.getSystemWebView().getContext(), url)) {
                return true;
            }
        }

        // The global filter runs for both view kinds and before the page listener, so a filtered
        // URL never reaches the listener.
        if (ResourceInterceptor.getInstance().shouldFilter(url)) {
            return true;
        }

        // When a page listener is set, it alone decides the result; the parent is asked only when
        // there is none.
        if (pageListener != null) {
            return pageListener.shouldOverrideUrlLoading(webView, url);
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (webView != null) {
            super.onPageStarted(webView, url, favicon);
        }
        // Cleared before the listener runs, so the listener sees isPageFinished return false.
        pageFinished = false;
        pageStartTime = System.currentTimeMillis();
        if (pageListener != null) {
            pageListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (webView != null) {
            super.onPageFinished(webView, url);
        }
        pageFinished = true;
        if (utTracker != null) {
            // For example, a start at 1000 ms and a finish at 1450 ms report time "450".
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_FINISH);
            paramInfo.addParam("time", "" + (System.currentTimeMillis() - pageStartTime));
            paramInfo.addParam("url", url);
            utTracker.onReport(paramInfo);
        }
        if (pageListener != null) {
            pageListener.onPageFinished(webView, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView != null) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
        if (utTracker != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.addParam("time", "" + (System.currentTimeMillis() - pageStartTime));
            paramInfo.addParam("errorCode", "" + errorCode);
            paramInfo.addParam("description", description);
            paramInfo.addParam("failingUrl", failingUrl);
            utTracker.onReport(paramInfo);
        }
        if (errorListener != null) {
            errorListener.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (webView != null) {
            super.onReceivedError(webView, request, error);
        }
        // The request and error are read for the report, so both must be non-null when a tracker
        // exists, and one always does.
        if (utTracker != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.addParam("time", "" + (System.currentTimeMillis() - pageStartTime));
            paramInfo.addParam("errorCode", "" + error.getErrorCode());
            paramInfo.addParam("description", error.getDescription().toString());
            paramInfo.addParam("failingUrl", request.getUrl().toString());
            utTracker.onReport(paramInfo);
        }
        if (errorListener != null) {
            errorListener.onReceivedResourceError(webView, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        // A ResourceResponseListener receives the full response; any other error listener only
        // gets onPageReset, for an HTTP error on any resource.
        if (errorListener != null) {
            if (errorListener instanceof ResourceResponseListener) {
                ((ResourceResponseListener) errorListener).onResourceResponse(webView, request, errorResponse);
            } else {
                errorListener.onPageReset();
            }
        }

        if (utTracker != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.addParam("time", "" + (System.currentTimeMillis() - pageStartTime));
            paramInfo.addParam("description", "onReceivedHttpError");
            paramInfo.addParam("failingUrl", request.getUrl().toString());
            paramInfo.addParam("statusCode", "" + errorResponse.getStatusCode());
            // Headers are added only when present. statusCode is sent as a string, so 404 becomes
            // "404".
            if (errorResponse.getResponseHeaders() != null) {
                paramInfo.addParam("responseHeaders", errorResponse.getResponseHeaders().toString());
            }
            utTracker.onReport(paramInfo);
        }
        // The parent is called last here, after the listener and the report, while the error
        // overloads call it first.
        if (webView != null) {
            super.onReceivedHttpError(webView, request, errorResponse);
        }
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // The page URL is checked, not the URL of the failing resource, and the error is cancelled
        // when no page URL is known.
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        } else if (config.getSystemWebView() != null) {
            url = config.getSystemWebView().getUrl();
        }

        if (TextUtils.isEmpty(url)) {
            handler.cancel();
            return;
        }


        // The certificate's issued-to common name must equal the page host exactly and also be on
        // UrlChecker's whitelist. A wildcard name or a null host never matches, so those errors
        // are cancelled. Only a match lets the error listener and the parent handle the error.
        String host = Uri.parse(url).getHost();
        String certHost = error.getCertificate().getIssuedTo().getCName();
        if (certHost.equals(host) && UrlChecker.isInWhiteList(certHost)) {
            if (errorListener != null) {
                errorListener.onReceivedSslError(webView, handler, error);
            }
            if (webView != null) {
                super.onReceivedSslError(webView, handler, error);
            }
        } else {
            handler.cancel();
        }
    }

    /**
     * The first non-null response wins: the interceptor, then the global ResourceInterceptor (only
     * when it has handlers), then the parent. With a null view it returns null, so the request
     * loads normally.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        if (interceptor != null) {
            WebResourceResponse response = interceptor.interceptUrl(webView, url);
            if (response != null) {
                return response;
            }
        }

        if (ResourceInterceptor.getInstance().hasHandlers()) {
            WebResourceResponse response = ResourceInterceptor.getInstance().shouldIntercept(webView, url);
            if (response != null) {
                return response;
            }
        }

        if (webView != null) {
            return super.shouldInterceptRequest(webView, url);
        }
        return null;
    }

    /**
     * Uses the same order as the URL overload, with the request passed to each step.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (interceptor != null) {
            WebResourceResponse response = interceptor.interceptRequest(webView, request);
            if (response != null) {
                return response;
            }
        }

        if (ResourceInterceptor.getInstance().hasHandlers()) {
            WebResourceResponse response = ResourceInterceptor.getInstance().shouldIntercept(webView, request);
            if (response != null) {
                return response;
            }
        }

        if (webView != null) {
            return super.shouldInterceptRequest(webView, request);
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request, Bundle extensionData) {
        // This overload skips the global ResourceInterceptor, and the interceptor's answer is
        // returned as is, even null, without asking the parent.
        if (interceptor != null) {
            return interceptor.interceptRequest(webView, request);
        }
        if (webView != null) {
            return super.shouldInterceptRequest(webView, request, extensionData);
        }
        return null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // A page listener replaces the parent call entirely and receives none of the arguments.
        if (pageListener != null) {
            pageListener.doUpdateVisitedHistory();
        } else if (webView != null) {
            super.doUpdateVisitedHistory(webView, url, isReload);
        }
    }
}
