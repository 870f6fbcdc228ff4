/*
 * Takes a decoded Bitmap. preCmpMemSize estimates the bytes of the bitmap after scaling, and
 * compressToOutputStream loops: it scales, encodes into the caller's stream and checks the size,
 * and if the output is too large it asks the options for the next set. The returned info records
 * the options and dimensions of the attempt whose bytes fit.
 */
package com.jalnelix.android.lib.imagecompress.base.engine;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.PreCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;

/**
 * Encodes a decoded Bitmap with Bitmap.compress: scales it to the options' limits, then retries
 * with the next options until the output fits maxFileSize. Subclasses give quality, format and
 * bytes per pixel.
 */
public abstract class BaseAndroidCompressEngine implements CompressEngine {

    protected abstract int getQuality(CompressOptions options);

    protected abstract Bitmap.CompressFormat getCompressFormat(CompressOptions options);

    protected abstract int getElementSize(CompressOptions options);

    @Override
    public long preCmpMemSize(DecodeImageSource decodeImageSource, CompressOptions compressOptions, CompressResult.OutputType outputType) {
        ImageData imageData = decodeImageSource.getImageData();
        // Capped at 1, so the estimate never grows past the source size.
        float scale = Math.min(1f, compressOptions.getImageScale(imageData.getWidth(), imageData.getHeight()));
        // Rounds each scaled side to the nearest pixel and multiplies as long after the first
        // cast. For example 4000 x 3000 at scale 0.5 with 4 bytes per element gives 2000 * 1500 *
        // 4 = 12,000,000.
        return (long) (int) (imageData.getWidth() * scale + 0.5f) * (int) (imageData.getHeight() * scale + 0.5f) * getElementSize(compressOptions);
    }

    @Override
    public EngineCompressInfo compressToOutputStream(DecodeImageSource imageSource, CompressOptions compressOptions, CompressOutputStream outputStream) throws Exception {
        ImageData data = imageSource.getImageData();
        // Only a decoded Bitmap can be encoded here; other image data is rejected before anything
        // is written.
        if (!(data instanceof BitmapImageData)) {
            throw new IllegalArgumentException("ImageData: " + data + " not support");
        }
        Bitmap bitmap = ((BitmapImageData) data).getBitmap();
        EngineCompressInfo compressInfo = new EngineCompressInfo();
        CompressOptions options = compressOptions;
        while (true) {
            // Scale is recomputed from the source bitmap on each pass, so each attempt scales the
            // original once instead of shrinking an already-shrunk copy.
            float scale = options.getImageScale(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaledBitmap = bitmap;
            // A scale of 1 or more keeps the original. Otherwise sides are truncated and held at 1
            // pixel or more: 1000 x 3 at 0.2 gives 200 x 1.
            if (scale < 1) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            }
            // Set before encoding, so when the loop returns, the info describes the attempt whose
            // bytes are in the stream.
            compressInfo.setFinalCompressOptions(options);
            compressInfo.setWidth(scaledBitmap.getWidth());
            compressInfo.setHeight(scaledBitmap.getHeight());
            LogUtils.i("try compress %d, op: %s", imageSource.hashCode(), options);
            boolean compressResult = scaledBitmap.compress(getCompressFormat(options), getQuality(options), outputStream);
            // Only the temporary scaled copy is recycled, and before the result check, so it is
            // freed even when encoding fails; the caller's bitmap stays intact.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle();
            }
            if (!compressResult) {
                throw new IllegalStateException("Bitmap compress failure");
            }
            long compressedFileSize = outputStream.size();
            // A maxFileSize of zero or less means no limit, so the first encode is accepted. With
            // a limit of 200000 and 250000 bytes of output, the loop moves on to the next options.
            if (options.getMaxFileSize() <= 0 || compressedFileSize <= options.getMaxFileSize()) {
                return compressInfo;
            }
            // The next options get the oversized output length and the source dimensions, not the
            // scaled ones.
            options = options.getNextCompressOptions(new PreCompressInfo(compressedFileSize, bitmap.getWidth(), bitmap.getHeight()));
            // Reset before the null check, so a run that can't reach the target leaves the stream
            // empty rather than holding oversized bytes.
            outputStream.reset();
            // Null means the options offer no further attempt, and the loop ends with an exception
            // instead of a result.
            if (options == null) {
                throw new IllegalStateException("compress to outputStream failure: can not compress to target size");
            }
        }
    }
}
