/*
 * Signs data by handing it to ThorNativeBridge.s. The call passes the stored context, then the
 * pair's second element (the string), then its first element (the map), in that order.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Signer;

import java.io.IOException;
import java.util.Map;

final class ThorSigner implements Signer {
	
	private Context mContext;

	ThorSigner(Context context) {
        mContext = context;
    }

    @Override
    public String sign(Pair<Map<String, String>, String> data) throws IOException {
        return ThorNativeBridge.s(mContext,data.second, data.first);
    }

}
