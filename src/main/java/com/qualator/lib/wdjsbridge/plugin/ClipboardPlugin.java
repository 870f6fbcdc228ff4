/*
 * Reads and writes plain text on the system clipboard for the page. execute gets the
 * ClipboardManager on each call and reports an error string before any action if the service is
 * unavailable. It then dispatches to setClipboard or getClipboard.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipboardPlugin extends BasePlugin {

    public ClipboardPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("setClipboardData");
        actions.add("getClipboardData");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsHandler callback) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            callback.sendString("get clipboard service failed");
            return;
        }

        if ("setClipboardData".equals(action)) {
            // optString returns "" for a missing key, so setting without data puts an empty string
            // on the clipboard.
            String content = params.optString("data");
            setClipboard(clipboardManager, content, callback);
        } else if ("getClipboardData".equals(action)) {
            getClipboard(clipboardManager, callback);
        }
    }

    private void setClipboard(ClipboardManager clipboard, String data, JsHandler callback) {
        // Guards against a null argument; the clip is created with no label.
        ClipData clipData = ClipData.newPlainText(null, data == null ? "" : data);
        clipboard.setPrimaryClip(clipData);
        // Success carries no payload and is signalled by sendJson(null).
        callback.sendJson(null);
    }

    private void getClipboard(ClipboardManager clipboard, JsHandler callback) {
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is read, coerced to text, so a URI or intent item yields its
        // text form. An absent or empty clip yields "".
        CharSequence clipText = (clip != null && clip.getItemCount() > 0)
                ? clip.getItemAt(0).coerceToText(getContext())
                : "";
        JSONObject result = new JSONObject();
        try {
            result.put("data", clipText);
            callback.sendJson(result);
        } catch (JSONException e) {
            // A JSONException from put falls back to sendString(null).
            callback.sendString(null);
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
