/*
 * Closes a standalone web page on request and can first tell other listeners to refresh. The
 * optional refresh broadcast goes out before the finish, through the process-local broadcast
 * manager obtained from the application context, so it does not depend on the activity still being
 * alive.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopWebViewJsHandler extends JsBridgePlugin {

    public PopWebViewJsHandler(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("popWebView");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        //bRefresh 为 true 时广播通知网页刷新
        boolean needRefresh = param.optBoolean("bRefresh", false);
        // The broadcast is sent whatever the host activity is, even when that activity is not an
        // MTBaseWebViewActivity and so is not finished.
        if (needRefresh) {
            Intent intent = new Intent("com.peltevan.direct.action.webAskRefresh");
            LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext)
                    .sendBroadcast(intent);
        }
        // No reply goes to the page.
        if (getActivity() instanceof MTBaseWebViewActivity) {
            getActivity().finish();
        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
