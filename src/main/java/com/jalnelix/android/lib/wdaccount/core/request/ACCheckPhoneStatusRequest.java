/*
 * Builds the parameters of the check.phonestatus call from a phone number and its country code,
 * and reads the reply as ACCheckPhoneStatusResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACCheckPhoneStatusResponse;

import java.util.HashMap;

/**
 * Whether a phone number has an account.
 */
@Module(name = "check.phonestatus")
public class ACCheckPhoneStatusRequest extends ACAbsRequest {
    public String phone;
    public String code;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACCheckPhoneStatusResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // Both keys are put without a check, so an unset field goes in as a null value; the field
        // code travels as countryCode.
        param.put("phone", phone);
        param.put("countryCode", code);
        return param;
    }
}
