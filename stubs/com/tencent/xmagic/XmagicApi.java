/*
 * Stand-in for the effects SDK's XmagicApi (GL/native beauty renderer, not served by any registry).
 * It renders nothing: process hands the input texture back unchanged, so a frame passes through
 * as if no effect were set. Only the members the app calls are here.
 */
package com.tencent.xmagic;

import android.content.Context;

public class XmagicApi {
    private final String resDir;
    private boolean paused;

    public XmagicApi(Context context, String resDir) {
        this.resDir = resDir;
    }

    public int process(int textureId, int width, int height) {
        return textureId;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        paused = true;
    }
}
