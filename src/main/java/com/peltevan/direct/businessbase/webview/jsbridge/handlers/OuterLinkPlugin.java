/*
 * Both actions run openLink: "canOpenOuterLink" only reports whether some activity can view the
 * URL, while "openOuterLink" also starts it. Each answer is {"result":...}. It is "-2" for an
 * empty URL or one without a scheme, "0" when an activity resolves, and "-1" when nothing resolves
 * or the attempt throws.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OuterLinkPlugin extends JsBridgePlugin {

    public OuterLinkPlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("canOpenOuterLink");
        list.add("openOuterLink");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
        String url = data.optString("url");
        // Any action other than "canOpenOuterLink" opens the link.
        boolean check = "canOpenOuterLink".equals(action);
        openLink(url, callback, check);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    private void openLink(String url, JsHandler resultSender, boolean check) {
        if (TextUtils.isEmpty(url)) {
            sendResult(resultSender, "-2");
            return;
        }

        Uri uri = Uri.parse(url);
        // A URL without a scheme, such as the bare text "abc", yields -2 before any intent is
        // built.
        String type = uri.getScheme();
        if (TextUtils.isEmpty(type)) {
            sendResult(resultSender, "-2");
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Only activities declaring the browsable category can match.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves resolution to action, category and data
            // alone.
            intent.setComponent(null);
            intent.setSelector(null);
            PackageManager pm = getActivity().getPackageManager();
            if (intent.resolveActivity(pm) != null) {
                if (!check) {
                    // In check mode resolution is tested but nothing starts; both modes answer
                    // "0".
                    getActivity().startActivity(intent);
                }
                sendResult(resultSender, "0");
            } else {
                sendResult(resultSender, "-1");
            }
        } catch (Exception e) {
            // Errors while resolving or starting, e.g. an ActivityNotFoundException, are reported
            // as -1.
            sendResult(resultSender, "-1");
        }
    }

    private void sendResult(JsHandler resultSender, String result) {
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("result", result);
        } catch (Exception e) {
            LOG.warn("handleInnerLink result status exception", e);
        }
        resultSender.sendJson(resJson);
    }

}
