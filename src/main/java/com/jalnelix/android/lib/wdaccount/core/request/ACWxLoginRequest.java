/*
 * Builds the "login.wechat" request, which sends only vCode and parses the reply as
 * ACLoginRelationResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

@Module(name = "login.wechat")
public class ACWxLoginRequest extends ACAbsRequest {

    public String vCode;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // Here the key "code" carries vCode, whereas the other requests use "code" only as a field
        // name for the country code.
        param.put("code", vCode);
        return param;
    }
}
