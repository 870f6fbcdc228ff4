/*
 * Implements Signer by passing the stored context to ThorNativeBridge.s_s, followed by the pair's
 * second element and then its parameter map.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Signer;

import java.io.IOException;
import java.util.Map;

final class ThorV2Signer implements Signer{
    private Context mContext;

    ThorV2Signer(Context context){
        // Stores the context exactly as passed, not its application context.
        mContext = context;
    }

    @Override
    public String sign(Pair<Map<String, String>, String> parameterPair) throws IOException {
        return ThorNativeBridge.s_s(mContext, parameterPair.second, parameterPair.first);
    }
}
