/*
 * Captures the device screen as an OpenGL texture that the surrounding video pipeline can draw.
 * start() builds the capture texture, SurfaceTexture, Surface and renderer, then asks the host
 * Activity to launch the system screen-capture prompt. processActivityResult() turns the granted
 * result into a MediaProjection and a virtual display that mirrors the screen into that Surface,
 * then sets mState to 1. drawFrame() and drawPreview() draw only while mState is 1. stop() tears
 * everything down and sets mState to 3. The Context must be an Activity, because it is cast to one
 * both to launch the prompt and to read display metrics.
 */
package com.vellevik.live.publisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ScreenSource extends MediaSource {
	/**
	 * Passed to startActivityForResult in start() and matched in processActivityResult(), so the
	 * host Activity must forward its onActivityResult calls with this code unchanged.
	 */
	public static final int SCREEN_RECORDER_REQUEST_CODE = 0x90;

	public Context mContext = null;
	public MediaProjectionManager mProjectionManager = null;
	public MediaProjection mProjection = null;
	public VirtualDisplay mVirtualScreen = null;
	public Surface mSurface = null;
	public SurfaceTexture mSurfaceTexture = null;
	public OesTextureRenderer mTextureReader = null;
	public int mScreenTextureId;

	public ScreenSource(Context context, EglCore egl) {
		super(egl);

		this.mContext = context;
	}

	@SuppressLint("NewApi")
	private void initialize() {
		// This OES texture is the consumer side of mSurfaceTexture; the same id is passed to every
		// renderer draw and deleted in release().
		mScreenTextureId = GlHelper.createOesTexture();
		mSurfaceTexture = new SurfaceTexture(mScreenTextureId);
		// Sized to mWidth x mHeight, the same size later given to createVirtualDisplay, so
		// mirrored frames arrive at the output size.
		mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);

		// The listener does nothing, so frames are not pushed to the renderer; drawFrame pulls the
		// newest one by calling updateTexImage.
		mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
			@Override
			public void onFrameAvailable(SurfaceTexture surfaceTexture) { }
		});

		mSurface = new Surface(mSurfaceTexture);

		mTextureReader = new OesTextureRenderer();
		mTextureReader.init();
	}

	@SuppressLint("NewApi")
	private void release() {
		// State 3 makes drawFrame and drawPreview skip all drawing, because both require state 1.
		mState = 3;

		// The projection and virtual display are released first, before the Surface and
		// SurfaceTexture they write into.
		if (mProjection != null && Build.VERSION.SDK_INT >= Build
				.VERSION_CODES.LOLLIPOP) {
			mProjection.stop();
			mProjection = null;
		}

		if (mVirtualScreen != null && Build.VERSION.SDK_INT >= Build
				.VERSION_CODES.KITKAT) {
			mVirtualScreen.release();
			mVirtualScreen = null;
		}

		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}

		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}

		if (mTextureReader != null) {
			mTextureReader.release();
			mTextureReader = null;
		}

		GLES20.glDeleteTextures(1, new int[] {
			mScreenTextureId
		}, 0);
	}

	@Override
	public int drawFrame(int texId, int width, int height,
			int rotateDegree, int mirrorType, FloatBuffer vtxBuffer, ShortBuffer idxBuffer,
			FloatBuffer fragBuffer) {
		// Before a projection is granted, or after release, the input texture passes through
		// untouched and nothing is drawn.
		if (mState != 1) {
			return texId;
		}

		// Latches the most recent mirrored screen frame into the OES texture; this must run on the
		// thread whose GL context owns that texture.
		mSurfaceTexture.updateTexImage();
		mTextureReader.draw(mSurfaceTexture, mScreenTextureId,
				vtxBuffer, idxBuffer, fragBuffer);

		// The caller's texId is returned as given; the screen image is drawn into whatever
		// framebuffer is bound when drawFrame is called.
		return texId;
	}

	@Override
	public void drawPreview(FloatBuffer vtxBuf, ShortBuffer idxBuf, FloatBuffer fragBuf) {
		if ((mPreviewWin != null) && (mState == 1)) {
			mPreviewRenderer.draw(mSurfaceTexture, mScreenTextureId,
					vtxBuf, idxBuf, fragBuf);
		}
	}

	public void processActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != SCREEN_RECORDER_REQUEST_CODE) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mProjection = mProjectionManager.getMediaProjection(
					resultCode, data);
		}

		// Stays null on devices below Lollipop, and whenever getMediaProjection returns no
		// projection, so mState never reaches 1 in those cases.
		if (mProjection == null) {
			return;
		}

		Activity act = (Activity)mContext;
		DisplayMetrics dm = new DisplayMetrics();
		// The display's densityDpi is reused for the virtual display; only the size is overridden
		// to mWidth x mHeight.
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// AUTO_MIRROR makes the virtual display show the default display's content, rendered
			// into mSurface.
			mVirtualScreen = mProjection.createVirtualDisplay(
					"vzan-virtual-screen",
					mWidth, mHeight, dm.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
							| DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					mSurface, null, null);
		}
		// Drawing starts from the next drawFrame call after this point.
		mState = 1;
	}

	@Override
	@SuppressLint("NewApi")
	public void start() {
		mProjectionManager = (MediaProjectionManager) (mContext
				.getSystemService(Context.MEDIA_PROJECTION_SERVICE));

		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build
				.VERSION_CODES.LOLLIPOP) {
			intent = mProjectionManager.createScreenCaptureIntent();
		}

		// initialize runs even when no intent could be built, so the textures and Surface exist
		// before any activity result arrives.
		initialize();

		//Start capture
		if (intent == null) {
			return;
		}

		((Activity)mContext).startActivityForResult(intent, SCREEN_RECORDER_REQUEST_CODE);
	}

	@Override
	public void stop() {
		release();
	}

	@Override
	public int getVideoType() {
		return 6;
	}
}
