/*
 * Builds the "bind.telephone" request, which sends a phone number, country code and SMS code and
 * parses the reply as ACLoginRelationResponse. getParam always puts those three and
 * triggerChangeBind. Session, uid, login token, change-bind session id and change-bind operation
 * type are added only when they are non-empty.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;

import java.util.HashMap;

@Module(name = "bind.telephone")
public class ACWxBindRequest extends ACAbsRequest {
    public String phone;
    public String code;
    public String smsCode;
    public String session;
    public String uid;
    public String loginToken;

    /**
     * The two change-bind strings are optional in getParam, but triggerChangeBind is a primitive
     * that defaults to false and is always sent.
     */
    public String changeBindSessionId;
    public String changeBindOPType;
    public boolean triggerChangeBind;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        param.put("phone", phone);
        param.put("countryCode", code);
        // The SMS code goes under the key "vcode", while code is the country code.
        param.put("vcode", smsCode);
        if (!TextUtils.isEmpty(session)) {
            param.put("session", session);
        }
        if (!TextUtils.isEmpty(uid)) {
            param.put("uid", uid);
        }
        if (!TextUtils.isEmpty(loginToken)) {
            param.put("loginToken", loginToken);
        }
        if (!TextUtils.isEmpty(changeBindSessionId)) {
            param.put("changeBindSessionId", changeBindSessionId);
        }
        if (!TextUtils.isEmpty(changeBindOPType)) {
            param.put("changeBindOPType", changeBindOPType);
        }
        // String.valueOf gives "true" or "false", so this key is present even when the flag was
        // never set.
        param.put("triggerChangeBind", String.valueOf(triggerChangeBind));
        return param;
    }
}
