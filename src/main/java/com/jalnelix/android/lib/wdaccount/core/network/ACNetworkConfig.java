package com.jalnelix.android.lib.wdaccount.core.network;

import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;

/**
 * The network side of logins that a host app may replace.
 */
public interface ACNetworkConfig {

    void phoneLogin(ACPhoneLoginRequest request, RiskControlHandler handler);
}
