/*
 * Sends the operator loginToken to login.oneclick and reads the reply as ACLoginRelationResponse,
 * whose postResolve saves the login info and sets any cookie it carries.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * One-click login with the operator token of the verify SDK.
 */
@Module(name = "login.oneclick")
public class ACOneClickRequest extends ACAbsRequest {
    public String loginToken;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // Put without a check, so an unset token goes in as null.
        param.put("loginToken", loginToken);
        return param;
    }
}
