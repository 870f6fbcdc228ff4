/*
 * Renders a still image, read by a native reader from a file path or from a caller-supplied pixel
 * buffer, as a small overlay rectangle on the shared video frame. configure, or later
 * updateConfig, sizes the overlay, allocates the RGBA staging buffer and points the native reader
 * at its source. start begins reading and creates the texture. Each drawFrame pulls the next image
 * into the staging buffer, uploads it and draws the small-view quad. updateConfig, drawFrame and
 * stop all hold lock, so the staging buffer, texture and native handle are never swapped or
 * destroyed in the middle of a draw.
 */
package com.vellevik.live.publisher;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MediaFileSource extends MediaSource {
    /**
     * This is the same object that was passed to configure, not a copy, so later writes through
     * config also change the caller's params.
     */
    public OverlayParams config;
    public Object lock = new Object();

    public int textureId;
    /**
     * Direct RGBA staging buffer that the native reader fills, sized width*height*4; for example
     * 320x180 gives 230400 bytes.
     */
    public java.nio.ByteBuffer frameBuffer;

    public EglCore renderContext;
    /**
     * Native reader created in the constructor; stop destroys it and nothing here creates a new
     * one.
     */
    public long nativeHandle;
    public FloatBuffer defaultTexCoords = GlHelper.createTextureCoordBuffer(0, 0f, 0f, false, true);

    public MediaFileSource(EglCore egl) {
        super(egl);
        renderContext = egl;
        nativeHandle = _mediafilesource_create();
    }

    private void applySmallViewRegion(OverlayParams config) {
        super.setSmallViewRegion(config.width, config.height, config.paddingX, config.paddingY);
    }

    @Override
    public void drawPreview(FloatBuffer vertices, ShortBuffer indices, FloatBuffer texCoords) {
    }

    public final void configure(OverlayParams params) {
        config = params;

        // A zero width or height means the image's own size is used; the native query returns
        // width at index 0 and height at index 1. Without a path, both values stay as given.
        if (params.path != null) {
            int[] info = _mediafilesource_getImageSizeInfo(params.path);

            if (params.width == 0) {
                config.width = info[0];
            }

            if (params.height == 0) {
                config.height = info[1];
            }
        }

        // Four bytes per pixel, and the << 2 binds after the multiply, so 320x180 yields 230400.
        // drawFrame uploads mDisplayWidth x mDisplayHeight from this buffer, and
        // applySmallViewRegion sets those to these same dimensions.
        frameBuffer = ByteBuffer.allocateDirect(config.width * config.height << 2).order(ByteOrder.nativeOrder());
        applySmallViewRegion(config);

        // FILE reads from the path; any other operation treats params.buffer as raw pixels with
        // the given offset, row stride and pixel format.
        if (params.operation == OverlayParams.OverlayOperation.FILE) {
            _mediafilesource_setDataSource_OI(nativeHandle, params.path, 0);
        } else {
            _mediafilesource_setDataSource_OIII(nativeHandle, params.buffer, params.offset, params.rowStride, params.pixelFormat);
        }

        // params and config are one object here, so this call sees any size that was filled in
        // from the image above.
        _mediafilesource_setOutputSize(nativeHandle, params.width, params.height);
    }

    public final void updateConfig(OverlayParams params) {
        // The lock is held for the whole update so a concurrent drawFrame never uploads from a
        // buffer whose size disagrees with mDisplayWidth and mDisplayHeight.
        synchronized (lock) {
            config.width = params.width;
            config.height = params.height;
            config.paddingX = params.paddingX;
            config.paddingY = params.paddingY;

            // Buffer fields are copied only for BUFFER updates; the path is never copied into
            // config and is read straight from params below.
            if (params.operation == OverlayParams.OverlayOperation.BUFFER) {
                config.offset = params.offset;
                config.rowStride = params.rowStride;
                config.pixelFormat = params.pixelFormat;
                config.buffer = params.buffer;
            }

            applySmallViewRegion(config);

            // The native data source is switched only when the state is SOURCE_CHANGED; otherwise
            // only the geometry and output size change.
            if (params.state == OverlayParams.OverlayState.SOURCE_CHANGED) {
                if (params.operation == OverlayParams.OverlayOperation.FILE) {
                    _mediafilesource_setDataSource_OI(nativeHandle, params.path, 0);
                } else {
                    _mediafilesource_setDataSource_OIII(nativeHandle, params.buffer, params.offset, params.rowStride, params.pixelFormat);
                }
            }

            // A new buffer is allocated on every update, even when the size is unchanged.
            frameBuffer = ByteBuffer.allocateDirect(params.width * params.height << 2).order(ByteOrder.nativeOrder());
            _mediafilesource_setOutputSize(nativeHandle, params.width, params.height);
        }
    }

    /**
     * Draws onto whatever target is already bound, using the small-view quad rather than the
     * vertices argument, and returns drawBackTex unchanged on every path.
     */
    @Override
    public int drawFrame(int drawBackTex, int frameBuffer, int texWidth, int texHeight, int program, FloatBuffer vertices, ShortBuffer indices, FloatBuffer texCoords) {
        // The unlocked check skips the lock on the idle path. The second check inside the lock
        // catches a stop that set STOPED_STATE while this thread was waiting, before the handle
        // and texture are used.
        if (mState == RUNNING_STATE && mEnableVideoStream) {
            synchronized (lock) {
                if (mState != RUNNING_STATE) {
                    return drawBackTex;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

                // A non-positive result means there is no new image; the texture then keeps its
                // last upload and is drawn again.
                if (_mediafilesource_getNextImageData(nativeHandle, this.frameBuffer) > 0) {
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mDisplayWidth, mDisplayHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.frameBuffer);
                }

                // The value passed as program is used as the sampler's uniform location and tied
                // to texture unit 0, where textureId was bound above.
                GLES20.glUniform1i(program, 0);
                GlHelper.enableAttributes(texWidth, texHeight, mSmallViewVerticesBuffer, defaultTexCoords);
                // The element count comes from the limit of the indices argument.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.limit(), GLES20.GL_UNSIGNED_SHORT, indices);
                GLES20.glFlush();
                GlHelper.disableAttributes(texWidth, texHeight);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                return drawBackTex;
            }
        }

        return drawBackTex;
    }

    @Override
    public void start() {
        // The texture takes the current small-view size, so sizes set by configure apply here.
        _mediafilesource_startReading(nativeHandle);
        resetTexture();
        mState = RUNNING_STATE;
    }

    @Override
    public void stop() {
        // mState is set before taking the lock, so a drawFrame already past its outer check
        // returns at its inner check instead of using the destroyed handle.
        mState = STOPED_STATE;

        synchronized (lock) {
            _mediafilesource_stopReading(nativeHandle);
            // nativeHandle keeps its old value after the destroy.
            _mediafilesource_destroy(nativeHandle);
            releaseTexture();
        }
    }

    private void resetTexture() {
        recreateTexture(mDisplayWidth, mDisplayHeight);
    }

    private void recreateTexture(int width, int height) {
        // Deletes the previous texture unless releaseTexture already marked it gone with -1.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }

        textureId = GlHelper.createTexture(width, height);
    }

    private void releaseTexture() {
        // The id is marked -1 so a later recreateTexture skips the delete.
        if (textureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    /**
     * These static helpers query a file without a reader instance; readImageSize returns the same
     * width/height array that configure uses.
     */
    public static int[] readImageSize(String path) {
        return _mediafilesource_getImageSizeInfo(path);
    }

    public static double readRotation(String path) {
        return _mediafilesource_getRotation(path);
    }

    @Override
    public int getVideoType() {
        return VT_IMAGE_FILE;
    }

    private native long _mediafilesource_create();

    private native void _mediafilesource_destroy(long handle);

    public static native int[] _mediafilesource_getImageSizeInfo(String path);

    private native void _mediafilesource_setDataSource_OIII(long handle, java.nio.ByteBuffer buffer, int offset, int stride, int format);

    private native void _mediafilesource_setDataSource_OI(long handle, String path, int format);

    private native void _mediafilesource_setOutputSize(long handle, int width, int height);

    private native void _mediafilesource_startReading(long handle);

    private native void _mediafilesource_stopReading(long handle);

    private native int _mediafilesource_getNextImageData(long handle, java.nio.ByteBuffer buffer);

    public static native double _mediafilesource_getRotation(String path);
}
