/*
 * Process-wide singleton that keeps two ordered lists: URL filters that decide whether a URL is
 * filtered, and resource handlers that may supply a WebResourceResponse for a WebView load.
 * Callers register entries through the add methods, and both lists are checked in registration
 * order. For interception, the first handler that returns a non-null response wins. A null result
 * means no handler took the URL, so the WebView loads it itself.
 */
package com.qualator.lib.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.intercept.ResourceHandler;
import com.qualator.lib.webview.external.intercept.UrlFilter;
import com.qualator.lib.webview.util.UrlChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: resource interceptor
 */
public final class ResourceInterceptor {

    /**
     * The volatile field lets the double-checked locking in getInstance publish the fully built
     * instance to other threads.
     */
    private volatile static ResourceInterceptor instance = null;

    /**
     * url 过滤器
     */
    private List<UrlFilter> requestFilters = new ArrayList<>();


    /**
     * Handlers are asked in insertion order, and a handler added earlier shadows later ones for
     * the same URL.
     */
    private List<ResourceHandler> responseHandlers = new ArrayList<>();


    private ResourceInterceptor() {
    }

    public static ResourceInterceptor getInstance() {
        if (instance == null) {
            synchronized (ResourceInterceptor.class) {
                if (instance == null) {
                    instance = new ResourceInterceptor();
                }
            }
        }

        return instance;
    }

    /**
     * 添加请求过滤器
     */
    public void addRequestFilter(UrlFilter filter) {
        requestFilters.add(filter);
    }

    /**
     * 添加资源处理器
     */
    public void addResponseHandler(ResourceHandler handler) {
        responseHandlers.add(handler);
    }

    /**
     * 是否过滤此url
     */
    public boolean shouldFilter(String url) {
        // Empty or null URLs are never filtered.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        //调用过滤器规则判断是否过滤改请求链接
        for (UrlFilter filter : requestFilters) {
            // Null entries in the filter list are skipped, so adding null is harmless here.
            if (filter == null) {
                continue;
            }

            if (filter.matches(url)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasHandlers() {
        return responseHandlers != null && responseHandlers.size() > 0;
    }

    public WebResourceResponse shouldIntercept(WebView view, String url) {
        // Only http(s) URLs reach the handlers; an empty, null or non-http URL returns null,
        // leaving the load to the WebView.
        if (TextUtils.isEmpty(url) || !UrlChecker.isHttpUri(Uri.parse(url))) {
            return null;
        }

        // Unlike the filter loop, a null handler in the list is not skipped, and calling it
        // throws.
        for (ResourceHandler handler : responseHandlers) {
            WebResourceResponse response = handler.handleUrl(view, url);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    public WebResourceResponse shouldIntercept(WebView view, WebResourceRequest request) {
        // request.getUrl() is dereferenced before any check, so the request and its URL must be
        // non-null.
        if (TextUtils.isEmpty(request.getUrl().toString()) || !UrlChecker.isHttpUri(request.getUrl())) {
            return null;
        }

        for (ResourceHandler handler : responseHandlers) {
            WebResourceResponse response = handler.handleRequest(view, request);
            if (response != null) {
                return response;
            }
        }

        return null;
    }
}
