/*
 * Lets a pending request be cancelled through a weak reference to its connection, so the
 * cancellation bookkeeping alone does not keep the connection reachable.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

final class WeakHttpUrlConnection extends WeakReference<HttpURLConnection> implements Cancellable {
    WeakHttpUrlConnection(HttpURLConnection httpURLConnection) {
        super(httpURLConnection);
    }

    @Override
    public boolean cancel() {
        // Once the connection has been collected, nothing is done. Otherwise it is disconnected
        // and its input stream closed, and exceptions from either step are only printed.
        HttpURLConnection connection = get();
        if (connection == null) {
            return false;
        }
        try {
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                connection.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
