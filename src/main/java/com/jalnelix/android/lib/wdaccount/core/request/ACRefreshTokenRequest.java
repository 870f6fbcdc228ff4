/*
 * Posts the stored refresh token to refresh.token; the reply, ACLoginRelationResponse, saves the
 * renewed login info through its postResolve.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.util.HashMap;

/**
 * Renews the login token with the refresh token.
 */
@Module(enabled = true, name = "refresh.token")
public class ACRefreshTokenRequest extends ACAbsRequest {
    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // The token is read from ACDataManager each time getParam runs, not when the request is
        // built, so it follows the latest saved login.
        param.put("refreshToken", ACDataManager.INSTANCE.loadLoginInfo().getRefreshToken());
        return param;
    }
}
