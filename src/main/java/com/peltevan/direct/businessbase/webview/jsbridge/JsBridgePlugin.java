/*
 * Base class for the bridge plugins. It holds the host Activity and an optional JsCallbackRegistry
 * shared with other plugins, so one call can park a page callback under an action name and a later
 * call can take it back.
 */
package com.peltevan.direct.businessbase.webview.jsbridge;

import android.app.Activity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

/**
 * JSBridge插件
 */
@Export
public abstract class JsBridgePlugin implements JsPlugin {

    public static final Logger LOG = LoggerFactory.getLogger("JSBridgePlugin");

    private Activity activity;

    private JsCallbackRegistry callbackRegistry;

    public JsBridgePlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        this.activity = activity;
        this.callbackRegistry = callbackRegistry;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected String getActivityKey() {
        return activity.toString();
    }

    protected void registerCallback(String action, JsHandler handler) {
        // With no registry the callback is dropped, and getCallback later yields null.
        if (callbackRegistry != null) {
            callbackRegistry.registerCallback(action, handler);
        }
    }

    protected JsHandler getCallback(String action) {
        // Taking a callback removes it, so each registration answers at most once.
        return callbackRegistry != null ? callbackRegistry.unregisterCallback(action) : null;
    }

}
