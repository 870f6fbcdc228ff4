/*
 * Plugin contract: a module name, its supported actions, and execution with a typed callback.
 */
package com.qualator.lib.wdjsbridge.contract;

import java.util.List;

import org.json.JSONObject;

public interface JsPlugin<CALLBACK extends JsHandler> {

    String getModuleName();

    List<String> getActions();

    void execute(String action, JSONObject json, CALLBACK callback);

}
