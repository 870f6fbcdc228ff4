/*
 * Answers getSuid and getCuid by reading the id synchronously from WDUT on the calling thread and
 * replying with a JSON object that holds it under the key suid or cuid. Any other action name, and
 * an empty or null id, produce no reply at all.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取uid的拓展
 * getSuid/getCuid()
 *
 */
public class UserIdPlugin implements JsPlugin {

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("getSuid");
        list.add("getCuid");
        return list;
    }

    @Override
    public void execute(String method, JSONObject input, JsHandler callback) {
        // Dispatch needs the exact action string; for example "GetSuid" matches neither branch.
        if ("getSuid".equals(method)) {
            sendSuid(callback);
        } else if ("getCuid".equals(method)) {
            sendCuid(callback);
        }
    }

    private void sendSuid(JsHandler callback) {
        String suid = fetchSuid();
        JSONObject output = new JSONObject();
        // For example an suid of "abc" sends {"suid":"abc"}; an empty or null value skips sendJson
        // entirely.
        if (!TextUtils.isEmpty(suid)) {
            try {
                output.put("suid", suid);
                callback.sendJson(output);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCuid(JsHandler callback) {
        String cuid = fetchCuid();
        JSONObject output = new JSONObject();
        // Same rule as sendSuid: an empty or null cuid sends nothing, and a non-empty one is sent
        // under the key cuid.
        if (!TextUtils.isEmpty(cuid)) {
            try {
                output.put("cuid", cuid);
                callback.sendJson(output);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String fetchCuid() {
        return WDUT.getCUIDSync();
    }

    private String fetchSuid() {
        return WDUT.getSUIDSync();
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
