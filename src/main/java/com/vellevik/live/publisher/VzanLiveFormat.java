package com.vellevik.live.publisher;

import android.os.Build;

import java.util.HashMap;

/**
 * Holds encoder and stream settings in one map keyed by the KEY_ strings.
 */
public final class VzanLiveFormat {
	// Number of processors(CPU cores)
	public int ProcessorsCount = 8;

	public static final int OUTPUT_RESOLUTION_480P = 3;
	public static final int OUTPUT_RESOLUTION_720P = 4;
	public static final int OUTPUT_RESOLUTION_1080P = 5;

	public static final int FLAG_PORTRAIT_VIDEO = 2;
	public static final int FLAG_LANDSCAPE_VIDEO = 1;

	public static final int FLAG_MUTE_STREAM_OFF = 0;
	public static final int FLAG_MUTE_STREAM_ON = 1;

	public static final int FLAG_FLASH_MODE_OFF = 0;
	public static final int FLAG_FLASH_MODE_ON = 1;

	public static final int FLAG_HW_ENCODER_OFF = 0;
	public static final int FLAG_HW_ENCODER_ON = 1;

	public static final int FLAG_DISABLE_VIDEO_STREAM = 1;
	public static final int FLAG_DISABLE_AUDIO_STREAM = 2;
	public static final int FLAG_DISABLE_NONE_STREAM = 3;

	public static final int CAMERA_FACING_FRONT = 1;
	public static final int CAMERA_FACING_BACK = 2;

	/// Output resolution.
	/// <remark>
	///		OUTPUT_RESOLUTION_480P,
	///		OUTPUT_RESOLUTION_720P,
	///		OUTPUT_RESOLUTION_1080P,
	/// </remark>
	/// Type: int
	public static final String KEY_OUTPUT_RESOLUTION = "output-resolution";

	/// Output frame rate(fps)
	/// Type: int
	public static final String KEY_FRAME_RATE = "frame-rate";

	/// Maximum video bitrate for encoder
	/// Type: int
	public static final String KEY_MAX_VIDEO_BITRATE = "max-video-bitrate";

	/// Minimum video bitrate for encoder
	/// Type: int
	public static final String KEY_MIN_VIDEO_BITRATE = "min-video-bitrate";

	/// Internal I frame of Video Streams
	/// Type: int
	public static final String KEY_I_FRAME_INTERNAL = "i-frame-internal";

	/// Use Hardware encoder, necessary android-18+
	/// Type: int
	public static final String KEY_ENABLE_HW_ENCODER = "enable-hw-encoder";

	/// Camera facing
	/// <remark>
	/// 	CAMERA_FACING_FRONT,
	/// 	CAMERA_FACING_BACK
	/// </remark>
	/// Type: int
	public static final String KEY_CAMERA_FACING = "camera-facing";

	/// Beauty level
	/// Type: int
	public static final String KEY_BEAUTY_LEVEL = "beauty-level";

	/// Stream mute
	/// <remark>
	/// 	FLAG_MUTE_STREAM_ON,
	/// 	FLAG_MUTE_STREAM_OFF
	/// </remark>
	/// Type: int
	public static final String KEY_MUTE_STREAM = "mute-stream";

	/// Flash supported
	/// <remark>
	/// 	FLAG_FLASH_MODE_OFF,
	/// 	FLAG_FLASH_MODE_ON
	/// </remark>
	/// Type: int
	public static final String KEY_FLASH_MODE = "flash-mode";

	/// Disable video or audio stream
	/// <remark>
	/// 	FLAG_DISABLE_VIDEO_STREAM,
	/// 	FLAG_DISABLE_AUDIO_STREAM,
	/// 	FLAG_DISABLE_NONE_STREAM
	/// </remark>
	/// Type: int
	public static final String KEY_DISABLE_STREAM = "disable-stream";

	/// Video orientation
	/// <remark>
	/// 	FLAG_LANDSCAPE_VIDEO,
	/// 	FLAG_PORTRAIT_VIDEO
	/// </remark>
	/// Type: int
	public static final String KEY_VIDEO_ORIENTATION = "video-orientation";

