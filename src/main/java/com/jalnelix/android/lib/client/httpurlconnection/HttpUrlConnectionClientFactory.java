/*
 * Builds HttpUrlConnectionClient instances backed by the platform's own URL.openConnection, and
 * rethrows failures unchanged. Subclasses change how connections are opened, how errors are
 * translated and the reported name by overriding httpUrlConnectionFactory, which getHttpClient
 * calls again for each new client.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUrlConnectionClientFactory implements HttpClientFactory {

    /**
     * Hooks the client calls: createHttpURLConnection once per request, rewriteException on the
     * failure path to throw a translated exception or the original, and identity for the client
     * name and the x-client-identity header.
     */
    public static interface HttpURLConnectionFactory {

        HttpURLConnection createHttpURLConnection(URL url) throws IOException;

        void rewriteException(Exception e) throws Exception;

        String identity();
    }

    public HttpUrlConnectionClientFactory() {
        this(null);
    }

    /**
     * The map is accepted but not read.
     */
    public HttpUrlConnectionClientFactory(Map<String, Object> properties) {

    }

    @Override
    public HttpClient getHttpClient() {
        return new HttpUrlConnectionClient(httpUrlConnectionFactory());
    }

    protected HttpURLConnectionFactory httpUrlConnectionFactory() {
        return new HttpURLConnectionFactory() {

            private static final String IDENTITY = "httpurlconnection";

            @Override
            public HttpURLConnection createHttpURLConnection(URL url) throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            @Override
            public void rewriteException(Exception e) throws Exception {
                throw e;
            }

            @Override
            public String identity() {
                return IDENTITY;
            }
        };
    }

}
