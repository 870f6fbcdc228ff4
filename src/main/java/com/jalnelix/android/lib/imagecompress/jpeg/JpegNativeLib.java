package com.jalnelix.android.lib.imagecompress.jpeg;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.source.ImageData;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * JNI bindings to the native JPEG library, loaded once when the class is first used.
 */
public class JpegNativeLib {
    static {
        // A load failure is only printed, not rethrown; UnsatisfiedLinkError is an Error and
        // escapes this catch, and callers check loading separately before decoding.
        try {
            System.loadLibrary("vd-imgcps-jpeg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流中解码图片，输入流中的数据需要是有效的图片数据。
     *
     * @param inputStream          输入流
     * @param buffer               缓存
     * @param scaleFactor          采样率（为2时是原大小的1/4，为4是原大小的1/16)。
     * @param autoRotate           是否按Exif方向自动旋转
     * @return ImageData 图片数据，失败时为null。
     */
    public static native ImageData decodeSteam(InputStream inputStream, byte[] buffer, int scaleFactor, boolean autoRotate);

    /**
     * 将Bitmap编码为Jpeg数据，直接写到OutputStream中。
     *
     * @param bmp 图片数据。
     * @param quality 期望的Jpeg品质。
     * @param outputStream 输出的流。
     * @param tempBuffer 中间数据的缓存。
     * @return 编码成功,返回true,编码失败,返回false。
     */
    public static native boolean compressBitmap(Bitmap bmp, int quality, OutputStream outputStream, byte[] tempBuffer);

    /**
     * 将图片的像素数据编码为Jpeg数据，直接写到OutputStream中。
     * 通过 scale 来控制降分辨率。
     *
     * @param ptrPixelData 图片内容的指针。
     * @param ptrPixelDataSize 图片内容的大小。
     * @param width 图片宽度。
     * @param height 图片高度。
     * @param colorSpace 图片的色彩存储格式。
     * @param scale 缩放比例，范围为（0,1]。
     * @param encodeQuality 期望编码质量 范围为 [0,100]。
     * @param outputStream 输出的流
     * @param tempBuffer 中间数据的缓存。
     * @return 编码成功,返回true,编码失败,返回false。
     */
    public static native boolean compressNativePtr(long ptrPixelData, long ptrPixelDataSize,  int width, int height, int colorSpace, float scale, int encodeQuality, OutputStream outputStream, byte[] tempBuffer);
}
