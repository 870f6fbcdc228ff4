/*
 * Receives partial JPEG bytes for a URL; HANDLER posts work to the main thread.
 */
package com.qualator.lib.imagehunter.glidehunter.pjpeg;

import android.os.Handler;
import android.os.Looper;

public interface PJPEGLoader {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    void update(String url, byte[] srcBitmap);

}
