/*
 * Declares three native methods whose bodies come from the loaded audio2exp library.
 */
package com.tencent.xmagic.audio2exp;

public class Audio2ExpNativeLib {

    public native int nativeInit(String onnxFile);

    public native  float[] nativeParseAudio(float[] samples);

    public native int nativeRelease();

}