	public HashMap<String, Object> mFormat = new HashMap<>();

	public VzanLiveFormat() {
		//default parameters
		mFormat.put(KEY_OUTPUT_RESOLUTION, OUTPUT_RESOLUTION_480P);
		mFormat.put(KEY_FRAME_RATE, 24);
		// These defaults (750000/500000) differ from what setInteger gives for 480P, which is
		// 1200000 for both.
		mFormat.put(KEY_MAX_VIDEO_BITRATE, 750000);
		mFormat.put(KEY_MIN_VIDEO_BITRATE, 500000);
		mFormat.put(KEY_I_FRAME_INTERNAL, 1);

		// JELLY_BEAN_MR2 is API 18, so older devices default to the software encoder.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mFormat.put(KEY_ENABLE_HW_ENCODER, FLAG_HW_ENCODER_OFF);
		}
		else {
			mFormat.put(KEY_ENABLE_HW_ENCODER, FLAG_HW_ENCODER_ON);
		}

		mFormat.put(KEY_CAMERA_FACING, CAMERA_FACING_BACK);
		mFormat.put(KEY_BEAUTY_LEVEL, 0);
		mFormat.put(KEY_MUTE_STREAM, 0);
		mFormat.put(KEY_FLASH_MODE, FLAG_FLASH_MODE_OFF);
		mFormat.put(KEY_DISABLE_STREAM, FLAG_DISABLE_NONE_STREAM);
		mFormat.put(KEY_VIDEO_ORIENTATION, FLAG_LANDSCAPE_VIDEO);
	}

	public final int getInteger(String key) {
		// Missing keys read as 0. A non-Integer value put straight into the public map throws a
		// ClassCastException here.
		return (mFormat.containsKey(key) ? (int) (mFormat.get(key)) : 0);
	}

	public final void setInteger(String key, Integer value) {
		// Only keys set in the constructor can be changed; unknown keys are silently ignored.
		if (!mFormat.containsKey(key)) {
			return;
		}

		//Quick set : min-video-bitrate/max-video-bitrate
		if (KEY_OUTPUT_RESOLUTION.compareTo(key) == 0) {
			int videoBitrate = 500000;
			switch (value) {
				case OUTPUT_RESOLUTION_480P:
					videoBitrate = 1200000;
					break;
				case OUTPUT_RESOLUTION_720P:
					videoBitrate = 1800000;
					break;
				case OUTPUT_RESOLUTION_1080P:
					videoBitrate = 2000000;
					break;
				default:
					videoBitrate = 500000;
					break;
			}

			mFormat.put(KEY_MIN_VIDEO_BITRATE, videoBitrate);
			mFormat.put(KEY_MAX_VIDEO_BITRATE, videoBitrate);
		}
		mFormat.put(key, value);
	}

	/**
	 * Returns {width, height}. The table holds landscape sizes, and a portrait orientation swaps
	 * them, so 720P becomes 720x1280.
	 */
	public final int[] sizeFromResolution() {
		int outputRes = getInteger(KEY_OUTPUT_RESOLUTION);
		int videoOrientation = getInteger(KEY_VIDEO_ORIENTATION);

		int[] wh = new int[2];

		switch (outputRes) {
			case OUTPUT_RESOLUTION_480P:
				wh[0] = 864;
				wh[1] = 480;
				break;
			case OUTPUT_RESOLUTION_720P:
				wh[0] = 1280;
				wh[1] = 720;
				break;
			case OUTPUT_RESOLUTION_1080P:
				wh[0] = 1920;
				wh[1] = 1080;
				break;
			default:
				// Used for any unknown resolution value.
				wh[0] = 640;
				wh[1] = 368;
				break;
		}

		if (videoOrientation == FLAG_LANDSCAPE_VIDEO) {
			if (wh[0] < wh[1]) {
				int tmp = wh[0];
				wh[0] = wh[1];
				wh[1] = tmp;
			}
		}
		else {
			if (wh[1] < wh[0]) {
				int tmp = wh[0];
				wh[0] = wh[1];
				wh[1] = tmp;
			}
		}

		return wh;
	}
}
