/*
 * Holds quality-based compression settings whose output format is JPEG regardless of the input
 * format. The copy constructors accept JPEG, quality or plain options and hand them to the parent.
 * Each retry round asks the parent's rule for the next settings and copies them onto a clone, so
 * the result keeps the JPEG type. The builder returns the JPEG builder type from every setter so
 * that chained calls keep that type.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;

public class JpegCompressOptions extends QualityCompressOptions {

    public JpegCompressOptions(JpegCompressOptions other) {
        super(other);
    }

    public JpegCompressOptions(QualityCompressOptions other) {
        super(other);
    }

    public JpegCompressOptions(CompressOptions other) {
        super(other);
    }

    public JpegCompressOptions(JpegCompressOptions.Builder builder) {
        super(builder);
    }

    @Override
    public ImageFormat getCompressFormat(ImageFormat inImageFormat) {
        return ImageFormat.JPEG;
    }

    @Override
    public JpegCompressOptions getNextCompressOptions(PreCompressInfo preCompressInfo) {
        // The parent decides whether another round is possible; a null result means no further
        // settings are available and is returned as is, which the engines treat as failing to
        // reach the target size.
        QualityCompressOptions superNextOptions = super.getNextCompressOptions(preCompressInfo);
        if (superNextOptions == null) {
            return null;
        }

        // Cloning keeps the result typed as JpegCompressOptions; updateFromSuper then copies in
        // the values the parent chose for the next round.
        JpegCompressOptions nextOptions = clone();
        nextOptions.updateFromSuper(superNextOptions);
        return nextOptions;
    }

    @Override
    public JpegCompressOptions clone() {
        return new JpegCompressOptions(this);
    }

    /**
     * Each setter is overridden only to narrow the return type, so a chain such as new
     * Builder().quality(80).maxFileSize(n).build() compiles and yields a JpegCompressOptions.
     */
    public static class Builder extends QualityCompressOptions.Builder {
        @Override
        public JpegCompressOptions.Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public JpegCompressOptions.Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public JpegCompressOptions.Builder maxWidth(int maxWidth) {
            super.maxWidth(maxWidth);
            return this;
        }

        @Override
        public JpegCompressOptions.Builder maxArea(float maxArea) {
            super.maxArea(maxArea);
            return this;
        }

        @Override
        public JpegCompressOptions.Builder maxImageSize(int maxWidth, int maxHeight) {
            super.maxImageSize(maxWidth, maxHeight);
            return this;
        }

        @Override
        public JpegCompressOptions.Builder quality(int quality) {
            super.quality(quality);
            return this;
        }

        @Override
        public JpegCompressOptions build() {
            return new JpegCompressOptions(this);
        }
    }
}
