/*
 * Decodes JPEG streams natively with libjpeg-turbo, using a power-of-two sample size derived from
 * the compress options. preDecode reads only the bounds through BitmapFactory and, when
 * auto-rotation is on, the Exif orientation, then estimates output memory. decode passes the
 * sample size from that pre-decode info to the native decoder. preDecode resets the input stream
 * before reading Exif, so that stream must support reset.
 */
package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.jalnelix.android.lib.imagecompress.base.NativeLib;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.PreDecodeImageInfo;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.ImageData;

public class JpegTurboDecoder implements ImageDecoder {

    private int calculateSampleSize(CompressOptions compressOptions, int width, int height) {
        float scale = compressOptions.getImageScale(width, height);
        if (scale == 1.0f) {
            return 1;
        }
        // E.g. scale 0.3 gives 1/0.3 = 3.33, cast to 3; halving to 1 leaves one loop pass, so the
        // result is 2, the largest power of two not above 3. A scale above 1 casts to 0 and
        // returns 1.
        int sampleSize = (int) (1.0f / scale);
        //采样大小取不大于sampleSize的最大2的次幂
        sampleSize >>= 1;
        int roundSampleSize = 1;//默认sampleSize为1
        while (sampleSize > 0) {
            sampleSize >>= 1;
            roundSampleSize <<= 1;  //sampleSize每右移一位，roundSampleSize翻倍
        }
        return roundSampleSize;
    }

    @Override
    public PreDecodeImageInfo preDecode(EncodeImageSource imageSource, ImageFormat imageFormat, CompressOptions compressOptions) throws Exception {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageSource.getInputStream(), null, option);
        boolean hasSwapLength = false;
        if (compressOptions.isAutoRotate()) {
            // Decoding the bounds consumed the stream, so it is rewound before ExifInterface reads
            // it.
            imageSource.getInputStream().reset();
            //旋转后的图片需要按更大的内存估算
            ExifInterface exifInterface = new ExifInterface(imageSource.getInputStream());
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch (orientation) {
                // Orientation values 3, 6 and 8 set the flag that doubles the memory estimate; any
                // other value, including the default 1 when the tag is absent, leaves it unset.
                case 6:
                case 3:
                case 8:
                    hasSwapLength = true;
                    break;
                default: {
                    //do nothing
                }

            }
        }
        //根据配置，确定采样率
        int sampleSize = calculateSampleSize(compressOptions, option.outWidth, option.outHeight);
        PreDecodeImageInfo preDecodeImageInfo = new PreDecodeImageInfo();
        preDecodeImageInfo.setInSampleSize(sampleSize);
        // Dimensions are floor-divided, e.g. 4001x3001 with sample size 2 gives 2000x1500.
        preDecodeImageInfo.setWidth(option.outWidth / sampleSize);
        preDecodeImageInfo.setHeight(option.outHeight / sampleSize);
        preDecodeImageInfo.setColorSpace(7);
        // Three bytes per pixel, doubled when the flag is set: 2000x1500 gives 9,000,000, or
        // 18,000,000 with the flag.
        preDecodeImageInfo.setSize((long) preDecodeImageInfo.getWidth() * preDecodeImageInfo.getHeight() * (hasSwapLength ? 6 : 3));
        preDecodeImageInfo.setImageFormat(imageFormat);
        return preDecodeImageInfo;
    }

    @Override
    public DecodeImageSource decode(EncodeImageSource imageSource, ImageFormat imageFormat, CompressOptions compressOptions, PreDecodeImageInfo preDecodeImageInfo) {

        NativeLib.checkNativeLoad();
        byte[] temp = new byte[4096];  //用于解码时的数据传递
        // The sample size comes from preDecodeImageInfo, so decode expects the info that preDecode
        // returned for the same source and options.
        ImageData imageData = JpegNativeLib.decodeSteam(imageSource.getInputStream(), temp, preDecodeImageInfo.getInSampleSize(), compressOptions.isAutoRotate());
        // A null native result becomes an exception, so callers never receive a source without
        // image data.
        if (imageData == null) {
            throw new IllegalStateException("decode stream failure");
        }
        return new DecodeImageSource(imageData);
    }
}
