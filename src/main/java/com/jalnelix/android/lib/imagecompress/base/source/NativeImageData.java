/*
 * ImageData for pixels behind a NativePtrWrapper. Width, height and ColorSpace code are stored as
 * passed in, so they stay readable after release. releaseData closes the pointer once, and getPtr
 * throws after that.
 */
package com.jalnelix.android.lib.imagecompress.base.source;

import com.jalnelix.android.lib.imagecompress.base.memory.NativePtrWrapper;

public class NativeImageData implements ImageData {

    private final NativePtrWrapper ptrWrapper;
    private final int width;
    private final int height;
    private final int colorSpace;
    private boolean isRelease = false;

    /**
     * Same as calling the constructor. Values are not checked, so width, height and colorSpace
     * must match what the pointer holds.
     */
    public static NativeImageData from(NativePtrWrapper ptrWrapper, int width, int height, int colorSpace) {
        return new NativeImageData(ptrWrapper, width, height, colorSpace);
    }

    public NativeImageData(NativePtrWrapper ptrWrapper, int width, int height, int colorSpace) {
        this.ptrWrapper = ptrWrapper;
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
    }

    public NativePtrWrapper getPtr() {
        if (isRelease) {
            throw new IllegalStateException("Native ptr is already release");
        }
        return ptrWrapper;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getColorSpace() {
        return colorSpace;
    }

    @Override
    public void releaseData() {
        if (isRelease) {
            return;
        }
        isRelease = true;
        ptrWrapper.close();
    }
}
