/*
 * Encrypts a payload by passing the application context, the pair's second value as the key and
 * its first value as the bytes to the native bridge.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.AdapteeEncryptor;

import java.io.IOException;

final class ThorEncryptor implements AdapteeEncryptor {

    private Context mContext;

    ThorEncryptor(Context context) {
        // Keeps the application context instead of the given one, so this object does not hold on
        // to an activity.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public byte[] encrypt(Pair<byte[], String> data) throws IOException {
        return ThorNativeBridge.e(mContext, data.second, data.first);
    }
}
