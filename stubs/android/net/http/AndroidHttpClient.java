/*
 * Stand-in for android.net.http.AndroidHttpClient, part of Android's legacy Apache HTTP library that
 * Robolectric's android-all does not hold: newInstance hands on to Apache HttpClient 4's
 * DefaultHttpClient with the given User-Agent.
 */
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    public static HttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
