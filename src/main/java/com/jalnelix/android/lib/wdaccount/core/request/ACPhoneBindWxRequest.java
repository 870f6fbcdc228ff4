/*
 * Sends a WeChat authorization code, with optional state and scope and a force flag, to
 * bind.wechat and reads the reply as ACPhoneBindWxResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACPhoneBindWxResponse;

import java.util.HashMap;

/**
 * Binds WeChat to the logged-in phone account.
 */
@Module(enabled = true, name = "bind.wechat")
public class ACPhoneBindWxRequest extends ACAbsRequest {
    public String code;
    public String state;
    public String scope;
    public boolean force;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPhoneBindWxResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("code", code);
        // state and scope are added only when non-empty, while code is always put, even when null.
        if (!TextUtils.isEmpty(state)) {
            param.put("state", state);
        }
        if (!TextUtils.isEmpty(scope)) {
            param.put("scope", scope);
        }
        // force is always sent, as the text true or false; it stays false unless set.
        param.put("force", String.valueOf(force));
        return param;
    }
}
