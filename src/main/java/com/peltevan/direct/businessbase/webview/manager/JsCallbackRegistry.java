/*
 * Keeps one JsHandler per action name. Registering a name again replaces its handler, and
 * unregistering removes and returns it, so each registration is handed out once.
 */
package com.peltevan.direct.businessbase.webview.manager;

import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * js回调注册表
 */

@Export
public class JsCallbackRegistry {

    // key：action, value：JsHandler
    private final Map<String, JsHandler> callbacks = new HashMap<>();

    // 注册Action对应的回调
    public void registerCallback(String action, JsHandler handler) {
        // Empty or null actions are ignored here and in unregisterCallback, which then returns
        // null.
        if (!TextUtils.isEmpty(action)) {
            callbacks.put(action, handler);
        }
    }

    // 取消注册action，并返回其回调
    public JsHandler unregisterCallback(String action) {
        return !TextUtils.isEmpty(action) ? callbacks.remove(action) : null;
    }

}
