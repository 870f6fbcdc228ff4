/*
 * Decodes Base64 text into bytes with Android's Base64 in NO_WRAP mode, returning null for null
 * input.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Base64;

import com.jalnelix.android.lib.adaptee.ByteDecoder;

/**
 * Base64 Decoder
 */
public final class Base64Decoder implements ByteDecoder {

    @Override
    public byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        return Base64.decode(data, Base64.NO_WRAP);
    }

}
