/*
 * Decrypts data by delegating to ThorNativeBridge.s_d, passing the application context, the pair's
 * string part and then its byte payload. The constructor needs a non-null context, because it
 * calls getApplicationContext.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Decryptor;

import java.io.IOException;

final class ThorV2Decryptor implements Decryptor {

    private Context mContext;

    ThorV2Decryptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public byte[] decrypt(Pair<byte[], String> data) throws IOException {
        return ThorNativeBridge.s_d(mContext, data.second, data.first);
    }

}
