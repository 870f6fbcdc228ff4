/*
 * Sends a status string for the logged-in device to upload.deviceinfo; the reply carries no data,
 * so it is read as ACVoidResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Reports the device status of the logged-in account.
 */
@Module(enabled = true, name = "upload.deviceinfo")
public class ACDeviceInfoUploadRequest extends ACAbsRequest {
    public String status;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // A null or empty status leaves the key out, and the map is returned with whatever the
        // inherited param already holds.
        if (!TextUtils.isEmpty(status)) {
            param.put("status", status);
        }
        return param;
    }
}
