/*
 * Integer pixel-format codes: YUV420P is 0 and the other formats are fixed offsets from it, for
 * example NV21 = 0 + 26 = 26 and BGRA = 0 + 30 = 30.
 */
package com.vellevik.live.publisher;

public final class SupportedVideoFormat {
	public static final int AVMediaFormat_YUV420P = 0;
	public static final int AVMediaFormat_NV12 = AVMediaFormat_YUV420P + 25;
	public static final int AVMediaFormat_NV21 = AVMediaFormat_YUV420P + 26;
	public static final int AVMediaFormat_ARGB = AVMediaFormat_YUV420P + 27;
	public static final int AVMediaFormat_RGBA = AVMediaFormat_YUV420P + 28;
	public static final int AVMediaFormat_ABGR = AVMediaFormat_YUV420P + 29;
	public static final int AVMediaFormat_BGRA = AVMediaFormat_YUV420P + 30;
}
