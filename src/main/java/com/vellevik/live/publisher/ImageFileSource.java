/*
 * Draws a natively decoded image sequence as an overlay texture in a GL pipeline, full size or in
 * a cropped small view. start creates the native image set, gives it the paths and the output
 * size, then starts it. Events passed to eventFromNative are sent to a handler on start's looper.
 * A WHAT_NEW_STREAM_PARAMETER event carries a new image width and height, and the handler
 * reallocates the RGBA pixel buffer and the texture. drawFrame and drawPreview take the same
 * mImageDataLock, so the buffer cannot be replaced while it is being uploaded or drawn. stop
 * destroys the native instance and deletes the texture.
 */
package com.vellevik.live.publisher;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ImageFileSource extends MediaSource {

    /**
     * Message code whose arg1 and arg2 are the new image width and height.
     */
    public static final int WHAT_NEW_STREAM_PARAMETER = 1;
    public Lock mImageDataLock = new ReentrantLock(); // Guards mImageData while it is being replaced
    /**
     * Native image-set handle created in start; stop sets it to 0.
     */
    public long mInstance;
    public EglCore mEglCore;
    /**
     * Texture coordinates covering the whole image, used for full-size drawing and for the
     * preview.
     */
    public FloatBuffer mOverlayTextureVerticesBuffer = GlHelper.createTextureVertices(0, 0, 0, false, true);
    /**
     * Cropped texture coordinates for the small view, rebuilt by setSmallViewRegion.
     */
    public FloatBuffer mCropTextureVerticesBuffer;
    /**
     * Direct RGBA buffer, four bytes per pixel. It stays null until the first size message, and
     * both draw methods do nothing while it is null.
     */
    public ByteBuffer mImageData;
    /**
     * Texture on unit 1 that holds the current image; set to -1 once deleted.
     */
    public int mOverlayTexture;
    public ImageMessageHandler mImageEventHandler;
    public int mOrignImageWidth;
    public int mOrignImageHeight;
    public ArrayList<String> mImagePaths;

    public ImageFileSource(EglCore eglCore) {
        super(eglCore);
        mEglCore = eglCore;
    }

    /**
     * Returns inputTexture unchanged on every path and draws the overlay into whatever target is
     * bound. Nothing happens unless mState is 1. Every return path below releases mImageDataLock,
     * so any new early return must unlock too.
     */
    @Override
    public int drawFrame(int inputTexture, int id, int mainXCoord, int mainYCoord, int mainSMatrix, FloatBuffer positionCoords, ShortBuffer drawOrder, FloatBuffer textureCoords) {
        if (mState != 1) {
            return inputTexture;
        }
        mImageDataLock.lock();
        if (mImageData == null) {
            mImageDataLock.unlock();
            return inputTexture;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTexture);
        // The texture is updated only when the native read returns a positive value; otherwise it
        // keeps the previous image.
        int result = _ImageSourceSet_readNextImageData(mInstance, mImageData);
        if (result > 0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOrignImageWidth, mOrignImageHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mImageData);
        }
        // With the video stream disabled, the next image is still read and uploaded but not drawn.
        if (!mEnableVideoStream) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mImageDataLock.unlock();
            return inputTexture;
        }
        if (!mShowSmallView) {
            GlHelper.setVertexAttributes(mainXCoord, mainYCoord, positionCoords, mOverlayTextureVerticesBuffer);
        } else {
            GlHelper.setVertexAttributes(mainXCoord, mainYCoord, mSmallViewVerticesBuffer, mCropTextureVerticesBuffer);
        }
        // Sampler value 1 matches the GL_TEXTURE1 unit bound above.
        GLES20.glUniform1i(mainSMatrix, 1);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.limit(), GLES20.GL_UNSIGNED_SHORT, drawOrder);
        GLES20.glFlush();

        GlHelper.disableVertexAttributes(mainXCoord, mainYCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        mImageDataLock.unlock();
        return inputTexture;
    }

    /**
     * Draws the texture as drawFrame last uploaded it and reads no new native data. Nothing is
     * drawn while the buffer is null.
     */
    @Override
    public void drawPreview(FloatBuffer positionCoords, ShortBuffer drawOrder, FloatBuffer textureCoords) {
        mImageDataLock.lock();
        if (mImageData == null) {
            mImageDataLock.unlock();
            return;
        }
        if (mPreviewWin != null && mState == 1) {
            mPreviewRenderer.drawTexture(mOverlayTexture, positionCoords, drawOrder, mOverlayTextureVerticesBuffer);
        }
        mImageDataLock.unlock();
    }

    public void removeImageByIndex(int index) {
        _ImageSourceSet_removeImageByIndex(mInstance, index);
    }

    public void selectImageByIndex(int index) {
        _ImageSourceSet_selectImageByIndex(mInstance, index);
    }

    /**
     * Keeps the paths so start can give them to a newly created native instance. They are also
     * sent to the current instance, whose handle is 0 before start.
     */
    public void setDataSource(ArrayList<String> imagePaths) {
        mImagePaths = imagePaths;
        _ImageSourceSet_setDataSource(mInstance, imagePaths);
    }

    /**
     * Compares x / y with mWidth / mHeight and trims equal margins from the texture. With x / y =
     * 1 and 1280x720, removeW = (1 - 1 / 1.778) / 2 ≈ 0.219 on each side and removeH stays 0.
     */
    @Override
    public void setSmallViewRegion(int x, int y, int width, int height) {
        super.setSmallViewRegion(x, y, width, height);
        // 进行裁剪处理
        float rationScr = x * 1f / y;
        float rationDst = mWidth * 1f / mHeight;
        float removeW = 0;
        float removeH = 0;
        if (rationDst > rationScr) {
            removeW = 1 - rationScr / rationDst;
            removeW = removeW / 2;
        } else if (rationDst < rationScr) {
            removeH = 1 - rationDst / rationScr;
            removeH = removeH / 2;
        }
        mCropTextureVerticesBuffer = GlHelper.createTextureVertices(0, removeW, removeH, false, true);
    }

    /**
     * Must run on a thread that has a Looper, because the event handler binds to
     * Looper.myLooper(). The native calls run in order: create, data source, output size, start.
     */
    @Override
    public void start() {
        mState = 1;
        mImageEventHandler = new ImageMessageHandler(Looper.myLooper());
        mInstance = _ImageSourceSet_create();
        _ImageSourceSet_setDataSource(mInstance, mImagePaths);
        _ImageSourceSet_setOutputSize(mInstance, mWidth, mHeight);
        _ImageSourceSet_start(mInstance);
    }

    /**
     * unInitializeGL deletes a texture, so this must run with the GL context current.
     */
    @Override
    public void stop() {
        mState = 3;
        _ImageSourceSet_stop(mInstance);
        _ImageSourceSet_destroy(mInstance);
        mInstance = 0L;
        if (mImageEventHandler != null) {
            mImageEventHandler = null;
        }
        unInitializeGL();
    }

    /**
     * Delivers events on the handler's looper thread and drops them when there is no handler, as
     * after stop.
     */
    private void eventFromNative(int msg, int arg1, int arg2, Object data) {

        Handler handler = mImageEventHandler;
        if (handler == null) {
            return;
        }

        Message obtain = handler.obtainMessage(msg, arg1, arg2, data);
        handler.sendMessage(obtain);
    }

    /**
     * Only the aspect ratios matter. For a 2:1 bitmap in a 1:1 view, v = 0.5, so indices 1 and 7
     * get 0.5 and indices 3 and 5 get -0.5. When the ratios are equal, nothing changes.
     */
    private void padVertices(FloatBuffer vertices, int bw, int bh, int vw, int vh) {
        float bitmapAspect = (float) bw / bh;
        float viewAspect = (float) vw / vh;

        if (bitmapAspect > viewAspect) {
            float v = 1.0f - viewAspect / bitmapAspect;
            float padX = 1.0f - v;
            float padY = v - 1.0f;

            vertices.position(0);
            vertices.put(1, padX);
            vertices.put(3, padY);
            vertices.put(5, padY);
            vertices.put(7, padX);

        } else if (bitmapAspect < viewAspect) {
            float v = 1.0f - bitmapAspect / viewAspect;
            float padX = -1.0f + v;
            float padY = 1.0f - v;

            vertices.position(0);
            vertices.put(0, padX);
            vertices.put(2, padX);
            vertices.put(4, padY);
            vertices.put(6, padY);
        }
    }

    /**
     * Replaces the texture with one of the new size. It runs from the message handler while
     * mImageDataLock is held.
     */
    private void resetTexture(int width, int height) {
        //释放原来的图片使用的纹理
        int[] texs = {mOverlayTexture};
        GLES20.glDeleteTextures(1, texs, 0);

        mOverlayTexture = GlHelper.createTexture(width, height);

    }


    /**
     * Setting the texture to -1 makes a second call a no-op.
     */
    private void unInitializeGL() {
        if (mOverlayTexture >= 0) {
            int[] texs = {mOverlayTexture};
            GLES20.glDeleteTextures(1, texs, 0);
            mOverlayTexture = -1;
        }
    }

    /**
     * Returns the handle stored in mInstance.
     */
    private native long _ImageSourceSet_create();

    private native void _ImageSourceSet_setDataSource(long instance, ArrayList<String> imagePaths);

    private native void _ImageSourceSet_destroy(long instance);

    private native void _ImageSourceSet_start(long instance);

    private native void _ImageSourceSet_stop(long instance);

    private native void _ImageSourceSet_setOutputSize(long instance, int width, int height);

    /**
     * Fills the buffer with the next RGBA image; drawFrame uploads only when the result is
     * positive.
     */
    private native int _ImageSourceSet_readNextImageData(long instance, ByteBuffer buffer);

    private native void _ImageSourceSet_removeImageByIndex(long instance, int index);

    private native void _ImageSourceSet_selectImageByIndex(long instance, int index);

    public final class ImageMessageHandler extends Handler {
        /**
         * The enclosing source, whose buffer, size and texture this handler replaces.
         */
        public ImageFileSource source;

        public ImageMessageHandler(Looper mainLooper) {
            super(mainLooper);
            source = ImageFileSource.this;
        }

        /**
         * The buffer is width * height << 2 bytes, so 640x480 gives 1,228,800. resetTexture makes
         * GL calls, so this looper's thread must have the GL context current.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_NEW_STREAM_PARAMETER) {
                source.mImageDataLock.lock();
                source.mOrignImageWidth = msg.arg1;
                source.mOrignImageHeight = msg.arg2;
                source.mImageData = ByteBuffer.allocateDirect(source.mOrignImageWidth * source.mOrignImageHeight << 2).order(ByteOrder.nativeOrder());
                source.resetTexture(source.mOrignImageWidth, source.mOrignImageHeight);
                mImageDataLock.unlock();
            }
        }
    }
}
