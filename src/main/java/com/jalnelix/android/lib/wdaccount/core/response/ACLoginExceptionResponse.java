/*
 * Holds a login status and display text as public fields. postResolve does nothing.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * 设备登录异常
 */
public class ACLoginExceptionResponse extends ACAbsResponse {

    public String loginStatus;
    public String showCopy;

    @Override
    public void postResolve(String json) {
    }
}
