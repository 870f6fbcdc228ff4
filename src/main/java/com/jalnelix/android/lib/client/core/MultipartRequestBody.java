/*
 * Serializes a MultipartBuilder. Each part is written as --boundary, its own headers, Content-Type
 * and Content-Length lines, a blank line, the part body and a CRLF, and the stream ends with
 * --boundary--. The same writeMultipart routine measures the length: in counting mode the framing
 * goes into a CountingOutputStream, each part's contentLength() is added for its body, and the sum
 * is cached. close() also closes every part body.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.progress.ProgressOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * 以multipart方式上传的请求体, 自定义了progress监听
 */
final class MultipartRequestBody extends RequestBody {

    private static final byte[] CRLF = new byte[]{'\r', '\n'};
    private static final byte[] COLON_SPACE = new byte[]{':', ' '};
    private static final byte[] DASH_DASH = new byte[]{'-', '-'};
    /**
     * -1 means not computed yet. A computed result of -1, caused by a part of unknown length, is
     * not cached, so the walk reruns on each call.
     */
    private long cachedLength = -1;

    private MultipartBuilder multipart;

    MultipartRequestBody(MultipartBuilder multipartBuilder) {
        if (multipartBuilder == null) {
            throw new NullPointerException("multipart == null");
        }

        this.multipart = multipartBuilder;

    }

    @Override
    public String contentType() {
        return multipart.getMediaType() + "; boundary=" + multipart.getBoundary();
    }

    @Override
    public long contentLength() throws IOException {

        if (cachedLength != -1) {
            return cachedLength;
        }

        return cachedLength = writeMultipart(null, true);

    }

    @Override
    public void close() throws IOException {
        super.close();

        // A failure while closing one part is only printed, so the remaining part bodies are still
        // closed.
        if (multipart != null) {
            List<RequestParams> parts = multipart.getParts();
            if (parts != null && parts.size() > 0) {
                for (int i = 0; i < parts.size(); i++) {
                    RequestParams part = parts.get(i);
                    if (part != null) {
                        RequestBody body = part.getBody();
                        if (body != null) {
                            try {
                                body.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {


        // 传入的outputStream已带进度统计时不再包装, 避免进度被重复计算
        ProgressOutputStream progressOutputStream = null;

        if (mProgressListener != null & !(outputStream instanceof ProgressOutputStream)) {
            progressOutputStream = new ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream finalOutputStream = progressOutputStream != null ? progressOutputStream : outputStream;

        writeMultipart(finalOutputStream, false);

    }

    /**
     * 写出请求体; 计数模式下只计算长度, 无法确定长度时返回-1
     */
    private long writeMultipart(OutputStream outputStream, boolean getMethod) throws IOException {

        // In counting mode any passed stream is replaced, so the null that contentLength passes is
        // never written to.
        if (getMethod) {
            outputStream = new CountingOutputStream();
        }

        List<RequestParams> parts = multipart.getParts();

        final String boundary = multipart.getBoundary();
        final int partCount = parts.size();

        long byteCount = 0;

        for (int p = 0; p < partCount; p++) {

            RequestParams part = parts.get(p);

            // A part's headers are written in the map's iteration order. A null value leaves just
            // "key: " followed by CRLF.
            Map<String, String> headers = part.headers;
            RequestBody body = part.body;

            // --boundary
            outputStream.write(DASH_DASH);
            outputStream.write(boundary.getBytes());
            // \r\n
            outputStream.write(CRLF);

            if (headers != null && headers.size() > 0) {

                for (String key : headers.keySet()) {

                    outputStream.write(key.getBytes());
                    outputStream.write(COLON_SPACE);

                    String value = headers.get(key);

                    if (value != null) {
                        outputStream.write(value.getBytes());
                    }

                    // \r\n
                    outputStream.write(CRLF);

                }

            }

            String contentType = body.contentType();
            if (contentType != null) {
                outputStream.write("Content-Type: ".getBytes());
                outputStream.write(contentType.getBytes());
                outputStream.write(CRLF);
            }

            // In write mode this still calls each part's contentLength, which can run that part's
            // own counting pass, as FormRequestBody does.
            long contentLength = body.contentLength();
            if (contentLength != -1) {
                outputStream.write(("Content-Length: " + contentLength).getBytes());
                // \r\n
                outputStream.write(CRLF);
            } else if (getMethod) {
                // 没有contentLength的时候，无法计算multipart的长度
                return -1;
            }

            // \r\n
            outputStream.write(CRLF);

            // Counting mode skips the body and adds its declared size instead, because the
            // CountingOutputStream only sees the framing bytes.
            if (getMethod && (outputStream instanceof CountingOutputStream)) {
                byteCount += contentLength;
            } else {
                body.writeTo(outputStream);
            }

            // \r\n
            outputStream.write(CRLF);
        }

        // --boundary--
        outputStream.write(DASH_DASH);
        outputStream.write(boundary.getBytes());
        outputStream.write(DASH_DASH);

        // \r\n
        outputStream.write(CRLF);

        // Take one part with no headers, a null content type and 5 body bytes, under a
        // 36-character boundary. The counted framing is 40 + 19 + 2 + 2 + 42 = 105 bytes; adding
        // the 5 body bytes returns 110. Write mode returns 0.
        if (getMethod && (outputStream instanceof CountingOutputStream)) {
            byteCount += ((CountingOutputStream) outputStream).getCount();
        } else {
            // 刷一下数据
            if (outputStream != null) {
                outputStream.flush();
            }
        }

        return byteCount;

    }


}
