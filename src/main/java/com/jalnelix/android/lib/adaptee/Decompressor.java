package com.jalnelix.android.lib.adaptee;

import java.io.IOException;

/**
 * Decompresses a response body.
 */
public interface Decompressor {
    byte[] decompress(byte[] data) throws IOException;
}
