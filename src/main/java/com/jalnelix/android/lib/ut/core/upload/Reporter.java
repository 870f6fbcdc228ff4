/*
 * Sends a payload of type T and reports the result through a callback that receives the same
 * payload.
 */
package com.jalnelix.android.lib.ut.core.upload;

/**
 * @see HttpUrlConnectionReporter
 */
public interface Reporter<T> {

    /**
     * @see HttpUrlConnectionReporter
     */
    interface Callback<T> {

        void onSuccess(T info);

        void onFailure(T info, Throwable t);
    }

    void send(T info, Callback<T> callback);
}
