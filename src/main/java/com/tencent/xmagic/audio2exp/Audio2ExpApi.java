/*
 * Wraps native methods: the constructor loads the native library named audio2exp, then init with a
 * file path, parseAudio on float samples and release each pass straight through, returning the
 * native result unchanged.
 */
package com.tencent.xmagic.audio2exp;

import android.util.Log;

public class Audio2ExpApi {
    private Audio2ExpNativeLib nativeLib = null;

    public Audio2ExpApi(){
        nativeLib = new Audio2ExpNativeLib();

        // A load failure is only logged, not rethrown, so the object is still built and later
        // native calls throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("audio2exp");
        } catch( UnsatisfiedLinkError err ){
            Log.e(Audio2ExpApi.class.getSimpleName(), "Audio2ExpApi: System.loadLibrary failed,err=" + err.toString());
        }
    }

    public int init(String onnxFile){
        return nativeLib.nativeInit(onnxFile);
    }


    public float[] parseAudio(float[] samples){
        return nativeLib.nativeParseAudio(samples);
    }

    public int release(){
        return nativeLib.nativeRelease();
    }

}
