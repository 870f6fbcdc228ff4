/*
 * Supplies fixed PNG settings to the shared Android compress engine: quality 100, the PNG bitmap
 * format and an element size of 4, none of them depending on the options passed in.
 */
package com.jalnelix.android.lib.imagecompress.png;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.engine.BaseAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

public class PngAndroidCompressEngine extends BaseAndroidCompressEngine {
    @Override
    protected int getQuality(CompressOptions compressOptions) {
        // Android 源码中 PNG 参数会被忽略
        return 100;
    }

    @Override
    protected Bitmap.CompressFormat getCompressFormat(CompressOptions compressOptions) {
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    protected int getElementSize(CompressOptions compressOptions) {
        // Same 4 that the WEBP engine returns; the options argument is not read.
        return 4;
    }
}
