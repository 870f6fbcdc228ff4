/*
 * Carries a list of ACDeviceInfo entries with a getter and setter. postResolve is empty, so the
 * list exists only on this object.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import com.jalnelix.android.lib.wdaccount.core.model.ACDeviceInfo;

import java.util.ArrayList;

public class ACDeviceInfoResponse extends ACAbsResponse {

    private ArrayList<ACDeviceInfo> deviceInfo;

    public ArrayList<ACDeviceInfo> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(ArrayList<ACDeviceInfo> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Nothing from this reply is persisted.
     */
    @Override
    public void postResolve(String json) {
    }
}
