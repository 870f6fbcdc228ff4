/*
 * Reports an operation's outcome: a result with headers, or an error code and message, plus a
 * finish notice.
 */
package com.peltevan.direct.library.net;

import java.util.Map;

@kotlin.Metadata
public interface ResultCallback<T> {
    void onSuccess(T result, Map<String, String> headers);

    void onFail(int error, String errorMessage);

    void onFinished();
}
