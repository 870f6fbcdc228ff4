/*
 * Registers the "LAHomePage" action under the "page" bridge module and, when a web page calls it,
 * forwards a fixed page event to the SDK's page-event callback.
 */
package com.jalnelix.android.lib.wdaccount.bridge;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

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
    public void execute(String action, JSONObject param, JsHandler jsHandler) {
        // Action and param are ignored; each call emits the same event and sends no reply.
        WDAccountSdk.getInstance().getPageEventCallback().onServiceMessage(null, "page", "LAHomePage", null);
    }

    @Override
    public String getModuleName() {
        return "page";
    }
}
