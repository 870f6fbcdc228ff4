package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaveImageAlbumPlugin extends JsBridgePlugin {

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public SaveImageAlbumPlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("saveImageToAlbum");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {

    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
