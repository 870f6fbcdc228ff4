/*
 * Holds one request's URL, method, headers, body, tag, timeouts and client identity, and lets the
 * request be cancelled through a delegate that the package sets.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.util.Map;

/**
 * 
 * 作为一次请求的请求信息，可以存放一些请求的基本信息
 */
public final class Request implements Cancellable {
    private CharSequence url;
    /**
     * Defaults to GET, and both timeouts default to HttpClient.TIMEOUT, unless changed by the
     * setters.
     */
    private String       method  = Method.GET;
    private String       tag;
    private int          connectTimeout = HttpClient.TIMEOUT;
    private int          readTimeout = HttpClient.TIMEOUT;
    private String clientIdentity = null;
    private Map<String, String> headers;
    private RequestBody body;
    /**
     * Package-private hook used by cancel(); while it is null, cancel only marks the request.
     */
    private Cancellable cancellableDelegate;
    private boolean isCanceled;

    public Request() {

    }

    public Request(CharSequence url) {
        this.url = url;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    void setCancellableDelegate(Cancellable cancellableDelegate){
        this.cancellableDelegate = cancellableDelegate;
    }

    public String getClientIdentity() {
        return clientIdentity;
    }

    public void setClientIdentity(String clientIdentity) {
        this.clientIdentity = clientIdentity;
    }

    public boolean isHttps() {
        if (url == null || url.length() < 8) {
            return false;
        }
        char[] prefix = "https://".toCharArray();
        for (int i = 0; i < prefix.length; i++) {
            if (url.charAt(i) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    public CharSequence getUrl() {
        return url;
    }

    public void setUrl(CharSequence url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Creates the header map on first access, so callers can write into the returned map directly.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = HeaderMaps.newLowerCaseHeaderMap();
        }
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = HeaderMaps.newLowerCaseHeaderMap();
        }

        // Merges into any existing headers instead of replacing them.
        this.headers.putAll(headers);
    }

    /**
     * Returns null without creating the map when no header has been stored yet.
     */
    public String getHeader(String name) {
        if (name == null)
            return null;

        if (headers != null) {
            return headers.get(name);
        }
        return null;
    }

    public boolean hasHeader(String name) {
        if (name == null)
            return false;

        if (headers != null) {
            return headers.containsKey(name);
        }
        return false;
    }

    public void putHeader(String name, String value) {
        // A null name or value is silently skipped, so no header ever holds null through this
        // method.
        if (name == null || value == null)
            return;
        if (headers == null) {
            headers = HeaderMaps.newLowerCaseHeaderMap();
        }
        headers.put(name, value);
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public String toString() {
        return "Request{" +
                "url=" + url +
                ", method='" + method + '\'' +
                ", headers=" + headers +
                ", tag='" + tag + '\'' +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                '}';
    }

    /**
     * Sets the canceled flag before anything else, so isCanceled() is true even when this returns
     * false.
     */
    @Override
    public boolean cancel() {
        isCanceled = true;
        if (cancellableDelegate != null) {
            try {
                cancellableDelegate.cancel();
            } catch (Exception e) {
                e.printStackTrace();
                // Returns false if the delegate throws and true if it completes; with no delegate
                // set it also returns false.
                return false;
            }
            return true;
        }
        return false;
    }
}
