package com.jalnelix.android.lib.imagecompress.base.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * Encoded image bytes to decode; decoders reset the stream between passes, so it must support
 * mark and reset.
 */
public class EncodeImageSource implements ImageSource {

    private final InputStream inputStream;

    public EncodeImageSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
