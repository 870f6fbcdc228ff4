package com.jalnelix.android.lib.wdaccount.core.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A login cookie as the gateway returns it.
 */
public class ACCookie implements Serializable {
    public String name;
    public String value;
    public String domain;
    public String path;

    /**
     * The Set-Cookie form of this cookie; encode URL-encodes the value.
     */
    public String getCookie(boolean encode) {
        StringBuilder cookie = new StringBuilder(name).append('=').append(encode ? Uri.encode(value) : value);
        if (domain != null) {
            cookie.append("; Domain=").append(domain);
        }
        return cookie.append("; Path=").append(path == null ? "/" : path).toString();
    }
}
