package com.jalnelix.android.lib.wdaccount.core.model;

import java.io.Serializable;

/**
 * Server control of a login: showType 1 is a toast, 3 a web page, others a dialog.
 */
public class ACServiceControlInfo implements Serializable {
    public int showType;
    public String message;
    public String cancel;
    public String ensure;
    public String url;
}
