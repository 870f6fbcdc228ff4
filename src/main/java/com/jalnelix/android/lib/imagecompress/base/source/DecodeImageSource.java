/*
 * Holds decoded ImageData as an ImageSource whose close releases that data once. Repeated close
 * calls do nothing, and a null ImageData is allowed.
 */
package com.jalnelix.android.lib.imagecompress.base.source;

public class DecodeImageSource implements ImageSource {

    private final ImageData imageData;
    private boolean isClosed = false;

    public DecodeImageSource(ImageData imageData) {
        this.imageData = imageData;
    }

    public ImageData getImageData() {
        return imageData;
    }

    @Override
    public void close() {
        if (isClosed) {
            return;
        }
        isClosed = true;
        if (imageData != null) {
            imageData.releaseData();
        }
    }

}
