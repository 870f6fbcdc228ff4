package com.jalnelix.android.lib.wdaccount.bridge;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.qualator.lib.wdjsbridge.plugin.JsHandler;
import com.qualator.lib.wdjsbridge.plugin.JsPlugin;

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
    public void handleMessage(String action, JSONObject param, JsHandler jsHandler) {
        if ("ACLogoutService".equals(action)) {
            WDAccountSdk.getInstance().getPageEventCallback().onEvent(null, "service", "ACLogoutService", UiUtils.toBundle(param));
        }
    }

    @Override
    public String getNamespace() {
        return "service";
    }
}
