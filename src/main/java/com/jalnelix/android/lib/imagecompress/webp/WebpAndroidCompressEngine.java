/*
 * Encodes through the shared Android engine as WEBP with an element size of 4, taking quality from
 * WebpCompressOptions.
 */
package com.jalnelix.android.lib.imagecompress.webp;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.engine.BaseAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

public class WebpAndroidCompressEngine extends BaseAndroidCompressEngine {
    @Override
    protected int getQuality(CompressOptions compressOptions) {
        // Any other options type, including AutoCompressOptions with a WEBP target, gets the
        // default quality of a freshly built WebpCompressOptions.
        if (compressOptions instanceof WebpCompressOptions) {
            return ((WebpCompressOptions) compressOptions).getQuality();
        }
        return new WebpCompressOptions.Builder().build().getQuality();
    }

    @Override
    protected Bitmap.CompressFormat getCompressFormat(CompressOptions compressOptions) {
        return Bitmap.CompressFormat.WEBP;
    }

    /* 图片最小单位占4字节 */
    @Override
    protected int getElementSize(CompressOptions compressOptions) {
        return 4;
    }
}
