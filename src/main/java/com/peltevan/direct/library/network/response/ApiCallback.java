/*
 * Adapts the Thor callback to app-level types. A success turns ThorStatus into ApiStatus before
 * onResult is called, and a failure turns ThorException into ApiError before onError is called.
 */
package com.peltevan.direct.library.network.response;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public abstract class ApiCallback<T> extends ThorCallback<T> {

    /**
     * Marked final so that every success goes through the conversion, and subclasses see results
     * only in onResult.
     */
    @Override
    public final void onSuccess(ThorStatus status, T result) {
        onResult(ApiStatus.fromStatus(status), result);
    }

    @Override
    public void onFailure(ThorException error) {
        onError(ApiError.fromException(error));
    }

    public abstract void onResult(ApiStatus status, T result);

    public abstract void onError(ApiError error);

}
