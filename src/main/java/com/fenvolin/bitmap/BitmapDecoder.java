package com.fenvolin.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    private static final String ASSET_PREFIX = "assets://";

    /**
     * Decodes a picture from a file path or an assets:// path; null when there is none.
     */
    public static Bitmap decode(Context context, String path) {
        // Null and "" both stop here, so neither the assets nor the file system is touched.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A missing asset gives null, the same result as data that does not decode.
                return null;
            }
        }
        // Any other string is used as a file path as it stands.
        return BitmapFactory.decodeFile(path);
    }
}
