/*
 * Opens an external URL in another app. The url parameter must be non-empty and have a scheme, and
 * the view intent is limited to browsable targets. If no activity can handle it, the call fails
 * with an error string. Otherwise the intent is started and an empty success is sent.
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

public class OpenLinkPlugin extends BasePlugin {
    public OpenLinkPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("openOuterLink");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        String urlParam = params.optString("url");
        if (TextUtils.isEmpty(urlParam)) {
            callback.sendString("param error");
            return;
        }

        Uri uri = Uri.parse(urlParam);
        // A value such as "abc" parses with no scheme and is rejected here.
        if (TextUtils.isEmpty(uri.getScheme())) {
            callback.sendString("url scheme illegal");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector leaves resolution to the implicit ACTION_VIEW match
        // in the BROWSABLE category.
        intent.setComponent(null);
        intent.setSelector(null);
        // resolveActivity returns null when nothing matches. This is checked before starting, so
        // the failure is reported instead of starting an intent no app can handle.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            callback.sendString("no available application");
            return;
        }

        startActivitySafely(intent);
        callback.sendJson(null);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
