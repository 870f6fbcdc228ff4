/*
 * Lets the page ask the hosting fragment to go back. The "goBack" action is routed to
 * BaseWebViewFragment.goBack only when both the activity and the fragment are present, and no
 * reply is sent to the page on any path.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.ui.fragment.BaseWebViewFragment;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoBackJsHandler extends JsBridgePlugin {
    /**
     * May be null, in which case execute does nothing.
     */
    private BaseWebViewFragment fragment;

    public GoBackJsHandler(Activity activity,
                           BaseWebViewFragment fragment, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
        this.fragment = fragment;
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("goBack");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        // Exceptions thrown by goBack are printed and swallowed, so the bridge call never fails
        // outward.
        try {
            if (getActivity() != null) {
                if (fragment != null) {
                    this.fragment.goBack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
