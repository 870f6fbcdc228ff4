/*
 * Encodes bytes as one unbroken line of Base64 text, since NO_WRAP adds no newlines, and returns
 * null for null input.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Base64;

import com.jalnelix.android.lib.adaptee.ByteEncoder;

/**
 * Base64 Encoder
 */
public final class Base64Encoder implements ByteEncoder {

    @Override
    public String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

}
