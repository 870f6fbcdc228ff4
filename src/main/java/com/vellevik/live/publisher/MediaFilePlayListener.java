/*
 * Callbacks for playback errors, warnings and progress, reported as a pts and a duration.
 */
package com.vellevik.live.publisher;

public interface MediaFilePlayListener {

    void onError(String message);

    void onWarning(String message);

    void onProgress(long pts, long duration);
}
