/*
 * Replies to a fixed list of bridge actions, all under the WDJSBridge module, with one error code
 * and message, so a page calling any of them gets a clear failure answer.
 */
package com.qualator.lib.wdjsbridge.plugin;

import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;
import com.qualator.lib.wdjsbridge.core.JsBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * function not implemented
 *
 */
public class NotImplementedPlugin implements JsPlugin<JsCallback> {

    @Override
    public List<String> getActions() {
        // Each name becomes the registry key WDJSBridge_<name>; uploadImage, getSuid and getCuid
        // are also listed by other plugins in this module, so whichever plugin is registered later
        // owns that key.
        List<String> list = new ArrayList<>();
        list.add("request");
        list.add("thorRequest");
        list.add("uploadImage");
        list.add("chooseImage");
        list.add("cropImage");
        list.add("previewImage");
        list.add("saveImageToAlbum");
        list.add("getLocation");
        list.add("getSystemInfo");
        list.add("callWeChat");
        list.add("scanCode");
        list.add("showModal");
        list.add("goBack");
        list.add("popWebView");
        list.add("setPageTitle");
        list.add("webPageBack");
        list.add("share");
        list.add("popOpenPage");
        list.add("getSuid");
        list.add("getCuid");
        list.add("pickImage");
        list.add("QRCode");
        list.add("saveImage");
        return list;
    }

    @Override
    public void execute(String method, JSONObject input, JsCallback callback) {
        // The action name and input are ignored; every listed action gets code 10001.
        JsBridge.sendResult(callback, 10001, "function not implemented");
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }
}
