/*
 * Integer codes for SDK events: the WHAT_ pair says whether a report is a warning or an error, and
 * the numbered codes name the cause.
 */
package com.vellevik.live.publisher;

public class HWLiveSdkErrors {
    public static final int WHAT_SDK_WARNING = 1;
    public static final int WHAT_SDK_ERROR = 2;

    /**
     * Cause codes run from 1 to 12 and overlap the WHAT_ values, so a value means something only
     * together with the set of constants it came from.
     */
    public static final int SDK_ERR_OOM = 1;
    public static final int SDK_ERR_MIC_STATE = 2;
    public static final int SDK_ERR_MIC_RECORDING_STATE = 3;
    public static final int SDK_WARNING_CAMERA_OTHERS_USE = 4;
    public static final int SDK_WARNING_CAMERA_PERMISSION_NOT_GRANTED = 5;
    public static final int SDK_ERR_CAMERA_SERVER_DIED = 6;
    public static final int SDK_ERR_CAMERA_UNKNOWN = 7;
    public static final int SDK_WARNING_BEAUTIFY_FILTER = 8;
    public static final int SDK_WARNING_TOO_MANY_OVERLAYER = 9;
    public static final int SDK_WARNING_TOO_MANY_SOURCES = 10;
    public static final int SDK_WARNING_AUDIO_VIDEO_SYNC_DIFF = 11;
    public static final int SDK_WARNING_SLOWDOWN_PREVIEW_FPS = 12;
}
