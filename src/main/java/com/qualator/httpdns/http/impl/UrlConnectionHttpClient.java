/*
 * Sends one POST with HttpURLConnection and returns the response body decoded as UTF-8 together
 * with the response headers. post sets timeouts and headers, writes the optional body, checks the
 * status, and reads the whole stream through readBytes. readBytes copies the stream in 2048-byte
 * chunks via copyStream and copyStreamWithBuffer.
 */
package com.qualator.httpdns.http.impl;

import com.qualator.httpdns.core.HttpDNSManager;
import com.qualator.httpdns.http.HttpClient;
import com.qualator.httpdns.model.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlConnectionHttpClient implements HttpClient {
    @Override
    public Pair<String, HashMap<String, String>> post(String url, Map<String, String> headers, byte[] data) throws IOException {
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connect and read timeouts are 10 seconds each, so a stalled server ends in a timeout
            // IOException rather than blocking.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");

            // Headers have to be set before connect; a null or empty map sends none.
            if (headers != null && headers.size() != 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();
            // A null body sends the request without writing any payload.
            if (data != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                dos.flush();
                dos.close();
            }

            int responseCode = conn.getResponseCode();
            // Any status other than 200, 204 included, disconnects and becomes an IOException.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("http code is not 200, should close sdk because http code is " + responseCode);
            }
            //return a string
            InputStream in = conn.getInputStream();
            byte[] bytes;
            // A read failure disconnects and rethrows; the finally block closes the stream on both
            // paths.
            try {
                bytes = readBytes(in);
            } catch (IOException e) {
                conn.disconnect();
                throw e;
            } finally {
                in.close();
            }

            Pair<String, HashMap<String, String>> result = null;
            //把header放进去
            result = Pair.of(new String(bytes, "UTF-8"), new HashMap<String, String>());

            HashMap<String, String> headermap = result.second;
            // Only the first value of each header is kept. The status line appears under a null
            // key, which HashMap accepts.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getValue().size() > 0) {
                    headermap.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            return result;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            if (HttpDNSManager.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        copyStream(inputStream, byteBuffer);
        byte[] result = byteBuffer.toByteArray();
        byteBuffer.close();
        return result;
    }

    private long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];
        return copyStreamWithBuffer(input, output, buffer);
    }

    /**
     * Returns the total number of bytes copied; read gives -1 only at end of stream, so short
     * reads just loop again.
     */
    private long copyStreamWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n = 0;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }
}
