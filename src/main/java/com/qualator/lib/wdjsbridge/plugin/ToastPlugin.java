/*
 * Shows an Android toast for the showToast action using the content field, then replies with an
 * empty JSON result. Duration zero or below picks the short toast and anything larger the long
 * one. Missing or empty content gets the string "param error" and no toast.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Toast拓展
 * showToast (content, duration)
 *
 */
public class ToastPlugin extends BasePlugin {

    public ToastPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> tags = new ArrayList<>();
        tags.add("showToast");
        return tags;
    }

    @Override
    public void execute(String action, JSONObject actionData, JsHandler callback) {
        // do not check module & action
        String content = actionData.optString("content");
        // optInt gives 0 when duration is absent or not numeric, which selects LENGTH_SHORT;
        // duration 3 selects LENGTH_LONG.
        int duration = actionData.optInt("duration");
        if (TextUtils.isEmpty(content)) {
            callback.sendString("param error");
        } else {
            boolean lengthShort = duration <= 0;
            Toast.makeText(getContext(), content, lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
                    .show();
            callback.sendJson(null);
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
