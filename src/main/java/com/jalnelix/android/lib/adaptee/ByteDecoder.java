package com.jalnelix.android.lib.adaptee;

/**
 * Turns text from the wire back into bytes.
 */
public interface ByteDecoder {
    byte[] decode(String data);
}
