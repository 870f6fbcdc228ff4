/*
 * Answers "imageShareDialog" with a three-row list dialog. The tapped row's index selects a share
 * type, which is forwarded with the page's imageUrl to ImageShareJsHandler. Cancelling the dialog
 * answers the page with "cancel".
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the share dialog for the page's image (imageUrl); the choice is shared by
 * ImageShareJsHandler, which answers the page.
 */
public class ImageShareDialogPlugin extends JsBridgePlugin {

    private WebView webView;

    private ImageShareJsHandler shareHandler;

    public ImageShareDialogPlugin(Activity activity, JsCallbackRegistry callbackRegistry, WebView webView) {
        super(activity, callbackRegistry);
        this.webView = webView;
        // One ImageShareJsHandler per plugin, built on the same activity and registry.
        this.shareHandler = new ImageShareJsHandler(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("imageShareDialog");
        return list;
    }

    @Override
    public void execute(final String action, JSONObject data, final JsHandler callback) {
        // A missing imageUrl becomes the empty string.
        final String imageUrl = data.optString("imageUrl");
        // Types must stay in the same order as the row labels: row 0 maps to "weChatImage", 1 to
        // "weChatMomentImage", 2 to "saveImage".
        final String[] types = {"weChatImage", "weChatMomentImage", "saveImage"};
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"微信好友", "朋友圈", "保存到手机"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("type", types[which]);
                            param.put("imageUrl", imageUrl);
                        } catch (JSONException e) {
                        }
                        // The original action name and callback go to the handler, so its answer
                        // reaches the same page request.
                        shareHandler.execute(action, param, callback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires on back or an outside touch; tapping a row dismisses the dialog
                        // without calling this listener.
                        callback.sendString("cancel");
                    }
                })
                .show();
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
