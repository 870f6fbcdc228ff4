/*
 * Registers the "ACLogoutService" action under the "service" bridge module and, when a web page
 * calls it, converts the call's JSON parameters to a Bundle and hands them to the SDK's page-event
 * callback.
 */
package com.jalnelix.android.lib.wdaccount.bridge;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * ACLogoutService 事件
 */
public class LogoutBridgeHandler implements JsPlugin {
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("ACLogoutService");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject param, JsHandler jsHandler) {
        // Only the one registered action name passes; any other action routed here is dropped
        // silently.
        if ("ACLogoutService".equals(action)) {
            WDAccountSdk.getInstance().getPageEventCallback().onServiceMessage(null, "service", "ACLogoutService", UiUtils.toBundle(param));
        }
    }

    @Override
    public String getModuleName() {
        return "service";
    }
}
