/*
 * Builds the login.phone call from phone, country code and password; the reply is
 * ACLoginRelationResponse, whose postResolve stores the login info and sets its cookies.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

import java.util.HashMap;

/**
 * Phone and password login.
 */
@Module(name = "login.phone")
public class ACPhoneLoginRequest extends ACAbsRequest {
    public String phone;
    public String code;
    public String pwd;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("phone", phone);
        param.put("countryCode", code);
        // The password goes through ACUtil.encodeSecret before it is put; the field code is sent
        // as countryCode.
        param.put("password", ACUtil.encodeSecret(pwd));
        return param;
    }
}
