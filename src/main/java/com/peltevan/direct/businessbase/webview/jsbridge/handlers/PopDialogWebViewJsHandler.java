/*
 * Closes the container the page lives in, choosing by the host activity's class. A standalone
 * MTBaseWebViewActivity is simply finished. Otherwise the "type" parameter selects either the
 * red-packet pop window or the send-item bottom dialog on the push-flow or console activity.
 * Nothing is replied to the page.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;

import com.peltevan.direct.business.pushflow.MTConsoleActivity;
import com.peltevan.direct.business.pushflow.MTPushFlowActivity;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopDialogWebViewJsHandler extends JsBridgePlugin {

    public PopDialogWebViewJsHandler(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> names = new ArrayList<String>();
        names.add("popDialogWebView");
        return names;
    }

    @Override
    public void execute(String methodName, JSONObject param, JsHandler jsHandler) {
        // The activity check comes first, so inside an MTBaseWebViewActivity the type parameter is
        // ignored.
        if (getActivity() instanceof MTBaseWebViewActivity) {
            getActivity().finish();
        } else {
            String type = param.optString("type");
            // Types other than "redpacket" and "sendItem", and host activities other than the
            // listed ones, fall through with no effect; for example, "sendItem" inside an
            // unrelated activity closes nothing.
            if ("redpacket".equals("" + type)) {
                if (getActivity() instanceof MTPushFlowActivity) {
                    ((MTPushFlowActivity) getActivity()).closePopWin();
                }
            } else if ("sendItem".equals(param.optString("type"))) {
                if (getActivity() instanceof MTPushFlowActivity) {
                    ((MTPushFlowActivity) getActivity()).closeSendItemBottomDialog();
                } else if (getActivity() instanceof MTConsoleActivity) {
                    ((MTConsoleActivity) getActivity()).closeSendItemBottomDialog();
                }

            }

        }
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
