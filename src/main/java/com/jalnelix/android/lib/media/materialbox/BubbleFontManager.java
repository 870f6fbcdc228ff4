/*
 * Keeps text fonts as files named by font name in fonts/ under the app files folder. downloadFont
 * answers at once when there is nothing to fetch, and otherwise hands off to loadFont. loadFont
 * streams the response body into the file on an OkHttp thread. Each result goes back through
 * mainHandler, so FontCallback always runs on the main thread, and on failure its path is empty.
 */
package com.jalnelix.android.lib.media.materialbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Keeps the text fonts in the files folder under fonts/, fetching one when it is missing.
 */
public class BubbleFontManager {

    public interface FontCallback {
        void onResult(boolean success, String fontPath);
    }

    private final File fontDir;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback is posted through this handler, since OkHttp calls onFailure and onResponse
     * on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BubbleFontManager(Context context) {
        fontDir = new File(context.getFilesDir(), "fonts");
    }

    public boolean fontExist(String fontName) {
        // An empty or null name counts as missing, so such a font is never treated as present.
        return !TextUtils.isEmpty(fontName) && new File(fontDir, fontName).exists();
    }

    /**
     * Fetches the bubble's font; a bubble without a font, or whose font is here, succeeds at once.
     */
    public void downloadFont(BubbleMaterial material, FontCallback callback) {
        // This succeeds without any network call when the bubble has no font url or the named file
        // already exists.
        if (TextUtils.isEmpty(material.getFontUrl()) || fontExist(material.getFontName())) {
            // A bubble with no font name reports an empty path, not the bare fonts folder.
            callback.onResult(true, TextUtils.isEmpty(material.getFontName()) ? ""
                    : new File(fontDir, material.getFontName()).getAbsolutePath());
            return;
        }
        loadFont(material.getFontUrl(), material.getFontName(), callback);
    }

    public void loadFont(String fontUrl, String fontName, FontCallback callback) {
        // The name is used directly as the file name inside fonts/, so a later call with the same
        // name overwrites that file.
        File file = new File(fontDir, fontName);
        client.newCall(new Request.Builder().url(fontUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure gives success false and an empty path, and nothing is
                // written.
                mainHandler.post(() -> callback.onResult(false, ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = response.isSuccessful();
                if (ok) {
                    // The folder may not exist on the first download, and Okio.sink would fail
                    // without it.
                    fontDir.mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    } catch (IOException e) {
                        ok = false;
                        // A partial file is removed, so fontExist will not later report a
                        // half-written font as present.
                        file.delete();
                    }
                }
                // The response is closed on the success path and on a non-2xx status alike.
                response.close();
                // Copies the flag into a value that never changes, which the posted lambda needs.
                boolean done = ok;
                mainHandler.post(() -> callback.onResult(done, done ? file.getAbsolutePath() : ""));
            }
        });
    }
}
