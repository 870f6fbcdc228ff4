/*
 * Handler that can also push named events carrying JSON parameters.
 */
package com.qualator.lib.wdjsbridge.contract;

import org.json.JSONObject;

public interface JsCallback  extends JsHandler{
    /**
     * 通用的事件通知机制
     */
    void sendEvent(JSONObject params, String action);
}
