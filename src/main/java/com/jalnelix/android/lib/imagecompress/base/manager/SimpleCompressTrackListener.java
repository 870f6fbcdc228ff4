/*
 * Implements every CompressTrackListener callback as an empty method, so subclasses such as
 * CompressLogTrack override only the stages they need.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

public class SimpleCompressTrackListener implements CompressTrackListener {

    @Override
    public void onCompressStart(CompressTrackInfo trackInfo) {

    }

    @Override
    public void onImageFormatCheck(CompressTrackInfo trackInfo) {

    }

    @Override
    public void onImageDecode(CompressTrackInfo trackInfo) {

    }

    @Override
    public void onCompressEnd(CompressTrackInfo trackInfo) {

    }

    @Override
    public void onCompressFailure(CompressTrackInfo trackInfo, Throwable throwable) {

    }
}
