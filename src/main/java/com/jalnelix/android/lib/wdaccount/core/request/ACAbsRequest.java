package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;

import java.util.HashMap;

/**
 * An account API call. Its {@link com.jalnelix.android.lib.wdaccount.core.annotation.Module}
 * names the gateway API; getParam gives the request parameters and getResponse the class whose
 * postResolve takes the result.
 */
public abstract class ACAbsRequest {

    protected HashMap<String, String> param = new HashMap<>();

    public abstract Class<? extends ACAbsResponse> getResponse();

    public HashMap<String, String> getParam() {
        return param;
    }
}
