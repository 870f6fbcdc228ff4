/*
 * Adapts a core RequestBody to OkHttp's RequestBody so OkHttp can send it, either as a whole
 * request body or as one multipart part; the type, length and bytes all come from the wrapped
 * body.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.RequestBody;

import java.io.IOException;

import okhttp3.MediaType;

import okio.BufferedSink;

final class CoreRequestBodyAdapter extends okhttp3.RequestBody {
    RequestBody body;

    private CoreRequestBodyAdapter(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        // The core type is a string that OkHttp has to parse; a body with no type gives OkHttp a
        // null type.
        return body.contentType() != null ? MediaType.parse(body.contentType()) : null;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        // The core body is closed as soon as its bytes are written, before the sink is flushed.
        body.writeTo(bufferedSink.outputStream());
        body.close();
        bufferedSink.flush();
    }

    public static CoreRequestBodyAdapter wrapRequestBody(RequestBody body) {
        return new CoreRequestBodyAdapter(body);
    }

}
