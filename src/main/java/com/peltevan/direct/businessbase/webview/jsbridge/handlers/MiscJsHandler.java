/*
 * Serves one bridge action, showModal, under the module name WDJSBridge. execute builds a dialog
 * from the call's JSON, and each button listener calls answer, which sends a JSON object back to
 * the page through the call's JsHandler.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The page's dialogs ("showModal"): a title and content with a confirm button and, unless
 * showCancel is false, a cancel button; the page learns which one was tapped.
 */
public class MiscJsHandler extends JsBridgePlugin {

    public MiscJsHandler(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        // Builds a new list on each call, holding the only action this plugin answers.
        List<String> list = new ArrayList<>();
        list.add("showModal");
        return list;
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    @Override
    public void execute(String action, final JSONObject data, final JsHandler callback) {
        // With the activity gone, the call returns without showing a dialog and without sending
        // any reply to the page.
        if (WebViewUtil.isActivityInvalid(getActivity())) {
            return;
        }
        // A missing title or content becomes empty text because optString falls back to ""; the
        // confirm label defaults to 确定.
        SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder(getActivity())
                .setTitle(data.optString("title"))
                .setMessage(data.optString("content"))
                .setPositiveButton(data.optString("confirmText", "确定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(callback, true);
                    }
                });
        // A call without showCancel still gets a cancel button; only an explicit false removes it.
        if (data.optBoolean("showCancel", true)) {
            builder.setNegativeButton(data.optString("cancelText", "取消"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(callback, false);
                }
            });
        }
        builder.setCancelable(false).show();
    }

    private void answer(JsHandler callback, boolean confirm) {
        // The confirm button replies {"confirm":true} and the cancel button {"confirm":false}.
        JSONObject result = new JSONObject();
        try {
            result.put("confirm", confirm);
        } catch (Exception e) {
        }
        // Each tap sends exactly one reply to the page.
        callback.sendJson(result);
    }
}
