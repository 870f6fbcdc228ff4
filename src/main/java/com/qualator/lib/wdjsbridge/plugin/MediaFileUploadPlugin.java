/*
 * Runs the MediaFileUpload action by chaining other bridge plugins through the JsBridge. After
 * checking control.scope, it either forwards the params to uploadImage when data.base64 is
 * present, or turns the choose options into chooseImage parameters. In the second case it waits
 * for ChooseImagePlugin to return file paths through ImageChooseCallback. Those paths are added
 * under data.images of the saved params, which then go to uploadImage. The caller's callback and
 * params are kept in fields so the inner callback can reach them later.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.core.JsBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileUploadPlugin extends BasePlugin<JsCallback> {
    /**
     * The caller's callback. ImageChooseCallback sends every outcome of the chained plugins back
     * through it.
     */
    private JsCallback callback;
    /**
     * Kept by reference and changed in onImagesChosen, so the images list is written into the
     * caller's own params object.
     */
    private JSONObject pendingParams;
    private JsBridge bridge;

    public MediaFileUploadPlugin(Context context, JsBridge bridge) {
        super(context);
        this.bridge = bridge;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("MediaFileUpload");
        return actions;
    }

    @Override
    public void execute(String action, JSONObject params, JsCallback callback) {
        this.callback = callback;
        this.pendingParams = params;
        JSONObject control = params.optJSONObject("control");
        // A missing control object or an empty scope fails with -500001 as a "failed" event,
        // before any plugin is called.
        if (control == null || TextUtils.isEmpty(control.optString("scope"))) {
            this.callback.sendEvent(buildResultArray(-500001, "scope can not be null"), "failed");
            Log.e("MediaFileUploadPlugin", "scope can not be null");
            return;
        }

        JSONObject data = params.optJSONObject("data");
        // Base64 content skips image choosing altogether.
        if (hasBase64(data)) {
            // 直接将参数传递给 uploadImage 插件
            bridge.callPlugin("WDJSBridge", "uploadImage", params, new ImageChooseCallback());
        } else {
            JSONObject chooseObject = params.optJSONObject("choose");
            // Defaults used when choose is absent: one image, gallery, no crop.
            int limit = 1;
            boolean takePhoto = false;
            int ratio = 0;

            if (chooseObject != null) {
                limit = chooseObject.optInt("limit", 1);
                // Only camera == 1 means taking a photo. It becomes type 1 for chooseImage;
                // anything else becomes type 0.
                takePhoto = chooseObject.optInt("camera", 0) == 1;

                JSONObject cropObject = chooseObject.optJSONObject("crop");
                if (cropObject != null) {
                    ratio = cropObject.optInt("ratio", 0);
                }
            }

            // 通过参数将拍照、数量和裁剪配置传递给 chooseImage 插件
            JSONObject chooseImageParams = new JSONObject();
            try {
                int type = takePhoto ? 1 : 0;
                // These keys match what ChooseImagePlugin.applyOptions reads: type, count and
                // ratio.
                chooseImageParams.put("type", type);
                chooseImageParams.put("count", limit);
                chooseImageParams.put("ratio", ratio);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // ChooseImagePlugin looks for this ImageChooseCallback inside OnceCallback and
            // PluginResultCallback. It calls onImagesChosen or the error methods on it instead of
            // replying to the page.
            bridge.callPlugin("WDJSBridge", "chooseImage", chooseImageParams, new ImageChooseCallback());
        }
    }

    private boolean hasBase64(JSONObject data) {
        if (data == null) {
            return false;
        }
        return !TextUtils.isEmpty(data.optString("base64"));
    }

    /**
     * Wraps one result as {"result": [{code, message, traceId}]}. With a null traceId,
     * JSONObject.put removes that key, so only code and message remain.
     */
    private JSONObject buildResultArray(int status, String error) {
        JSONObject resultObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject result = buildSimpleResult(status, error);
            array.put(result);
            resultObject.put("result", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultObject;
    }

    private JSONObject buildSimpleResult(int status, String error) {
        return buildResult(status, error, null, null);
    }

    private JSONObject buildResult(int status, String error, String body, File file) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", status);
            result.put("message", error);
            result.put("traceId", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    /**
     * Declared as an inner class so it can reach the outer callback, pendingParams and bridge.
     */
    public class ImageChooseCallback implements JsCallback {

        /**
         * Adds the paths under data.images of pendingParams, creating data if it is missing. It
         * then calls uploadImage with a new ImageChooseCallback, so upload results also return
         * through the caller's callback.
         */
        public void onImagesChosen(List<String> images) {
            JSONObject data = pendingParams.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            try {
                JSONArray array = new JSONArray();
                for (String item : images) {
                    array.put(item);
                }
                data.put("images", array);
                pendingParams.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bridge.callPlugin("WDJSBridge", "uploadImage", pendingParams, new ImageChooseCallback());
        }

        public void onChooseFailed(int status, String error) {
            // Failures go out as a "failed" event, whereas onChooseError replies through sendJson;
            // both use the result-array shape.
            callback.sendEvent(buildResultArray(status, error), "failed");
        }

        public void onChooseError(int status, String error) {
            if (callback == null) {
                return;
            }
            callback.sendJson(buildResultArray(status, error));
        }

        @Override
        @Deprecated
        public void sendString(String data) {
        }

        @Override
        public void sendJson(JSONObject data) {
            if (callback != null) {
                callback.sendJson(data);
            }
        }

        @Override
        public void sendEvent(JSONObject params, String method) {
            callback.sendEvent(params, method);
        }
    }
}
