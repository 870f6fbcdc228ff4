package com.jalnelix.android.lib.adaptee;

/**
 * Turns bytes into text (for the wire).
 */
public interface ByteEncoder {
    String encode(byte[] data);
}
