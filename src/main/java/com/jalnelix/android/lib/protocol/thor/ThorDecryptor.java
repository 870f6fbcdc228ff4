/*
 * Passes a Decryptor call to ThorNativeBridge.d with the stored application context, the pair's
 * string element and its bytes.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Decryptor;

import java.io.IOException;

final class ThorDecryptor implements Decryptor {

    private Context mContext;

    ThorDecryptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public byte[] decrypt(Pair<byte[], String> data) throws IOException {
        return ThorNativeBridge.d(mContext, data.second, data.first);
    }

}
