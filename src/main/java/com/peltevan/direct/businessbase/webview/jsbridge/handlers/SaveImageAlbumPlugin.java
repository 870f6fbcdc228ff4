/*
 * Handles "saveImageToAlbum" by collecting the "images" URLs and loading them through
 * BitmapLoader. The loaded files are then saved with FileSaver, using BitmapLoader.saveFile for
 * each. The page is answered through a main-looper handler with an empty JSON object or a failure
 * string. An empty or missing list fails at once.
 */
package com.peltevan.direct.businessbase.webview.jsbridge.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltevan.direct.businessbase.webview.jsbridge.JsBridgePlugin;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.library.librarybase.util.BitmapLoader;
import com.peltevan.direct.library.librarybase.util.FileSaver;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveImageAlbumPlugin extends JsBridgePlugin {

    // what 1: the images are in the album, 0: they could not be fetched; obj is the page's callback
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            JsHandler callback = (JsHandler) msg.obj;
            if (msg.what == 1) {
                callback.sendJson(new JSONObject());
            } else {
                callback.sendString("图片下载失败");
            }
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
    public void execute(String action, JSONObject data, final JsHandler callback) {
        JSONArray images = data.optJSONArray("images");
        List<String> urls = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array leaves urls empty;
        // non-string entries are added in their text form.
        for (int i = 0; images != null && i < images.length(); i++) {
            urls.add(images.optString(i));
        }
        if (urls.isEmpty()) {
            // Even the immediate failure goes through the handler, so every answer is delivered on
            // the main thread.
            handler.obtainMessage(0, callback).sendToTarget();
            return;
        }
        BitmapLoader.load(getActivity(), urls, new BitmapLoader.LoadCallback<List<File>>(getActivity()) {
            @Override
            public void onResult(List<File> files) {
                // context is taken from the LoadCallback, which was built with the activity.
                new FileSaver(context, files).saveImages(new FileSaver.SaveCallback() {
                    @Override
                    public boolean trySave(Context context, File file) {
                        return BitmapLoader.saveFile(context, file);
                    }

                    @Override
                    public void onSaved() {
                        // The success answer waits until FileSaver calls onSaved, after loading
                        // and saving.
                        handler.obtainMessage(1, callback).sendToTarget();
                    }
                });
            }

            @Override
            public void onError() {
                // A load error answers with the failure string.
                handler.obtainMessage(0, callback).sendToTarget();
            }
        });
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

}
