package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltevan.direct.businessbase.webview.callback.PageVisibilityListener;
import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.qualator.lib.wdjsbridge.contract.ActivityResultListener;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadImagePlugin extends JsBridgePlugin implements ActivityResultListener {

    private List<String> pendingPaths = new ArrayList<>();

    private List<String> uploadedUrls = new ArrayList<>();

    private boolean uploading;

    private int imageIndex;

    private PageVisibilityListener uploadCallback;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (uploadCallback != null) {
                        uploadCallback.onPageShow();
                    }
                    uploading = true;
                    imageIndex = 0;
                    uploadedUrls.clear();

                    if (!pendingPaths.isEmpty()) {
                        uploadImage(pendingPaths.get(0));
                    } else {
                        sendEmptyMessage(3);
                    }
                    break;
                }
                case 2: {
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        uploadedUrls.add(url);
                    }

                    imageIndex++;
                    if (imageIndex < pendingPaths.size()) {
                        uploadImage(pendingPaths.get(imageIndex));
                    } else {
                        sendEmptyMessage(3);
                    }
                    break;
                }
                case 3: {
                    onUploadResult(0, uploadedUrls);
                    uploading = false;
                    if (uploadCallback != null) {
                        uploadCallback.onPageHide();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public UploadImagePlugin(Activity activity, JsCallbackRegistry callbackRegistry) {
        super(activity, callbackRegistry);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("selectUploadImage");
        return list;
    }

    @Override
    public void execute(String action, JSONObject data, JsHandler callback) {
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    private void onUploadResult(int result, List<String> urls) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void uploadImage(String path) {
    }

}
