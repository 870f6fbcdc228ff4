/*
 * Compress options that always target PNG and add no fields of their own to CompressOptions. Each
 * step of a retry chain comes from getNextCompressOptions, which asks the base class for the next
 * settings and wraps them in a PNG copy so the chain keeps its type; a null from the base ends the
 * chain. The nested Builder re-declares each setter only to return the PNG builder, so a chained
 * call ends in a build() that yields PngCompressOptions.
 */
package com.jalnelix.android.lib.imagecompress.png;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;

public class PngCompressOptions extends CompressOptions {

    public PngCompressOptions(PngCompressOptions compressOptions) {
        super(compressOptions);
    }

    public PngCompressOptions(PngCompressOptions.Builder builder) {
        super(builder);
    }

    public PngCompressOptions(CompressOptions compressOptions) {
        super(compressOptions);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat sourceFormat) {
        // The source format is ignored, so a JPEG or WEBP input is still re-encoded as PNG.
        return ImageFormat.PNG;
    }

    @Override
    public PngCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        CompressOptions compressOptions = super.getNextCompressOptions(preCompressInfo);
        if (compressOptions == null) {
            return null;
        }
        // 注意 链式调用需要写在每一个继承方法中
        PngCompressOptions next = new PngCompressOptions(this);
        next.updateFromSuper(compressOptions);
        return next;
    }

    @Override
    public PngCompressOptions clone() {
        return new PngCompressOptions(this);
    }

    /**
     * Extends the plain CompressOptions.Builder, so unlike the WEBP and auto builders it has no
     * quality setter.
     */
    public static class Builder extends CompressOptions.Builder {

        @Override
        public PngCompressOptions.Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public PngCompressOptions.Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public PngCompressOptions.Builder maxWidth(int maxWidth) {
            super.maxWidth(maxWidth);
            return this;
        }

        @Override
        public Builder maxArea(float maxArea) {
            super.maxArea(maxArea);
            return this;
        }

        @Override
        public Builder maxImageSize(int maxWidth, int maxHeight) {
            super.maxImageSize(maxWidth, maxHeight);
            return this;
        }

        @Override
        public PngCompressOptions build() {
            return new PngCompressOptions(this);
        }
    }

}
