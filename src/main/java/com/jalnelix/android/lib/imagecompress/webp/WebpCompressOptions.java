/*
 * Quality-based options that always target WEBP. getNextCompressOptions lets
 * QualityCompressOptions pick the next step, then copies this and passes that step to the copy
 * through updateFromSuper, so the chain keeps the WEBP type; a null from the base ends the chain.
 * WebpAndroidCompressEngine reads quality only from this type. The Builder re-declares its setters
 * to return itself, so chains end in a build() that yields WebpCompressOptions.
 */
package com.jalnelix.android.lib.imagecompress.webp;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;

public class WebpCompressOptions extends QualityCompressOptions {

    public WebpCompressOptions(Builder builder) {
        super(builder);
    }

    /**
     * Overload resolution picks among these constructors by the argument's static type, and each
     * one passes the argument straight to the superclass.
     */
    public WebpCompressOptions(QualityCompressOptions compressOptions) {
        super(compressOptions);
    }

    public WebpCompressOptions(CompressOptions compressOptions) {
        super(compressOptions);
    }

    public WebpCompressOptions(WebpCompressOptions compressOptions) {
        super(compressOptions);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat sourceFormat) {
        // sourceFormat is ignored, so PNG or JPEG sources are re-encoded as WEBP.
        return ImageFormat.WEBP;
    }

    @Override
    public WebpCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        QualityCompressOptions compressOptions = super.getNextCompressOptions(preCompressInfo);
        if (compressOptions == null) {
            return null;
        }
        // 注意 链式调用需要写在每一个继承方法中
        WebpCompressOptions next = clone();
        next.updateFromSuper((CompressOptions) compressOptions);
        return next;
    }

    @Override
    public WebpCompressOptions clone() {
        return new WebpCompressOptions(this);
    }

    public static class Builder extends QualityCompressOptions.Builder {

        @Override
        public Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public Builder maxWidth(int maxWidth) {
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
        public WebpCompressOptions build() {
            return new WebpCompressOptions(this);
        }

    }

}
