/*
 * Opens an SMS app addressed to the given numbers with the content prefilled, using ACTION_SENDTO
 * with an smsto: URI and the sms_body extra. Any exception while building or starting the intent
 * is answered with sendString(null).
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmsPlugin extends BasePlugin {
    public SmsPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("callSMS");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        // optString turns missing keys into "", so the intent can still be started with no
        // recipient or body.
        String phoneNumbers = params.optString("phoneNumbers");
        String content = params.optString("content");
        try {
            Uri uri = Uri.parse("smsto:" + phoneNumbers);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content);
            startActivitySafely(intent);
            callback.sendJson(null);
        } catch (Exception e) {
            callback.sendString(null);
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
