/*
 * Recognises bridge URLs and turns one into a BridgeMessage by reading its query parameters. A URL
 * counts as a bridge URL if it uses the built-in kdbridge scheme or one of the extra schemes the
 * caller passes in. parseBridgeUrl checks the scheme first, then copies module, identifier and
 * callback. It parses param into a JSONObject, and parses bridgeParam into a BridgeParam holding
 * action, callbackID and an optional status. Malformed JSON is logged rather than thrown.
 */
package com.qualator.lib.wdjsbridge.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.model.BridgeMessage;
import com.qualator.lib.wdjsbridge.model.BridgeParam;
import com.qualator.lib.wdjsbridge.model.Status;

import org.json.JSONObject;

public class BridgeUrlParser {

    public static boolean isBridgeUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        return url.startsWith("kdbridge://");
    }

    public static boolean isBridgeUrlInDomains(String url, String... schemes) {
        if (TextUtils.isEmpty(url))
            return false;
        // The built-in scheme is accepted even when no extra schemes are given.
        if (isBridgeUrl(url))
            return true;
        if(schemes != null && schemes.length>0){
            for(String scheme : schemes){
                if(!TextUtils.isEmpty(scheme) && url.startsWith(scheme+"://")){
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isCallMethod(String method) {
        // Exact, case-sensitive match; a null method yields false.
        return "call".equals(method);
    }

    static boolean isPushDataMethod(String method) {
        return "__pushData__".equals(method);
    }

    public static BridgeMessage parseBridgeUrl(String url, String... schemes) {
        if (!isBridgeUrlInDomains(url, schemes))
            return null;
        Uri uri = Uri.parse(url);
        BridgeMessage message = new BridgeMessage();
        message.module = uri.getQueryParameter("module");
        message.identifier = uri.getQueryParameter("identifier");
        message.callback = uri.getQueryParameter("callback");

        String dataStr = uri.getQueryParameter("param");
        // If param is absent or not valid JSON, the catch substitutes an empty object, so a
        // returned message never has a null param.
        try {
            message.param = new JSONObject(dataStr);
        } catch (Exception e) {
            Log.e("JSBridge", "parseData(), param is not json format!");
            message.param = new JSONObject();
        }

        String bridgeParamStr = uri.getQueryParameter("bridgeParam");
        try {
            // Only this constructor can throw here, because the opt getters do not. A missing or
            // malformed bridgeParam therefore leaves message.bridgeParam null, while the rest of
            // the message is still returned.
            JSONObject jsonObject = new JSONObject(bridgeParamStr);
            message.bridgeParam = new BridgeParam();
            message.bridgeParam.action = jsonObject.optString("action");
            message.bridgeParam.callbackID = jsonObject.optString("callbackID");

            JSONObject statusJson = jsonObject.optJSONObject("status");
            if (statusJson != null) {
                // Missing keys fall back to optInt's 0 and optString's empty string.
                int statusCode = statusJson.optInt("status_code");
                String statusReason = statusJson.optString("status_reason");
                message.bridgeParam.status = Status.OTHER.set(statusCode, statusReason);
            }
        } catch (Exception e) {
            Log.e("JSBridge", "parseData(), bridgeParam is not json format!");
        }
        return message;
    }


}
