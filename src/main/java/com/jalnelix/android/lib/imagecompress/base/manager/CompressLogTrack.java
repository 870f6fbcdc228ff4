/*
 * Logs compression progress through LogUtils: the start, the decode time, and at the end the time
 * plus the share of bytes saved; a failure only prints its stack trace.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;

public class CompressLogTrack extends SimpleCompressTrackListener {

    @Override
    public void onCompressStart(CompressTrackInfo trackInfo) {
        LogUtils.i("start compress");
    }

    @Override
    public void onImageDecode(CompressTrackInfo trackInfo) {
        LogUtils.i("onDecodeEnd(time: %d)", trackInfo.decodeTime);
    }

    @Override
    public void onCompressEnd(CompressTrackInfo trackInfo) {
        // This is the fraction of the source that was saved. Source 1000 compressed to 250 gives
        // 0.75. A source size of zero or less yields 0, which avoids dividing by zero.
        float compressRatio = trackInfo.sourceSize > 0 ? (trackInfo.sourceSize - trackInfo.compressSize) * 1.0f /
                trackInfo.sourceSize : 0f;
        LogUtils.i("onCompressEnd(time: %d, ratio: %f)", trackInfo.compressTime, compressRatio);
    }

    @Override
    public void onCompressFailure(CompressTrackInfo trackInfo, Throwable throwable) {
        throwable.printStackTrace();
    }
}
