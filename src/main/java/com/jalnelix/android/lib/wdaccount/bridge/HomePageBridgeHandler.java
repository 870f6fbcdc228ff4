package com.jalnelix.android.lib.wdaccount.bridge;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.qualator.lib.wdjsbridge.plugin.JsHandler;
import com.qualator.lib.wdjsbridge.plugin.JsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * LAHomePage 事件
 */
public class HomePageBridgeHandler implements JsPlugin {
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("LAHomePage");
        return actions;
    }

    @Override
    public void handleMessage(String action, JSONObject param, JsHandler jsHandler) {
        WDAccountSdk.getInstance().getPageEventCallback().onEvent(null, "page", "LAHomePage", null);
    }

    @Override
    public String getNamespace() {
        return "page";
    }
}
