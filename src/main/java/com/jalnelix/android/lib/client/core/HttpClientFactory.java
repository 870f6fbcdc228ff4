/*
 * Loads an HttpClientFactory by class name through reflection and hands out the HttpClient it
 * builds. The three string constants name factory classes a caller can pass to
 * PROVIDER.getHttpClientFactory.
 */
package com.jalnelix.android.lib.client.core;

import java.util.Map;

public interface HttpClientFactory {

    interface Provider {
        HttpClientFactory getHttpClientFactory(String name, Map<String, Object> maps);
    }

    Provider PROVIDER = new Provider() {

        @Override
        public HttpClientFactory getHttpClientFactory(String name, Map<String, Object> maps) {
            // Tries a constructor taking a Map first, passing maps, then the no-argument one. A
            // missing class, or one that is not an HttpClientFactory, fails both ways; the first
            // exception is printed before IllegalStateException is thrown.
            try {
                return Class.forName(name)
                        .asSubclass(HttpClientFactory.class)
                        .getDeclaredConstructor(Map.class).newInstance(maps);
            } catch (Exception e) {
                try {
                    return Class.forName(name)
                            .asSubclass(HttpClientFactory.class)
                            .newInstance();
                } catch (Exception e1) {
                    e.printStackTrace();
                    throw new IllegalStateException("can't find any HttpClientFactory");
                }
            }
        }
    };

    HttpClient getHttpClient();

    String HTTPURLCONNECTION = "com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory";
    String OKHTTP = "com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory";
    String CRONET = "com.jalnelix.android.lib.client.cronet.CronetClientFactory";
}
