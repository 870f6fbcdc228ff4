/*
 * Builds the register.phone call from phone, country code, SMS code and password, with an optional
 * action; the reply is ACLoginRelationResponse, whose postResolve saves the new login info.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

import java.util.HashMap;

/**
 * Registers a phone number with a verification code and password.
 */
@Module(name = "register.phone")
public class ACRegisterRequest extends ACAbsRequest {
    public String phone;
    public String code;
    public String smsCode;
    public String pwd;
    public String action;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("phone", phone);
        param.put("countryCode", code);
        // smsCode is sent as vcode and code as countryCode, and the password passes through
        // ACUtil.encodeSecret before it is put.
        param.put("vcode", smsCode);
        param.put("password", ACUtil.encodeSecret(pwd));
        // action goes in only when non-empty.
        if (!TextUtils.isEmpty(action)) {
            param.put("action", action);
        }
        return param;
    }
}
