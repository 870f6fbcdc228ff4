/*
 * Declares the "get.wechat" call and adds no parameters itself. Its reply is ACWxBindInfoResponse,
 * whose postResolve writes the binding state into the stored login info.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACWxBindInfoResponse;

@Module(enabled = true, name = "get.wechat")
public class ACWxBindInfoRequest extends ACAbsRequest {

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACWxBindInfoResponse.class;
    }
}
