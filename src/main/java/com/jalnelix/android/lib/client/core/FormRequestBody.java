/*
 * Request body that sends a FormBody as name=value pairs joined by '&'. A single routine,
 * writeFormData, serves two jobs. In length mode it writes into a CountingOutputStream and returns
 * the byte count, which contentLength caches. In write mode it writes through a
 * BufferedOutputStream and flushes. writeTo asks for the length first only when a progress
 * listener needs a total.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 以表单方式提交的请求体
 */
final class FormRequestBody extends RequestBody {

    /**
     * -1 means not computed yet. The cached value assumes the form is not changed after the first
     * contentLength call.
     */
    private long cachedLength = -1;

    private FormBody form;

    FormRequestBody(FormBody form) {
        if (form == null) throw new NullPointerException("form == null");
        this.form = form;
    }

    @Override
    public long contentLength() throws IOException {

        if (cachedLength != -1) {
            return cachedLength;
        }

        return cachedLength = writeFormData(null, true);

    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {

        ProgressOutputStream progressOutputStream = null;

        if (mProgressListener != null) {
            progressOutputStream = new ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream finalOutputStream = progressOutputStream != null ? progressOutputStream : outputStream;

        writeFormData(finalOutputStream, false);

    }

    private long writeFormData(OutputStream finalOutputStream, boolean getLengthMode) throws IOException {

        long result = 0;
        // Fields a=1 and b=2 produce "a=1&b=2", counted as 7 bytes. In write mode the method
        // returns 0, and writeTo ignores the result.
        OutputStream output = getLengthMode ? new CountingOutputStream() : new BufferedOutputStream(finalOutputStream);
        List<String> encodedNames = form.getEncodedNames();
        List<String> encodedValues = form.getEncodedValues();

        for (int i = 0, size = encodedNames.size(); i < size; i++) {
            if (i > 0) output.write('&');
            output.write(encodedNames.get(i).getBytes());
            output.write('=');
            output.write(encodedValues.get(i).getBytes());
        }

        if (getLengthMode && (output instanceof CountingOutputStream)) {
            result = ((CountingOutputStream) output).getCount();
        } else {
            // 刷一下数据
            output.flush();
        }

        return result;

    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

}
