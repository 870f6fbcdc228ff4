/*
 * Hands out core HttpClient instances backed by one OkHttpClient, either a default one or one
 * passed in.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;

import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory implements HttpClientFactory {
    private OkHttpClient client;

    public OkHttpClientFactory() {
        this(new OkHttpClient());
    }

    public OkHttpClientFactory(Map<String, Object> map) {
        this(new OkHttpClient());
    }

    public OkHttpClientFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpClient getHttpClient() {
        // Each call returns a new wrapper, but all of them share this OkHttpClient and its
        // connection pool.
        return new OkHttpRequestClient(client);
    }
}
