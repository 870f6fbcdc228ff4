package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * Computes the checksum of a request body (the bytes and their key).
 */
public interface Fingerprinter {
    String fingerprint(Pair<byte[], String> pair) throws IOException;
}
