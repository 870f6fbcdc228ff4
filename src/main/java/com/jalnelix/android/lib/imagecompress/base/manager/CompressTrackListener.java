/*
 * Stage callbacks for one compression (start, format check, decode, end, and failure with its
 * cause), each given the run's CompressTrackInfo.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public interface CompressTrackListener {
    void onCompressStart(CompressTrackInfo trackInfo);
    void onImageFormatCheck(CompressTrackInfo trackInfo);
    void onImageDecode(CompressTrackInfo trackInfo);
    void onCompressEnd(CompressTrackInfo trackInfo);
    void onCompressFailure(CompressTrackInfo trackInfo, Throwable throwable);
}
