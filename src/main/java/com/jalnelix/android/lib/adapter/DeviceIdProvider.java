/*
 * Supplies the CUID, SUID and OAID by reading each from WDUT; each getter catches any Throwable,
 * prints its stack trace and returns an empty string instead.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.DeviceIdService;
import com.jalnelix.android.lib.ut.WDUT;

public class DeviceIdProvider implements DeviceIdService {

    @Override
    public String getCuid(Context appContext) {
        try {
            return WDUT.getCUIDSync();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Empty string marks a failed read; a null returned by WDUT itself is passed through as
        // is.
        return "";
    }

    @Override
    public String getSuid(Context appContext) {
        try {
            return WDUT.getSUIDSync();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    @Override
    public String getOaid(Context appContext) {
        try {
            return WDUT.getOAID();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }
}
