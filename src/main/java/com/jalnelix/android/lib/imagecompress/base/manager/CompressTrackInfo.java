/*
 * A mutable record of one compression run, passed to every CompressTrackListener callback. It
 * holds timings, sizes, dimensions and formats before and after, plus the options, decoder, engine
 * and filter decision that were used.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;

public class CompressTrackInfo {

    public long decodeTime;
    public long compressTime;
    /**
     * CompressLogTrack derives the saved fraction from sourceSize and compressSize, and reports 0
     * when sourceSize is not positive.
     */
    public long sourceSize;
    public long compressSize;
    // 原图宽高
    public int sourceWidth;
    public int sourceHeight;
    // 压后宽高
    public int compressWidth;
    public int compressHeight;
    // 原始图片格式
    public ImageFormat srcImgFormat;
    // 压后图片格式
    public ImageFormat compressImgFormat;
    // 最终使用的压缩参数
    public CompressOptions finalCompressOptions;
    // 最终得到的提取器
    public ImageDecoder decoder;
    // 最终获取的压缩器
    public CompressEngine compressEngine;
    // 过滤器决策结果
    public CompressRequest filterRequest;
}
