/*
 * Builds the login.vcode call from phone, country code and SMS code; the reply is
 * ACLoginRelationResponse, which stores the login info it parses.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Login with a verification code.
 */
@Module(name = "login.vcode")
public class ACSMSLoginRequest extends ACAbsRequest {
    public String phone;
    public String code;
    public String smsCode;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // All three keys are put unchecked; smsCode travels as vcode and code as countryCode.
        param.put("phone", phone);
        param.put("countryCode", code);
        param.put("vcode", smsCode);
        return param;
    }
}
