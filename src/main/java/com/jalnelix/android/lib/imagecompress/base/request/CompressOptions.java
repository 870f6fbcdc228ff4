/*
 * Holds the limits for one image compression pass (file size, width, height, area, EXIF rotation
 * and scale strategy) and turns them into a downscale factor for a given raw size through
 * getImageScale. After a pass, getNextCompressOptions takes the produced size from
 * PreCompressInfo. It returns either null or a copy with limits shrunk toward the file-size target
 * and a pass count one higher. The Builder collects the starting values. The copy constructor,
 * clone and updateFromSuper copy every field, pass counter included, so a copy continues the same
 * sequence of passes.
 */
package com.jalnelix.android.lib.imagecompress.base.request;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;

/**
 * 压缩配置
 */
public class CompressOptions implements Cloneable{

    /**
     * The two strategies are compared with ==, not tested as bit flags. FILL keeps the larger of
     * the width and height ratios, so one edge may exceed its limit; any other value keeps the
     * smaller ratio.
     */
    public static final int SCALE_STRATEGY_FILL = 1;//尽量填满合适的尺寸
    public static final int SCALE_STRATEGY_IN = 1 << 1;//保证不会超过指定区域

    private long maxFileSize;
    private int maxWidth;
    private int maxHeight;
    private float maxArea;
    private boolean autoRotate;
    private int scaleStrategy;

    /**
     * Starts at 1 for the first pass, and each copy made by getNextCompressOptions adds one. Once
     * it reaches maxCompressTime (16), no further options are produced.
     */
    private int compressTimes = 1;//已经压缩过的次数
    private int maxCompressTime = 4 * 4;//非量化压缩，尽量不要无止境地压缩

    public CompressOptions(Builder builder) {
        this.maxFileSize = builder.maxFileSize;
        this.maxWidth = builder.maxWidth;
        this.maxHeight = builder.maxHeight;
        this.maxArea = builder.maxArea;
        this.autoRotate = builder.autoRotate;
        this.scaleStrategy = builder.scaleStrategy;
    }

