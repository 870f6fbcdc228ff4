/*
 * Picks the output format from the source format and then the retry strategy from that choice: PNG
 * stays PNG and is only rescaled, WEBP stays WEBP, and anything else, including a null format,
 * becomes JPEG with the quality steps of QualityCompressOptions. getCompressFormat stores the
 * choice in lastCacheFormat and getNextCompressOptions reads it, so getCompressFormat must run
 * first on the same object; before that the field is null and the quality path is taken. Copies
 * made through the CompressOptions constructor carry the field, so each step of a chain remembers
 * the format.
 */
package com.jalnelix.android.lib.imagecompress.request;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;

/**
 * describe: 通过图片 format 类型，自动选择压缩方案
 */
public class AutoCompressOptions extends QualityCompressOptions {

    /**
     * Holds the format last returned by getCompressFormat, or the one copied from another
     * AutoCompressOptions; stays null for builder-made options until getCompressFormat runs.
     */
    private ImageFormat lastCacheFormat;

    public AutoCompressOptions(AutoCompressOptions.Builder builder) {
        super(builder);
    }

    public AutoCompressOptions(CompressOptions compressOptions) {
        super(compressOptions);
        if (compressOptions instanceof AutoCompressOptions) {
            this.lastCacheFormat = ((AutoCompressOptions) compressOptions).lastCacheFormat;
        }
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat sourceFormat) {
        // JPEG is the default that remains for a null source and for every format other than PNG
        // and WEBP, so a JPEG source simply leaves it as JPEG.
        lastCacheFormat = ImageFormat.JPEG;
        if (sourceFormat != null) {
            switch (sourceFormat) {
                case PNG:
                    lastCacheFormat = ImageFormat.PNG;
                    break;
                case WEBP:
                    lastCacheFormat = ImageFormat.WEBP;
                    break;
            }
        }
        return lastCacheFormat;
    }

    @Override
    public AutoCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        if (lastCacheFormat == ImageFormat.PNG) {
            // PNG 只进行尺寸缩放，不调整质量
            QualityCompressOptions compressOptions = getNextScaleCompressOptions(preCompressInfo);
            if (compressOptions == null) {
                return null;
            }
            // 注意 链式调用需要写在每一个继承方法中
            AutoCompressOptions next = clone();
            next.updateFromSuper((CompressOptions) compressOptions);
            return next;
        }
        QualityCompressOptions compressOptions = super.getNextCompressOptions(preCompressInfo);
        if (compressOptions == null) {
            return null;
        }
        // 注意 链式调用需要写在每一个继承方法中
        AutoCompressOptions next = clone();
        next.updateFromSuper(compressOptions);
        return next;

    }

    @Override
    public AutoCompressOptions clone() {
        return new AutoCompressOptions(this);
    }

    public static class Builder extends QualityCompressOptions.Builder {

        @Override
        public AutoCompressOptions.Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public AutoCompressOptions.Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public AutoCompressOptions.Builder maxWidth(int maxWidth) {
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
        public Builder quality(int quality) {
            super.quality(quality);
            return this;
        }

        @Override
        public AutoCompressOptions build() {
            return new AutoCompressOptions(this);
        }
    }

}
