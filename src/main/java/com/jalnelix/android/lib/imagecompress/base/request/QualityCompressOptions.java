/*
 * Adds an encoder quality to CompressOptions and changes how the next pass is chosen: quality
 * drops first, and size reduction from the base class takes over only at 75 or below. Its Builder
 * mirrors the base one, adds quality and builds this subtype.
 */
package com.jalnelix.android.lib.imagecompress.base.request;

public class QualityCompressOptions extends CompressOptions {
    public static final int DEFAULT_COMPRESS_QUALITY = 75;
    private int quality;

    public QualityCompressOptions(Builder builder){
        super(builder);
        this.quality = builder.quality;
    }

    /**
     * Copying from a plain CompressOptions gives the default quality of 75.
     */
    public QualityCompressOptions(CompressOptions options){
        super(options);

        if(options instanceof QualityCompressOptions){
            this.quality = ((QualityCompressOptions) options).quality;
        }else{
            this.quality = DEFAULT_COMPRESS_QUALITY;
        }
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Lowers quality by 5 while it is above 75; for example, 90 goes to 85, 80 and 75, and the
     * next pass scales. Quality steps copy the pass counter unchanged, so only scaling passes
     * count toward the limit.
     */
    @Override
    public QualityCompressOptions getNextCompressOptions(PreCompressInfo info) {
        if(info.getCompressFileSize() <= 0 ||
                info.getCompressFileSize() <= getMaxFileSize()) {
            return null;
        }

        if(quality <= 75){//质量不高于75时改为缩放尺寸
            return getNextScaleCompressOptions(info);
        }else{
            QualityCompressOptions options = new QualityCompressOptions(this);
            options.quality = this.quality - 5;

            return options;
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", quality: " + quality;
    }

    @Override
    public QualityCompressOptions clone() {
        return new QualityCompressOptions(this);
    }


    /**
     * This overload takes a QualityCompressOptions, so a call with a CompressOptions argument, as
     * in getNextScaleCompressOptions, uses the base version and leaves quality untouched.
     */
    protected void updateFromSuper(QualityCompressOptions options) {
        super.updateFromSuper(options);
        this.quality = options.quality;
    }

    /**
     * The base method returns a plain CompressOptions. Copying this first and then the base fields
     * keeps the current quality together with the shrunken limits.
     */
    protected QualityCompressOptions getNextScaleCompressOptions(PreCompressInfo info){
        CompressOptions resultOptions = super.getNextCompressOptions(info);

        if(resultOptions == null){
            return null;
        }

        //把scale配置合并到QualityCompressOptions中
        QualityCompressOptions options = new QualityCompressOptions(this);
        options.updateFromSuper(resultOptions);

        return options;
    }

    /**
     * The overrides return this subtype so quality can follow them in a chain. autoRatate and
     * scaleStrategy return the base Builder, so call quality before them.
     */
    public static class Builder extends CompressOptions.Builder{
        private int quality = DEFAULT_COMPRESS_QUALITY;

        @Override
        public QualityCompressOptions.Builder maxFileSize(long maxFileSize) {
            super.maxFileSize(maxFileSize);
            return this;
        }

        @Override
        public QualityCompressOptions.Builder maxHeight(int maxHeight) {
            super.maxHeight(maxHeight);
            return this;
        }

        @Override
        public QualityCompressOptions.Builder maxWidth(int maxWidth) {
            super.maxWidth(maxWidth);
            return this;
        }

        @Override
        public QualityCompressOptions.Builder maxArea(float maxMultiSize) {
            super.maxArea(maxMultiSize);
            return this;
        }

        @Override
        public QualityCompressOptions.Builder maxImageSize(int maxWidth, int maxHeight) {
            super.maxImageSize(maxWidth, maxHeight);
            return this;
        }

        public Builder quality(int quality){
            this.quality = quality;
            return this;
        }

        public int getQuality(){
            return this.quality;
        }

        @Override
        public QualityCompressOptions build(){
            return new QualityCompressOptions(this);
        }
    }
}
