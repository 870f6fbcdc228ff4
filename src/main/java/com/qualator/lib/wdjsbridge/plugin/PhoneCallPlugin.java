/*
 * Opens the dialer with the given number through ACTION_DIAL, which fills in the number without
 * placing the call. An empty number is answered with sendString(null).
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneCallPlugin extends BasePlugin {
    public PhoneCallPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("makePhoneCall");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        String phoneNum = params.optString("phoneNumber");
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // The number is put after "tel:" as is, so "123456" becomes tel:123456.
            intent.setData(Uri.parse("tel:" + phoneNum));

            startActivitySafely(intent);
            callback.sendJson(null);
        } else {
            callback.sendString(null);
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
