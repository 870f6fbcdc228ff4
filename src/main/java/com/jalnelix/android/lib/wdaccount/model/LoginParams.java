/*
 * Plain data holder with a title, an int type and a URL.
 */
package com.jalnelix.android.lib.wdaccount.model;

public class LoginParams {
    public String title;
    public int type;
    public String url;
}
