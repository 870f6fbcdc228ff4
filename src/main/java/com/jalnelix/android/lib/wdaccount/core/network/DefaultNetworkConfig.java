/*
 * The default ACNetworkConfig: phoneLogin goes straight to ACThorClient's asynchronous execute, so
 * the handler receives the resolved success or the converted failure on the UI thread.
 */
package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;

/**
 * Sends the logins through the gateway.
 */
public class DefaultNetworkConfig implements ACNetworkConfig {

    @Override
    public void phoneLogin(ACPhoneLoginRequest request, RiskControlHandler handler) {
        ACThorClient.INSTANCE.execute(request, handler);
    }
}
