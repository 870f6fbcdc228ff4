/*
 * Does the same upload as HttpClientReporter, but over a raw HttpURLConnection from
 * ConnectionHelper. The entries' log strings become a JSON array, written plain in Daily and Pre
 * and gzip-then-AES otherwise. The callback gets success only for a successful request whose
 * result JSON has status 0. No transfer events are recorded, and once the connection is opened it
 * is disconnected on every path.
 */
package com.jalnelix.android.lib.ut.core.upload;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.AesCipher;
import com.jalnelix.android.lib.ut.core.GzipCompressor;
import com.jalnelix.android.lib.ut.util.DebugLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports ut log data to server over HttpURLConnection.<br/>
 */
public final class HttpUrlConnectionReporter extends BaseReporter<List<LogEntry>> {

    // 请求批量上传日志
    @Override
    public void send(List<LogEntry> entries, Callback<List<LogEntry>> callback) {
        // Null or empty input returns without calling the callback.
        if (entries == null || entries.isEmpty()) {
            return;
        }

        HttpURLConnection urlConnection = null;

        try {
            JSONArray array = new JSONArray();
            for (LogEntry entry : entries) {
                if (TextUtils.isEmpty(entry.log)) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(entry.log);
                    array.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final String json = array.toString();
            if (TextUtils.isEmpty(json)) {
                if (callback != null) {
                    callback.onFailure(entries, new RuntimeException("JSON parse failed!"));
                }
                return;
            }

            // A null connection is reported as a failure before any body is written.
            urlConnection = ConnectionHelper.openConnection(ReportUrl.getUploadUrl());
            if (urlConnection == null) {
                if (callback != null) {
                    callback.onFailure(entries, new RuntimeException("HttpURLConnection connection failed!"));
                }
                return;
            }

            OutputStream os = null;
            try {
                os = new BufferedOutputStream(urlConnection.getOutputStream());
                byte[] bytes;
                if (WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre) {
                    bytes = json.getBytes("UTF-8");
                } else {
                    bytes = GzipCompressor.compressString(json);
                    bytes = AesCipher.encrypt(bytes);
                }
                os.write(bytes);
                // Closing here flushes the buffered body before the response is read; the close in
                // finally also covers an exception thrown before this line.
                os.close();

                if (!ConnectionHelper.isRequestSuccessful(urlConnection)) {
                    if (callback != null) {
                        callback.onFailure(entries, new RuntimeException("Data request failed!"));
                    }
                    return;
                }

                // A null result object is reported as a separate failure.
                JSONObject resultObject = ConnectionHelper.readResultJson(urlConnection.getInputStream());
                if (resultObject == null) {
                    if (callback != null) {
                        callback.onFailure(entries, new RuntimeException("getResultJSONObject is null!"));
                    }
                    return;
                }

                try {
                    // A missing or non-numeric status field is logged and treated like a nonzero
                    // status.
                    int status = resultObject.getInt("status");
                    if (status == 0) {
                        if (callback != null) {
                            callback.onSuccess(entries);
                        }
                        return;
                    }
                } catch (Exception e) {
                    DebugLog.e("Response parse error -> " + e.getMessage());
                }

                if (callback != null) {
                    callback.onFailure(entries, new RuntimeException("Data parse failed!"));
                }
            } catch (Exception e) {
                DebugLog.e("Report error -> " + e.getMessage());
                if (callback != null) {
                    callback.onFailure(entries, e);
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } finally {
            // Disconnect runs after any return inside, including the early failure returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
