/*
 * Declares the "unbind.wechat" call and adds no parameters itself. Its ACUnbindWxResponse reply
 * clears the stored WeChat flag, nickname and avatar URL in postResolve.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACUnbindWxResponse;

@Module(enabled = true, name = "unbind.wechat")
public class ACWxUnbindRequest extends ACAbsRequest {


    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACUnbindWxResponse.class;
    }
}
