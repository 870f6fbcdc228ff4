/*
 * Asks get.vcode, at module version 2.0, to send an SMS code to a phone. The request can also
 * carry an image captcha answer, a slide captcha result, an action and a scene. The reply has no
 * body and is read as ACVoidResponse.
 */
package com.jalnelix.android.lib.wdaccount.core.request;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.annotation.Module;
import com.jalnelix.android.lib.wdaccount.core.response.ACAbsResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ACVoidResponse;

import java.util.HashMap;

/**
 * Sends a verification code by SMS.
 */
@Module(version = "2.0", name = "get.vcode")
public class ACSMSCodeRequest extends ACAbsRequest {
    public String phone;
    public String code;
    public String captchaAnswer;
    public String captchaSession;
    public String action;
    public String slideImageAppId;
    public String slideTicket;
    public String slideRandStr;
    public String scene;

    @Override
    public Class<? extends ACAbsResponse> getResponse() {
        return ACVoidResponse.class;
    }

    @Override
    public HashMap<String, String> getParam() {
        // phone and countryCode are always put, even when null.
        param.put("phone", phone);
        param.put("countryCode", code);
        // Each remaining field is added only when non-empty, so the map holds just what the caller
        // filled; for instance an image captcha fills captchaAnswer and captchaSession and leaves
        // the three slide keys out.
        if (!TextUtils.isEmpty(captchaAnswer)) {
            param.put("captchaAnswer", captchaAnswer);
        }
        if (!TextUtils.isEmpty(captchaSession)) {
            param.put("captchaSession", captchaSession);
        }
        if (!TextUtils.isEmpty(action)) {
            param.put("action", action);
        }
        if (!TextUtils.isEmpty(slideImageAppId)) {
            param.put("slideImageAppId", slideImageAppId);
        }
        if (!TextUtils.isEmpty(slideTicket)) {
            param.put("slideTicket", slideTicket);
        }
        if (!TextUtils.isEmpty(slideRandStr)) {
            param.put("slideRandStr", slideRandStr);
        }
        if (!TextUtils.isEmpty(scene)) {
            param.put("scene", scene);
        }
        return param;
    }
}
