package com.jalnelix.android.lib.ut.core.upload;

import com.jalnelix.android.lib.ut.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Opens the POST connection that HttpUrlConnectionReporter writes its batch to, and reads the
 * server's JSON answer.
 */
final class ConnectionHelper {

    /**
     * Returns null when the connection cannot be opened.
     */
    static HttpURLConnection openConnection(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            return connection;
        } catch (Exception e) {
            DebugLog.e("open connection error -> " + e.getMessage());
            return null;
        }
    }

    static boolean isRequestSuccessful(HttpURLConnection connection) {
        try {
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when the body cannot be read or is not a JSON object.
     */
    static JSONObject readResultJson(InputStream inputStream) {
        try (InputStream in = inputStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
