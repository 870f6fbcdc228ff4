/*
 * Builds the "login.subaccount" request. The caller sets the public fields, and getParam copies
 * them into the inherited param map and returns that same map. The reply is parsed as
 * ACLoginRelationResponse, and the one password is sent in two derived forms.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;

import java.util.HashMap;

@Module(name = "login.subaccount")
public class ACSubLoginRequest extends ACAbsRequest {

    public String phone;
    public String code;
    public String pwd;
    public String subId;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACLoginRelationResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // These keys are put unconditionally, so a field that was never set goes in as a null
        // value under its key.
        param.put("phone", phone);
        param.put("countryCode", code);
        param.put("subaccountId", subId);
        //买手密文
        param.put("buyerPassword", ACUtil.encodeSecret(pwd));
        //商家加盐摘要
        param.put("sellerPassword", ACUtil.md5Hex("_Wedian&&Is##Wonderful**@~0_" + pwd));
        return param;
    }
}
