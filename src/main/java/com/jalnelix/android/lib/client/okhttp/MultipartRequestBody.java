/*
 * Wraps an OkHttp MultipartBody as a core RequestBody, taking its length, content type and bytes
 * from it, and adds optional progress reporting when it is written to a plain output stream.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import okio.BufferedSink;
import okio.Okio;

final class MultipartRequestBody extends RequestBody {

    private MultipartBody multipartBody;

    private MultipartRequestBody(MultipartBody multipartBody) {
        this.multipartBody = multipartBody;
    }

    @Override
    public long contentLength() throws IOException {
        return multipartBody.contentLength();
    }

    @Override
    public String contentType() {
        // OkHttp's multipart type carries the boundary parameter, which the receiver needs to
        // split the parts.
        MediaType mt = multipartBody.contentType();
        return mt != null ? mt.toString() : null;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        ProgressOutputStream pos = null;
        // Progress goes through a ProgressOutputStream sized by contentLength; the final flush
        // matters because Okio buffers the bytes until then.
        if (mProgressListener != null) {
            pos = new ProgressOutputStream(os, mProgressListener, contentLength());
        }
        BufferedSink sink = Okio.buffer(Okio.sink(pos != null ? pos : os));
        multipartBody.writeTo(sink);
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    public static MultipartRequestBody wrapMultipartBody(MultipartBody multipartBody) {
        return new MultipartRequestBody(multipartBody);
    }

}
