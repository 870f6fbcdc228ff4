/*
 * Configures the Android compress engine for JPEG: quality is read from JPEG options when
 * supplied, and the output format is fixed to JPEG whatever options arrive.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.engine.BaseAndroidCompressEngine;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

public class JpegAndroidCompressEngine extends BaseAndroidCompressEngine {

    @Override
    protected int getQuality(CompressOptions options) {
        if (options instanceof JpegCompressOptions) {
            return ((JpegCompressOptions) options).getQuality();
        } else {
            // Any other option type falls back to the quality of a default-built
            // JpegCompressOptions, so callers need not pass JPEG-specific options.
            return new JpegCompressOptions.Builder().build().getQuality();
        }
    }

    @Override
    protected Bitmap.CompressFormat getCompressFormat(CompressOptions options) {
        return Bitmap.CompressFormat.JPEG;
    }

    @Override
    protected int getElementSize(CompressOptions options) {
        return 2;  //按每像素2字节（如RGB_565）估算
    }
}
