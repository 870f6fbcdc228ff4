package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * Decrypts the bytes (first) with the key (second).
 */
public interface Decryptor {
    byte[] decrypt(Pair<byte[], String> data) throws IOException;
}
