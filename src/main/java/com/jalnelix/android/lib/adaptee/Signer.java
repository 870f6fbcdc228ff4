package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;
import java.util.Map;

/**
 * Signs the request parameters (first) with the key (second).
 */
public interface Signer {
    String sign(Pair<Map<String, String>, String> data) throws IOException;
}
