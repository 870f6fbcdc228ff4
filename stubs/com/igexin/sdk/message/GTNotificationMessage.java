/*
 * Stand-in for the GeTui push SDK's notification message (the SDK is not served): the content of a
 * notification the SDK showed.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private final String content;

    public GTNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
