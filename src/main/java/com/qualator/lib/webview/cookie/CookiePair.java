/*
 * Serializable holder pairing a domain string with a cookie string; both public fields may stay
 * null.
 */
package com.qualator.lib.webview.cookie;

import java.io.Serializable;

public class CookiePair implements Serializable {

    public String domain;
    public String cookie;

    public CookiePair() {

    }

    public CookiePair(String domain, String cookie){
        this.domain = domain;
        this.cookie = cookie;
    }
}
