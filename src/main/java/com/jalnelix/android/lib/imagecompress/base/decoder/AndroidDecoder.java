/*
 * Decodes encoded images with BitmapFactory in two steps. preDecode reads only the bounds and EXIF
 * orientation to choose a power-of-two sample size and estimate the decoded byte size; decode then
 * decodes with that sample size and rotates according to EXIF. JPEG is decoded as RGB_565 and
 * counted at 2 bytes per pixel, other formats at 4. EXIF is read after resetting the source
 * stream, so that stream must support reset.
 */
package com.jalnelix.android.lib.imagecompress.base.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

public class AndroidDecoder implements ImageDecoder{

    /**
     * Returns the largest power of two not above 1/scale: scale 0.1 gives 10, floored then halved
     * to 5, and three more halvings double the result to 8; any scale above 0.5 gives 1.
     */
    private int calculateSampleSize(CompressOptions options, int width, int height) {
        float scale = options.getImageScale(width, height);
        if (scale == 1f) {
            return 1;
        }
        float sampleSizeF = (1f / scale);
        int sampleSize = 1;
        int sizeFloor = (int) (sampleSizeF) >> 1;
        while (sizeFloor > 0) {
            sizeFloor = sizeFloor >> 1;
            sampleSize = 2 * sampleSize;
        }
        return sampleSize;
    }
    
    @Override
    public PreDecodeImageInfo preDecode(EncodeImageSource encodeImageSource, ImageFormat encodeFormat, CompressOptions options) throws Exception {
        boolean isRotate = false;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(encodeImageSource.getInputStream(), null, ops);
        if (options.isAutoRotate()) {
            // Rewinds so the EXIF reader starts from the beginning of the data.
            encodeImageSource.getInputStream().reset();
            ExifInterface exifInterface = new ExifInterface(encodeImageSource.getInputStream());
            // EXIF orientation, defaulting to "normal"
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            // Only orientations 3, 6 and 8 count as rotated; any other value is treated as
            // unrotated.
            switch (orientation) {
                case 3: // rotate 180
                case 8: // rotate 270
                case 6: // rotate 90
                    isRotate = true;
                    break;
                default:
                    isRotate = false;
            }
        }
        // Bytes per pixel for the estimate: 2 for JPEG to match the RGB_565 decode below, 4
        // otherwise.
        int size = 4;
        if (encodeFormat == ImageFormat.JPEG) {//需要补充其他格式的判断
            size = 2;
        }
        int sampleSize = calculateSampleSize(options, ops.outWidth, ops.outHeight);
        // A large sample size is only logged; decoding proceeds.
        if (sampleSize > 8) {
            LogUtils.w("Sample size is large than 8: %d", sampleSize);
        }
        PreDecodeImageInfo preDecodeImageInfo = new PreDecodeImageInfo();
        preDecodeImageInfo.setInSampleSize(sampleSize);
        // Integer division: 4000x3000 with sample size 2 gives 2000x1500.
        preDecodeImageInfo.setWidth(ops.outWidth / sampleSize);
        preDecodeImageInfo.setHeight(ops.outHeight / sampleSize);
        preDecodeImageInfo.setColorSpace(encodeFormat == ImageFormat.JPEG ? 3 : 5);
        // The estimate doubles for rotated images because decode holds the source and rotated
        // bitmaps at once; a rotated 2000x1500 JPEG gives 2000*1500*2*2 = 12,000,000 bytes.
        preDecodeImageInfo.setSize((long) preDecodeImageInfo.getWidth() * preDecodeImageInfo.getHeight() * size * (isRotate ? 2 : 1));
        preDecodeImageInfo.setImageFormat(encodeFormat);
        return preDecodeImageInfo;
    }


    @Override
    public DecodeImageSource decode(EncodeImageSource encodeImageSource, ImageFormat encodeFormat, CompressOptions options, PreDecodeImageInfo info) throws Exception {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 drops alpha and halves memory for JPEG; other formats keep BitmapFactory's
        // default config.
        if (encodeFormat == ImageFormat.JPEG) {
            ops.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        ops.inJustDecodeBounds = false;
        ops.inSampleSize = info.getInSampleSize();
        long t = System.currentTimeMillis();
        // No reset precedes this decode, so the stream must already be at its start.
        Bitmap in = BitmapFactory.decodeStream(encodeImageSource.getInputStream(), null, ops);
        LogUtils.i("BitmapDecodeTime: %d", (System.currentTimeMillis() - t));
        // A null bitmap means BitmapFactory could not decode the data and becomes an
        // IllegalStateException.
        if (in == null) {
            throw new IllegalStateException("can not decode input stream");
        }
        LogUtils.i("BitmapDecodeInfo: (%d, %d)", in.getWidth(), in.getHeight());
        Bitmap result;
        if (options.isAutoRotate()) {
            encodeImageSource.getInputStream().reset();
            ExifInterface exifInterface = new ExifInterface(encodeImageSource.getInputStream());
            // EXIF orientation, defaulting to "normal"
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            int rotateDegree = 0;
            // Orientations without a case leave rotateDegree at 0, so no rotated copy is made.
            switch (orientation) {
                case 3: // rotate 180
                    rotateDegree = 180;
                    break;
                case 8: // rotate 270
                    rotateDegree = 270;
                    break;
                case 6: // rotate 90
                    rotateDegree = 90;
                    break;
            }
            if (rotateDegree != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotateDegree);
                // Creates a new rotated bitmap, swapping width and height for 90 and 270, and
                // recycles the source only after the copy exists.
                result = Bitmap.createBitmap(in, 0, 0,
                        in.getWidth(), in.getHeight(),
                        m, false);
                in.recycle();
            } else {
                result = in;
            }
        } else {
            result = in;
        }
        return new DecodeImageSource(new BitmapImageData(result));
    }
}
