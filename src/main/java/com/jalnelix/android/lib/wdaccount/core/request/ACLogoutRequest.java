/*
 * Calls logout with no parameters of its own, since getParam is not overridden, and reads the
 * empty reply as ACVoidResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

/**
 * Logs the account out at the gateway.
 */
@Module(enabled = true, name = "logout")
public class ACLogoutRequest extends ACAbsRequest {
    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }
}
