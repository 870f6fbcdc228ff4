/*
 * Sends the id of the target shop to login.switch and reads the reply as ACLoginRelationResponse,
 * whose postResolve stores the returned login info and sets its cookies.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

/**
 * Switches the login to another shop of the account.
 */
@Module(enabled = true, name = "login.switch")
public class ACLoginSwitchRequest extends ACAbsRequest {
    public String targetShopId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // The id is put unchecked, so a null targetShopId goes in as a null value.
        param.put("targetShopId", targetShopId);
        return param;
    }
}
