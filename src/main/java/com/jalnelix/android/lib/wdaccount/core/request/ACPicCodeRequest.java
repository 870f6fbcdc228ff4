/*
 * Asks get.captcha for an image captcha, passing a session id when there is one, and reads the
 * reply as ACPicCodeResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACPicCodeResponse;

import java.util.HashMap;

/**
 * An image captcha for a session.
 */
@Module(name = "get.captcha")
public class ACPicCodeRequest extends ACAbsRequest {
    public String sessionId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACPicCodeResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // With a null or empty sessionId the key is left out, and the request carries no session.
        if (!TextUtils.isEmpty(sessionId)) {
            param.put("sessionId", sessionId);
        }
        return param;
    }
}
