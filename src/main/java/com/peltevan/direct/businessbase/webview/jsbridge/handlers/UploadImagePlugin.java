/*
 * Handles "selectUploadImage": the page's callback is parked, ImagePicker opens with request code
 * 1001, and the picked paths arrive in onActivityResult. A main-looper handler then uploads them
 * one at a time in order. Message 1 resets the batch and starts the first path, message 2 records
 * a URL (if any) and starts the next, and message 3 answers the page and ends the batch. While a
 * batch is uploading, new requests are refused with "uploading".
 */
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
import com.qualator.lib.piston.ImagePicker;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImagePlugin extends JsBridgePlugin implements ActivityResultListener {

    /**
     * Replaced with the picker's list on each result; message 2 walks it by imageIndex.
     */
    private List<String> pendingPaths = new ArrayList<>();

    /**
     * Holds only successful uploads, so with three picks and the second failing the page gets two
     * URLs.
     */
    private List<String> uploadedUrls = new ArrayList<>();

    /**
     * Set in message 1 and cleared in message 3, so it covers the upload phase, not the time the
     * picker is open.
     */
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
                    // Reset per batch so URLs from an earlier selection never leak into this
                    // answer.
                    imageIndex = 0;
                    uploadedUrls.clear();

                    if (!pendingPaths.isEmpty()) {
                        uploadImage(pendingPaths.get(0));
                    } else {
                        // Nothing picked skips straight to the answer with an empty URL list.
                        sendEmptyMessage(3);
                    }
                    break;
                }
                case 2: {
                    // A failed upload posts message 2 with no obj, so it adds nothing but still
                    // advances.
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
                    // The result code is 0 for every finished batch; failures show only as missing
                    // URLs.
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
        if (uploading) {
            callback.sendString("uploading");
            return;
        }
        // the page is answered from onUploadResult once the picked images are uploaded
        registerCallback(action, callback);
        // The picker count defaults to 9 when "count" is absent; 1001 must match the check in
        // onActivityResult.
        ImagePicker.from(getActivity()).count(data.optInt("count", 9)).start(1001);
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    private void onUploadResult(int result, List<String> urls) {
        // Taking the callback removes it, so a batch answers at most once.
        JsHandler callback = getCallback("selectUploadImage");
        if (callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            // E.g. two uploads give {"result":0,"urls":["u1","u2"]}.
            json.put("urls", new JSONArray(urls));
        } catch (JSONException e) {
        }
        callback.sendJson(json);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; only the request code selects this picker.
        if (requestCode == 1001) {
            // no data (cancelled) picks nothing and answers with no URLs
            pendingPaths = ImagePicker.obtainResult(data);
            handler.sendEmptyMessage(1);
        }
    }

    private void uploadImage(String path) {
        WDUpload.getInstance().uploadAsync(WDUpload.getInstance().createRequest().context(getActivity()).scope("peltevan")
                .file(new File(path)).fileType(UploadFileType.IMAGE).callbackOnUI(true).callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File file, UploadResult result) {
                handler.obtainMessage(2, result.getUrl()).sendToTarget();
            }

            @Override
            public void onError(File file, UploadException exception) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFinish(File file) {
            }
        }));
    }

}
