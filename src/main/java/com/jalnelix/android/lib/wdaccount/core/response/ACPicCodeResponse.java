/*
 * Carries the captcha session id and picture read from the reply.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * An image captcha: its session and the picture, Base64 encoded.
 */
public class ACPicCodeResponse extends ACAbsResponse {
    private String sessionId;
    private String picture;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Left empty: unlike the login replies, nothing is saved, so the caller reads sessionId and
     * picture from this object.
     */
    @Override
    public void postResolve(String json) {
    }
}