    public CompressOptions(CompressOptions options){
        updateFromSuper(options);
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMaxArea() {
        return maxArea;
    }

    public void setMaxArea(float maxMultiSize) {
        this.maxArea = maxMultiSize;
    }

    public void setScaleStrategy(int scaleStrategy) {
        this.scaleStrategy = scaleStrategy;
    }

    public int getScaleStrategy() {
        return scaleStrategy;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public int getCompressTimes(){
        return compressTimes;
    }

    /**
     * Returns a factor of at most 1 for both edges. The area limit gives the square root of
     * maxArea over the raw area, the edge limits give ratios merged by the strategy, and the
     * smaller result wins. Example: 4000x3000 with maxImageSize(1000, 1000) gives sqrt(1e6/12e6) ≈
     * 0.289 from the area, and 0.25 and 0.333 from the edges. FILL picks 0.333 from the edges, so
     * the result is 0.289.
     */
    public float getImageScale(int rawW, int rawH){
        float scale = 1;

        float imageArea;
        if(maxArea > 0 && (imageArea = rawW * 1.0f * rawH) > maxArea){
            scale = (float) Math.sqrt(maxArea / imageArea);
        }

        if(maxWidth > 0 || maxHeight > 0){
            float widthScale = -1, heightScale;
            if(maxWidth > 0){
                widthScale = maxWidth * 1.0f / rawW;
                widthScale = getNextScale(-1, widthScale);
            }
            // With only maxHeight set, widthScale stays -1, which getNextScale reads as no earlier
            // ratio. With only maxWidth set, this copy makes the width ratio the result.
            heightScale = widthScale;
            if(maxHeight > 0){
                heightScale = maxHeight * 1.0f / rawH;
                heightScale = getNextScale(widthScale, heightScale);
            }

            // Edge limits never enlarge the image, and a zero ratio is ignored so the area result
            // stands.
            if(heightScale > 1){//最大为1
                heightScale = 1;
            }
            scale = Math.min(scale, heightScale == 0 ? 1 : heightScale);
        }

        return scale;
    }

    /**
     * Returns null when the last size is unknown (0 or less), already within maxFileSize, or the
     * pass limit is reached.
     */
    public CompressOptions getNextCompressOptions(PreCompressInfo info){
        if(info.getCompressFileSize() <= 0 ||
                info.getCompressFileSize() <= maxFileSize ||
                compressTimes >= maxCompressTime) {
            return null;
        }

        long preSize = info.getCompressFileSize();
        int checkWidth, checkHeight;
        float checkArea;


        checkArea = getMaxArea();
        checkWidth = getMaxWidth();
        checkHeight = getMaxHeight();

        // Limits are clamped to the image just produced, and an unset limit of 0 stays 0. When all
        // three are unset, the image's own edges become the limits; if those are unknown too, size
        // cannot be reduced.
        checkWidth = Math.min(checkWidth, info.getImageWidth());
        checkHeight = Math.min(checkHeight, info.getImageHeight());
        checkArea = Math.min(checkArea, info.getImageWidth() * info.getImageHeight());
        if(checkArea <= 0 && checkHeight <= 0 && checkWidth <= 0){
            checkWidth = info.getImageWidth();
            checkHeight = info.getImageHeight();
        }

        if(checkArea <= 0 && checkHeight <= 0 && checkWidth <= 0){//不能通过缩放尺寸压缩
            return null;
        }

        // The size ratio is capped at 0.9 so every pass shrinks by at least 10%. Area scales by
        // the ratio and edges by its square root. Example: 2,000,000 against a 500,000 target
        // gives 0.25, so a 2000 width becomes 1000. 520,000 against 500,000 gives 0.96, which is
        // capped to 0.9 (edge factor ≈ 0.949).
        float scale = maxFileSize * 1.0f / preSize;
        scale = Math.min(scale, 0.9f);//取小于1的系数，尽量设置大一些,

        float whEdgeScale = (float) Math.sqrt(scale);
        if(checkArea > 0){
            checkArea *= scale;
        }
        if(checkWidth > 0){
            // The compound assignment truncates the float product back to int.
            checkWidth *= whEdgeScale;
        }
        if(checkHeight > 0){
            checkHeight *= whEdgeScale;
        }

        LogUtils.i("preSize: %d, requireSize: %d, scale: %f; (%d, %d; %f) -> (%d, %d; %f)",
            preSize, maxFileSize, scale,
            getMaxWidth(), getMaxHeight(), getMaxArea(),
            checkWidth, checkHeight, checkArea);

        // The copy keeps rotation, strategy and the file-size target; only the pass count and the
        // three limits change.
        CompressOptions options = new CompressOptions(this);
        options.compressTimes = this.compressTimes + 1;
        options.setMaxHeight(checkHeight);
        options.setMaxWidth(checkWidth);
        options.setMaxArea(checkArea);

        return options;
    }

    /**
     * QualityCompressOptions calls this to merge shrunken limits into its own copy while keeping
     * its quality.
     */
    protected void updateFromSuper(CompressOptions options){
        this.maxWidth = options.maxWidth;
        this.maxHeight = options.maxHeight;
        this.maxArea = options.maxArea;
        this.maxFileSize = options.maxFileSize;
        this.autoRotate = options.autoRotate;
        this.scaleStrategy = options.scaleStrategy;
        this.compressTimes = options.compressTimes;
        this.maxCompressTime = options.maxCompressTime;
    }

    @Override
    public CompressOptions clone() {
        return new CompressOptions(this);
    }



    @Override
    public String toString() {
        return "maxWidth: " + maxWidth + ", maxHeight: " + maxHeight + ", maxMultiSize: " + maxArea + ", maxFileSize: " + maxFileSize;
    }

    private float getNextScale(float curScale, float scale) {
        if(curScale == -1){
            return scale;
        }

        if(this.scaleStrategy == SCALE_STRATEGY_FILL){
            return Math.max(curScale, scale);
        }else {
            return Math.min(curScale, scale);
        }
    }

    public ImageFormat getCompressFormat(ImageFormat rawFormat){
        return null;
    }

    public static class Builder{
        private long maxFileSize;
        private int maxWidth;
        private int maxHeight;
        private float maxArea;
        private boolean autoRotate = true;//默认根据EXIF旋转
        private int scaleStrategy = SCALE_STRATEGY_FILL;//默认尽量填充

        /**
         * This also sets an area limit equal to the product of the edges and resets the strategy.
         * Call scaleStrategy after this if IN is wanted.
         */
        public Builder maxImageSize(int maxWidth, int maxHeight){//默认Fill
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxArea = 1f * maxWidth * maxHeight;
            this.scaleStrategy = SCALE_STRATEGY_FILL;

            return this;
        }

        public Builder maxWidth(int maxWidth){
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight){
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * 设置最大的面积
         */
        public Builder maxArea(float maxArea){
            this.maxArea = maxArea;
            return this;
        }

        public Builder maxFileSize(long maxFileSize){
            this.maxFileSize = maxFileSize;
            return this;
        }



        public Builder autoRatate(boolean autoRatate){
            this.autoRotate = autoRatate;
            return this;
        }

        public Builder scaleStrategy(int scaleStrategy){
            this.scaleStrategy = scaleStrategy;
            return this;
        }

        public long getMaxFileSize() {
            return maxFileSize;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public float getMaxArea() {
            return maxArea;
        }

        public boolean isAutoRotate() {
            return autoRotate;
        }

        public int getScaleStrategy() {
            return scaleStrategy;
        }

        public CompressOptions build(){
            return new CompressOptions(this);
        }

    }
}
