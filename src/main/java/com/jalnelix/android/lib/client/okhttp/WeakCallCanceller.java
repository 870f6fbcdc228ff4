/*
 * Lets the core cancellation API cancel an OkHttp Call through a weak reference, so holding the
 * canceller never keeps the call reachable.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.ref.WeakReference;

import okhttp3.Call;

final class WeakCallCanceller extends WeakReference<Call> implements Cancellable {
    WeakCallCanceller(Call call) {
        super(call);
    }

    @Override
    public boolean cancel() {
        Call okCall = get();
        // false means the call was already collected or its cancel threw.
        if (okCall == null) {
            return false;
        }
        try {
            okCall.cancel();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
