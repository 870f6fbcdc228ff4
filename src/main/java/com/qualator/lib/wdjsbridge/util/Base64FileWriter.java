/*
 * Decodes the text after the first comma, or the whole string when there is none, into a new file
 * in the cache directory, then reports the file's path or a failure through the callback.
 */
package com.qualator.lib.wdjsbridge.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes base64 image data (with or without a "data:image/...;base64," head) to a cache file.
 */
public class Base64FileWriter {

    public interface Callback {
        void onSuccess(String filePath);

        void onFailure();
    }

    public static void decode(Context context, String base64, Callback callback) {
        try {
            // Without a comma indexOf gives -1, so the +1 makes the substring start at 0 and the
            // whole string is decoded; with a data head, only the part after its comma is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            File file = new File(context.getCacheDir(), "jsbridge_base64_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            callback.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            callback.onFailure();
        }
    }
}
