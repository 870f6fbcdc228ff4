/*
 * Stand-in for the OAID SDK (com.bun.miitmdid), which no registry serves: this device supplies
 * no OAID, so InitSdk returns an error code and never calls the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return -1;
    }
}
