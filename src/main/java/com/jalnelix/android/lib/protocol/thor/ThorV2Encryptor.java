/*
 * Implements AdapteeEncryptor by passing each pair to ThorNativeBridge.s_e, along with the stored
 * context, the pair's second element and then its first.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.AdapteeEncryptor;

import java.io.IOException;

final class ThorV2Encryptor implements AdapteeEncryptor {
    private Context mContext;

    ThorV2Encryptor(Context context){
        // Keeps the application context, not the caller's context, so the encryptor does not hold
        // a shorter-lived one.
        mContext = context.getApplicationContext();
    }

    @Override
    public byte[] encrypt(Pair<byte[], String> adapteeEncryptorPair) throws IOException {
        return ThorNativeBridge.s_e(mContext, adapteeEncryptorPair.second, adapteeEncryptorPair.first);
    }
}
