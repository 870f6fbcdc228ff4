/*
 * Uploads one batch of log entries in a single POST. Each entry's log string is parsed as a JSON
 * object and collected into an array. The array is sent as plain UTF-8 in the Daily and Pre
 * environments, and gzip-compressed then AES-encrypted otherwise. The callback is called inside
 * send on the same thread and reports success only for HTTP 200 with a body whose status field is
 * 0. Results are also recorded as event 3103 through WDUT.trackEvent.
 */
package com.jalnelix.android.lib.ut.core.upload;

import android.net.TrafficStats;
import android.os.Process;
import android.text.TextUtils;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.core.AesCipher;
import com.jalnelix.android.lib.ut.core.GzipCompressor;
import com.jalnelix.android.lib.ut.util.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传日志
 */
public class HttpClientReporter extends BaseReporter<List<LogEntry>> {

    // 依次尝试 cronet、okhttp、HttpURLConnection
    private static HttpClient httpClient;

    static {
        // Clients are tried in order, cronet first, then OkHttp, then HttpURLConnection, falling
        // through on any Throwable; if the last one also throws, class initialization fails.
        try {
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null).getHttpClient();
        } catch (Throwable e) {
            try {
                httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null).getHttpClient();
            } catch (Throwable t) {
                httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory", null).getHttpClient();
            }
        }
    }

    // 请求批量上传日志
    @Override
    public void send(List<LogEntry> entries, Callback<List<LogEntry>> callback) {
        // Null or empty input returns without calling the callback, so the caller gets no result
        // for it.
        if(entries == null || entries.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (LogEntry entry : entries) {
                // Entries with empty or unparsable log text are left out of the payload but stay
                // in the list passed to the callbacks.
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

            // 压缩并加密
            byte[] bytes;
            if (WDUT.getEnv() == WDUT.Env.Daily || WDUT.getEnv() == WDUT.Env.Pre) {
                bytes = json.getBytes("UTF-8");
            } else {
                // Compression runs before encryption, since AES output does not shrink under gzip.
                bytes = GzipCompressor.compressString(json);
                bytes = AesCipher.encrypt(bytes);
            }

            //netlib 流量统计
            long startTime = System.currentTimeMillis();
            // The received-bytes figure is the change in this app's UID counter, so it includes
            // any other traffic the app receives while the request runs.
            long beforeRx = TrafficStats.getUidRxBytes(Process.myUid());
            // 构造请求体
            RequestBody requestBody = httpClient.createRequestBody("application/octet-stream", bytes);
            Request request = new Request();
            request.setUrl(ReportUrl.getUploadUrl());
            request.setMethod("POST");
            request.setBody(requestBody);
            // 发起请求
            Response response = httpClient.execute(request);
            // 请求返回成功
            if (response.getStatusCode() == 200) {
                ResponseBody responseBody = response.getBody();
                String message = "";
                try {
                    JSONObject resultObject = new JSONObject(responseBody.string());
                    int status = resultObject.getInt("status");
                    message = resultObject.getString("message");
                    // Only status 0 counts as success. Any other status, a missing field or a
                    // parse error falls through to onFailure, with the server's message when one
                    // was read.
                    if (status == 0) {
                        if (callback != null) {
                            callback.onSuccess(entries);
                        }
                        //收集netlib流量
                        reportTransfer(startTime, requestBody.contentLength(), entries.size(), beforeRx, response.getStatusCode() == 200);
                        return;
                    }
                } catch (Exception e) {
                    DebugLog.e("Response parse error -> " + e.getMessage());
                } finally {
                    // The body is closed on every path through this block, including after
                    // onSuccess.
                    if (responseBody != null) {
                        try {
                            responseBody.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                if (callback != null) {
                    callback.onFailure(entries, new RuntimeException(TextUtils.isEmpty(message) ? "Data parse failed!" : message));
                }
            } else {
                // On a non-200 reply the body is not read; the response is closed before failure
                // is reported.
                response.close();
                if (callback != null) {
                    callback.onFailure(entries, new RuntimeException("Data request failed!"));
                }
            }
            //收集netlib流量
            reportTransfer(startTime, requestBody.contentLength(), entries.size(), beforeRx, response.getStatusCode() == 200);
        } catch (Throwable throwable) {
            // Any throw, from building the payload to the request itself, records event 3103 as a
            // failure with the URL and message, then passes the exception to the callback.
            Map<String, Object> arg = new HashMap<>();
            arg.put("api", ReportUrl.getUploadUrl());
            arg.put("x-origin", "WindTrack");
            arg.put("cause", String.valueOf(throwable.getMessage()));
            WDUT.trackEvent(new UTEventInfo.Builder().setEventId(3103).setArg3("failure").setArgs(arg).build());
            if (callback != null) {
                callback.onFailure(entries, throwable);
            }
        }
    }

    /**
     * The elapsed time goes into arg1 and the received bytes into arg2, both as strings; request
     * size and entry count go into args.
     */
    private void reportTransfer(long startTime, long contentLength, int size, long beforeRx, boolean status) {
        Map<String, Object> args = new HashMap<>();
        args.put("api", ReportUrl.getUploadUrl());
        args.put("x-origin", "WindTrack");
        args.put("request-size", contentLength);
        args.put("request-count", size);
        WDUT.trackEvent(new UTEventInfo.Builder()
                .setEventId(3103)
                .setArg1(String.valueOf((System.currentTimeMillis() - startTime)))
                .setArg2(String.valueOf(TrafficStats.getUidRxBytes(Process.myUid()) - beforeRx))
                .setArg3(status ? "success" : "failure")
                .setArgs(args)
                .build());
    }

}
