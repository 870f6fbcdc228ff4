/*
 * Mutable parameter holder that also serves as an ApiError: its setters fill eight private fields,
 * and the ApiError getters read four of them back under that interface's names.
 */
package com.peltevan.direct.library.network.request;

import com.peltevan.direct.library.network.ApiError;

public class RequestParams implements ApiError {

    private int mode;
    private int code;
    private int retryCount;
    private boolean enabled;
    private String url;
    private String token;
    private Object body;
    private String extra;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Reports whatever was passed to setEnabled, so it stays false until that setter is called
     * with true.
     */
    @Override
    public boolean isSuccess() {
        return enabled;
    }

    /**
     * The message and the detail return the values given to setUrl and setToken. Each is null
     * until its setter runs.
     */
    @Override
    public String getMessage() {
        return url;
    }

    @Override
    public String getDetail() {
        return token;
    }
}
