package com.jalnelix.android.lib.adaptee;

import java.io.IOException;

/**
 * Compresses a request body.
 */
public interface Compressor {
    byte[] compress(byte[] data) throws IOException;
}
