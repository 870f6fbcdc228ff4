/*
 * Base for every audio and video source in the publisher. It holds the source's flags, type codes
 * and run state, a preview renderer, and the geometry of the small-view rectangle where the source
 * is drawn into the full output frame. setSourceSize derives a default small view from the frame
 * size, and setSmallViewRegion stores a region. updateSmallViewVerticesBuffer then turns that
 * region into a four-corner clip-space quad that subclasses draw in drawFrame. mWidth and mHeight,
 * the full frame size, are the divisors in that conversion.
 */
package com.vellevik.live.publisher;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class MediaSource {
    public static final int AT_UNKNOWN = -1;
    public static final int AT_LOCAL_MIC = 1;
    public static final int AT_AUDIO_FILE = 2;
    public static final int AT_HWLIVEENCODER = 3;
    public static final int AT_VIDEO_FILE = 4;
    public static final int AT_REMOTE_MIC = 5;
    public static final int AT_NET_STREAM = 6;
    public static final int AT_LAN_STREAM = 7;
    public static final int AT_UVC = 8;
    public static final int AT_CONN_MIC = 9;

    public static final int VT_UNKNOWN = -1;
    public static final int VT_LOGO = 1;
    public static final int VT_IMAGE_FILE = 2;
    public static final int VT_VIDEO_FILE = 3;
    public static final int VT_CAMERA = 4;
    public static final int VT_HWLIVEENCODER = 5;
    public static final int VT_SCREEN = 6;
    public static final int VT_PIP = 7;
    public static final int VT_VIEW = 8;
    public static final int VT_NET_STREAM = 9;
    public static final int VT_LAN_STREAM = 10;



    /**
     * Run states kept in mState; pause, reset and resume here only set this value.
     */
    public static final int RUNNING_STATE = 1;
    public static final int PAUSE_STATE = 2;
    public static final int STOPED_STATE = 3;
    public static final int RESET_STATE = 4;

    /**
     * Full output frame size, set only by setSourceSize. It is the divisor in the clip-space
     * conversion, so with 0 the float division yields infinities.
     */
    public int mWidth;
    public int mHeight;
    public int mDisplayWidth;
    public int mDisplayHeight;
    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mPaddingX;
    public int mPaddingY;
    public int mSourceIndex = -1;
    public int mAudioId = -1;
    public int mVideoId = -1;

    public boolean mHasAudioStream = false;
    public boolean mHasVideoStream = false;
    public boolean mEnableAudioStream = true;
    public boolean mEnableVideoStream = true;
    public boolean mShowSmallView = false;
    public boolean mEnableDropFrames = false;
    public float mVolume = 1.f;
    public int mScaleMode = 1;
    public int mState = STOPED_STATE;

    public Object mPreviewWin;
    public PreviewRenderer mPreviewRenderer;
    /**
     * Eight floats allocated once and rewritten in place on each update.
     */
    public FloatBuffer mSmallViewVerticesBuffer;

    public MediaSource(EglCore egl) {
        mPreviewRenderer = new PreviewRenderer(egl);
    }

    public abstract void drawPreview(FloatBuffer verticesBuffer, ShortBuffer indicesBuffer, FloatBuffer textureBuffer);

    public abstract int drawFrame(int drawBackTex, int frameBuffer, int texWidth, int texHeight, int program, FloatBuffer verticesBuffer, ShortBuffer indicesBuffer, FloatBuffer textureBuffer);

    public int getAudioSourceType() {
        return 0;
    }

    public void enableAudioStream(boolean enable) {
        mEnableAudioStream = enable;
    }

    public void enableDropFrames(boolean enable) {
        mEnableDropFrames = enable;
    }

    public void enableVideoStream(boolean enable) {
        mEnableVideoStream = enable;
    }

    public int getAudioId() {
        return mAudioId;
    }

    public void getSmallViewRegion(SmallViewRegion region) {
        region.width = mDisplayWidth;
        region.height = mDisplayHeight;
        region.paddingX = mPaddingX;
        region.paddingY = mPaddingY;
    }

    public int getSourceIndex() {
        return mSourceIndex;
    }

    public abstract void start();

    public void seekTo(long time) {
    }

    public boolean hasAudioStream() {
        return mHasAudioStream;
    }

    public boolean hasVideoStream() {
        return mHasVideoStream;
    }

    public boolean isAudioStreamEnable() {
        return mEnableAudioStream;
    }

    public boolean isShowSmallView() {
        return mShowSmallView;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public int getVideoType() {
        return VT_UNKNOWN;
    }

    public int getAudioType() {
        return AT_UNKNOWN;
    }

    public float getVolume() {
        return mVolume;
    }

    public boolean isVideoStreamEnable() {
        return mEnableVideoStream;
    }

    public void pause() {
        mState = PAUSE_STATE;
    }

    public void reset() {
        mState = RESET_STATE;
    }

    public void resume() {
        mState = RUNNING_STATE;
    }

    public void setAudioId(int id) {
        mAudioId = id;
    }

    /**
     * Any current window is released first, and a null window simply detaches. Once stop has set
     * the renderer to null, this method does nothing.
     */
    public void setPreviewWin(Object window, int width, int height) {
        if (mPreviewRenderer != null) {
            mPreviewRenderer.release();
            mPreviewWin = null;
        }

        if (window == null || mPreviewRenderer == null) {
            return;
        }

        mPreviewRenderer.setWindow(window, width, height);
        mPreviewWin = window;
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setShowSmallView(boolean show) {
        mShowSmallView = show;
    }

    public void setSmallViewRegion(int width, int height, int paddingX, int paddingY) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        mPaddingX = paddingX;
        mPaddingY = paddingY;
        // Values are doubled because clip space spans 2 units across the frame, so a pixel length
        // p becomes 2p/mWidth in updateSmallViewVerticesBuffer.
        updateSmallViewVerticesBuffer(mDisplayWidth << 1, mDisplayHeight << 1, mPaddingX << 1, mPaddingY << 1);
    }

    public void setSourceIndex(int index) {
        mSourceIndex = index;
    }

    public void setSourceSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // The default small view is a quarter of the frame width, with its height taken from the
        // aspect ratio, placed flush with the bottom-right corner. For example, 1280x720 gives
        // width 320, height (int)(320/1.777…)=180, and padding 960 and 540.
        float ratio = mWidth * 1f / mHeight;
        mDisplayWidth = mWidth >> 2;

        // Odd sizes are raised by one to keep them even.
        if (mDisplayWidth % 2 == 1) {
            mDisplayWidth += 1;
        }

        mDisplayHeight = (int) (mDisplayWidth / ratio);

        if (mDisplayHeight % 2 == 1) {
            mDisplayHeight += 1;
        }

        mPaddingX = mWidth - mDisplayWidth;
        mPaddingY = mHeight - mDisplayHeight;
        setSmallViewRegion(mDisplayWidth, mDisplayHeight, mPaddingX, mPaddingY);
    }

    public void setVideoId(int id) {
        mVideoId = id;
    }

    public void setVideoScaleMode(int mode) {
        mScaleMode = mode;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * Releases the renderer once; later calls, and setPreviewWin, then see null.
     */
    public void stop() {
        if (mPreviewRenderer != null) {
            mPreviewRenderer.release();
            mPreviewRenderer = null;
        }
    }

    /**
     * Expects doubled pixel values. Continuing the 1280x720 example with (640,360,1920,1080):
     * left=-1+1920/1280=0.5, right=1.0, top=1-1080/720=-0.5 and bottom=-1.0, which is the
     * bottom-right quarter.
     */
    public void updateSmallViewVerticesBuffer(int width, int height, int paddingX, int paddingY) {
        if (mSmallViewVerticesBuffer == null) {
            int bytes = 8 * 4;
            mSmallViewVerticesBuffer = java.nio.ByteBuffer.allocateDirect(bytes).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
        }

        mSmallViewVerticesBuffer.position(0);
        float left = -1f + paddingX * 1f / mWidth;
        float right = -1f + (paddingX + width) * 1f / mWidth;
        float top = 1f - paddingY * 1f / mHeight;
        float bottom = 1f - (paddingY + height) * 1f / mHeight;
        // Corners go top-left, bottom-left, bottom-right, top-right as x,y pairs; position is
        // reset to 0 afterwards so readers start at the first vertex.
        mSmallViewVerticesBuffer.put(left);
        mSmallViewVerticesBuffer.put(top);
        mSmallViewVerticesBuffer.put(left);
        mSmallViewVerticesBuffer.put(bottom);
        mSmallViewVerticesBuffer.put(right);
        mSmallViewVerticesBuffer.put(bottom);
        mSmallViewVerticesBuffer.put(right);
        mSmallViewVerticesBuffer.put(top);
        mSmallViewVerticesBuffer.position(0);
    }

    public void setSmallViewRegion(SmallViewRegion region) {
        // A null region leaves the current geometry unchanged.
        if (region == null) {
            return;
        }
        setSmallViewRegion(region.width, region.height, region.paddingX, region.paddingY);
    }
}
