/*
 * Encodes a decoded image to JPEG through the native libjpeg-turbo bindings, retrying until the
 * output fits the maximum file size. compressToOutputStream picks a path by image data type: a
 * Bitmap is scaled on a Canvas and passed to compressBitmap, while native pixel memory goes to
 * compressNativePtr with the scale applied natively. Both loops record each round's options and
 * output size in one shared EngineCompressInfo and reset the stream between rounds. A round throws
 * when encoding fails or when no next options exist. The stream is closed in every case, and an
 * IOException on close is ignored.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.EngineCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.NativePtrWrapper;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.ColorSpace;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;
import com.jalnelix.android.lib.imagecompress.base.source.NativeImageData;

import java.io.IOException;

public class JpegTurboCompressEngine implements CompressEngine {

    @Override
    public long preCmpMemSize(DecodeImageSource decodeImageSource, CompressOptions compressOptions, CompressResult.OutputType outputType) {
        ImageData imageData = decodeImageSource.getImageData();
        float scale = compressOptions.getImageScale(imageData.getWidth(), imageData.getHeight());
        // Each side is scaled and rounded to nearest, then multiplied by bytes per pixel; e.g.
        // 4000x3000 at scale 0.5 with 2-byte pixels gives 2000*1500*2 = 6,000,000. The cast to
        // long before multiplying keeps large images from overflowing int.
        return (long) (int) (imageData.getWidth() * scale + 0.5f) * (int) (imageData.getHeight() * scale + 0.5f) * getEleSize(imageData);
    }

    @Override
    public EngineCompressInfo compressToOutputStream(DecodeImageSource imageSource, CompressOptions compressOptions, CompressOutputStream outputStream) throws Exception {
        // Filled in by both the native-pointer path and the Bitmap path.
        EngineCompressInfo compressInfo = new EngineCompressInfo();
        JpegCompressOptions options;
        // Non-JPEG options are converted through the copy constructor so the loops can use the
        // JPEG quality and next-round logic.
        if (compressOptions instanceof JpegCompressOptions) {
            options = (JpegCompressOptions) compressOptions;
        } else {
            options = new JpegCompressOptions(compressOptions);
        }

        try {
            ImageData data = imageSource.getImageData();
            if (data instanceof BitmapImageData) {
                Bitmap bitmapData = ((BitmapImageData) data).getBitmap();
                // The hash code only tags log lines so that the rounds of one compression can be
                // matched up.
                startCompressBitmap(imageSource.hashCode(), bitmapData, options, outputStream, compressInfo);
            } else if (data instanceof NativeImageData) {
                NativePtrWrapper nativeData = ((NativeImageData) data).getPtr();
                // A zero pointer has no pixel memory behind it, so it is rejected before any
                // native call.
                if (nativeData.getNativePtr() == 0) {
                    throw new IllegalArgumentException("NativePtr is empty in ImageData");
                }
                startCompressNativePtr(data.hashCode(), nativeData, data.getWidth(), data.getHeight(), data.getColorSpace(), options, outputStream, compressInfo);
            } else {
                throw new IllegalArgumentException("ImageData: " + data + "not support");
            }
        } finally {
            // Closing in finally runs after success and after any thrown failure; a close error is
            // dropped so it cannot replace the compression result or exception.
            try {
                outputStream.close();
            } catch (IOException ignored) {

            }
        }

        return compressInfo;
    }

    private int getEleSize(ImageData data) {
        if (data instanceof BitmapImageData) {
            return 2;  //Bitmap按每像素2字节（RGB_565）估算
        } else {
            //按颜色空间取每像素占用的字节数
            return ColorSpace.getElementStorageSize(data.getColorSpace());
        }
    }

    private void startCompressNativePtr(int srcHashCode, NativePtrWrapper nativePtr,
                                        int width, int height, int colorSpace,
                                        JpegCompressOptions options, CompressOutputStream outputStream,
                                        EngineCompressInfo compressInfo) {
        LogUtils.i("start compress(%d) to outputStream(%s)", srcHashCode, outputStream);
        //Start the compress
        byte[] temp = new byte[4096];  //用于编码时的数据传递
        // Each round encodes the full source pixels at the current scale and quality; only the
        // latest attempt is kept because the stream is reset before the next round.
        while (true) {
            float scale = options.getImageScale(width, height);
            // The native encoder takes a scale in (0,1], so an upscaling request is clamped to the
            // original size.
            if (scale > 1.0f) {
                scale = 1.0f;
            }
            //记录本轮的压缩参数和输出尺寸
            compressInfo.setFinalCompressOptions(options);
            // The recorded size truncates toward zero, e.g. 1001 * 0.5 gives 500, unlike the
            // rounding used in preCmpMemSize.
            compressInfo.setWidth((int) (width * scale));
            compressInfo.setHeight((int) (height * scale));

            LogUtils.i("try compress %d, op: %s", srcHashCode, options);
            if (!JpegNativeLib.compressNativePtr(nativePtr.getNativePtr(), nativePtr.getSize(), width, height, colorSpace, scale, options.getQuality(), outputStream, temp)) {
                throw new IllegalStateException("Libjpeg-turbo compress native ptr failure");
            }
            //编码成功后，检查是否满足条件
            long compressedFileSize = outputStream.size();
            // A max file size of zero or less means no limit, so the first successful encode is
            // accepted.
            if (options.getMaxFileSize() <= 0 || compressedFileSize <= options.getMaxFileSize()) {
                break;
            } else {
                LogUtils.i("not valid compress(%d) try again", srcHashCode);
                //还需压缩，获取下一轮的压缩参数
                options = options.getNextCompressOptions(new PreCompressInfo(compressedFileSize, width, height));
                // Reset runs before the null check, so the oversized output is discarded even when
                // no further round is possible.
                outputStream.reset();
                if (options == null) {
                    throw new IllegalStateException("compress to outputStream failure: can not compress to target size");
                }
            }
        }
        LogUtils.i("compress(%d) success", srcHashCode);
    }

    private void startCompressBitmap(int srcHashCode, Bitmap bitmapData, JpegCompressOptions options, CompressOutputStream outputStream,
                                     EngineCompressInfo compressInfo) throws Exception {
        LogUtils.i("start compress(%d) to outputStream(%s)", srcHashCode, outputStream);
        //Start the compress
        byte[] temp = new byte[4096];  //用于编码时的数据传递
        while (true) {
            float scale = options.getImageScale(bitmapData.getWidth(), bitmapData.getHeight());
            Bitmap scaledBitmap = bitmapData;
            // Only downscaling draws a new bitmap; at a scale of 1 or more the source bitmap is
            // encoded as is, so this path never upscales.
            if (scale < 1) {
                //需要缩小图片
                LogUtils.i("scale source bitmap(%d), scale:(%f)", srcHashCode, scale);
                // The intermediate bitmap is RGB_565 and its size truncates, e.g. 1001x801 at 0.5
                // gives 500x400.
                scaledBitmap = Bitmap.createBitmap((int) (bitmapData.getWidth() * scale),
                        (int) (bitmapData.getHeight() * scale), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(scaledBitmap);
                Paint paint = new Paint();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // The canvas scale uses the truncated sizes rather than the scale itself, so the
                // drawn source exactly fills the smaller bitmap.
                canvas.scale(scaledBitmap.getWidth() * 1.0f / bitmapData.getWidth(),
                        scaledBitmap.getHeight() * 1.0f / bitmapData.getHeight());
                canvas.drawBitmap(bitmapData, 0, 0, paint);
            }
            //记录本轮的压缩参数和输出尺寸
            compressInfo.setFinalCompressOptions(options);
            compressInfo.setWidth(scaledBitmap.getWidth());
            compressInfo.setHeight(scaledBitmap.getHeight());
            LogUtils.i("try compress %d, op: %s", srcHashCode, options);
            boolean compressResult = JpegNativeLib.compressBitmap(scaledBitmap, options.getQuality(), outputStream, temp);
            //编码完成后，释放中间位图
            if (scaledBitmap != bitmapData) {
                scaledBitmap.recycle();
            }
            // The result is checked only after recycling, so a failed encode does not keep the
            // intermediate bitmap alive.
            if (!compressResult) {
                throw new IllegalStateException("Libjpeg-turbo compress Bitmap failure");
            }
            //编码成功后，检查是否满足条件
            long compressedFileSize = outputStream.size();
            if (options.getMaxFileSize() <= 0 || compressedFileSize <= options.getMaxFileSize()) {
                break;
            } else {
                LogUtils.i("not valid compress(%d) try again", srcHashCode);
                //还需压缩，获取下一轮的压缩参数
                options = options.getNextCompressOptions(new PreCompressInfo(compressedFileSize, bitmapData.getWidth(), bitmapData.getHeight()));
                outputStream.reset();
                if (options == null) {
                    throw new IllegalStateException("compress to outputStream failure: can not compress to target size");
                }
            }
        }
        LogUtils.i("compress(%d) success", srcHashCode);
    }
}
