package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * Encrypts the bytes (first) with the key (second).
 */
public interface AdapteeEncryptor {
    byte[] encrypt(Pair<byte[], String> data) throws IOException;
}
