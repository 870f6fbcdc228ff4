/*
 * Asks get.loginstatus about this device's last login, optionally with a verification code, and
 * reads the reply as ACLoginExceptionResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;

import java.util.HashMap;

/**
 * Whether this device's last login met an exception.
 */
@Module(name = "get.loginstatus")
public class ACLoginExceptionRequest extends ACAbsRequest {
    public String vCode;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginExceptionResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // vCode is sent only when it is neither null nor empty; otherwise the key is left out of
        // the map.
        if (!TextUtils.isEmpty(vCode)) {
            param.put("vCode", vCode);
        }
        return param;
    }
}
