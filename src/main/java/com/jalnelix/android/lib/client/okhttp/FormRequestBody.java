/*
 * Wraps an OkHttp FormBody as a core RequestBody, so a form built by OkHttp can be written through
 * the core body's stream interface with optional progress reporting; the length and bytes come
 * from the FormBody, while the content type is fixed.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.FormBody;

import okio.BufferedSink;
import okio.Okio;

final class FormRequestBody extends RequestBody {
    private okhttp3.FormBody formBody;

    @Override
    public long contentLength() throws IOException {
        return formBody.contentLength();
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        ProgressOutputStream pos = null;
        // With a listener set, bytes pass through a ProgressOutputStream that is given the total
        // length up front from contentLength; the final flush pushes Okio's buffered bytes into
        // the given stream.
        if (mProgressListener != null) {
            pos = new ProgressOutputStream(os, mProgressListener, contentLength());
        }
        BufferedSink sink = Okio.buffer(Okio.sink(pos != null ? pos : os));
        formBody.writeTo(sink);
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    private FormRequestBody(FormBody formBody) {
        this.formBody = formBody;
    }

    public static FormRequestBody wrapFormBody(FormBody formBody) {
        return new FormRequestBody(formBody);
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
}
