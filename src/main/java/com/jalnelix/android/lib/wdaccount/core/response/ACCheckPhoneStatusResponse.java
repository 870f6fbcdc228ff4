/*
 * Holds one registration flag with a getter and setter. postResolve is empty, so this reply
 * changes no stored data.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

public class ACCheckPhoneStatusResponse extends ACAbsResponse {

    /**
     * 是否注册微店
     */
    private boolean isRegisted;

    public boolean getIsRegisted() {
        return isRegisted;
    }

    public void setIsRegisted(boolean registed) {
        isRegisted = registed;
    }

    @Override
    public void postResolve(String json) {

    }
}
