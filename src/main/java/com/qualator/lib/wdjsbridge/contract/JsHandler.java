/*
 * Channel through which plugins send JSON or string data back.
 */
package com.qualator.lib.wdjsbridge.contract;

import org.json.JSONObject;

/**
 * 插件向SDK回传数据
 */

public interface JsHandler {

    void sendJson(JSONObject json);

    void sendString(String string);

}
