/*
 * Runs one diagnostic network call and returns a timestamped event log of it, either for a
 * ThorBuilder request or for a plain URL, synchronously or asynchronously. Each entry point first
 * checks isSupported against the bundled OkHttp version. It then builds a fresh client wired to a
 * new ThorDiagnosticsEventListener, so the log holds only that call's events. The synchronous
 * methods append the final outcome to the listener and return its list. The asynchronous ones hand
 * the listener to a ThorDiagnosticsCallback, which appends the outcome and delivers the list
 * through onDiagnostics. Overloads without isCustomDns pass true.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adapter.DnsCache;
import com.jalnelix.android.lib.adapter.DnsResolver;
import com.jalnelix.android.lib.adapter.HttpDnsSource;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.callback.ResponseCallback;
import com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.internal.Version;

public class ThorDiagnostics {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ThorDiagnostics sInstance;

    public static ThorDiagnostics getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        if (sInstance == null) {
            // Only callers that find no instance enter the lock; the inner re-check stops a thread
            // that waited on the lock from creating a second instance.
            synchronized (ThorDiagnostics.class) {
                if (sInstance == null) {
                    sInstance = new ThorDiagnostics();
                }
            }
        }
        return sInstance;
    }

    private ThorDiagnostics() {

    }

    /**
     * Builds a new OkHttp client for every diagnostic run, so the given listener sees only this
     * run's events and no shared client state. With isCustomDns the client resolves hosts through
     * DnsResolver instead of OkHttp's default resolver. OkHttpClientFactory wraps the result into
     * the library's HttpClient, which the ThorBuilder and URL paths execute on.
     */
    private HttpClient diagnosticsThorHttpClient(EventListener eventListener, boolean isCustomDns) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        if (isCustomDns) {
            //自定义cache
            new DnsCache(new HttpDnsSource()); // 构造cache时传入httpdns
            httpClientBuilder.dns(new DnsResolver());
        }
        httpClientBuilder.eventListener(eventListener);
        OkHttpClientFactory okHttpClientFactory = new OkHttpClientFactory(httpClientBuilder.build());
        return okHttpClientFactory.getHttpClient();
    }

    /**
     * 当前okhttp版本是否支持诊断
     */
    public boolean isSupported() {
        try {
            // Version.userAgent reports OkHttp's user agent, for example "okhttp/3.12.1".
            // Splitting on "/" gives ["okhttp", "3.12.1"], then splitting on dots gives ["3",
            // "12", "1"], so major 3 and minor 12 are compared.
            String userAgent = Version.userAgent();
            if (userAgent == null || userAgent.length() == 0) {
                return false;
            }
            String[] userAgentSplit = userAgent.split("/");
            // Any other shape, such as a string with no "/" or with more than one, falls through
            // and returns false.
            if (userAgentSplit != null && userAgentSplit.length == 2) {
                String versionString = userAgentSplit[1];
                if (versionString == null || versionString.length() == 0) {
                    return false;
                }
                String[] versionStringSplit = versionString.split("\\.");
                if (versionStringSplit != null && versionStringSplit.length != 0) {
                    int big = Integer.parseInt(versionStringSplit[0]);
                    // A version with no minor part, such as "4", throws
                    // ArrayIndexOutOfBoundsException here, and a non-numeric part throws
                    // NumberFormatException; both are caught below and yield false.
                    int small = Integer.parseInt(versionStringSplit[1]);
                    // The minor part only matters for major 3, so "3.10" and "4.2" pass while
                    // "3.8" fails.
                    return big > 3 || (big == 3 && small >= 9) ? true : false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 诊断协议
     *
     * @param thorBuilder 使用ThorBuilder执行
     * @return 最终诊断结果
     */
    public List<String> diagnostics(ThorBuilder thorBuilder, boolean isCustomDns) {
        // When unsupported, the result is a one-line list instead of an event log, and no request
        // is made.
        if (!isSupported()) {
            List<String> list = new ArrayList<>();
            list.add("current okhttp version is not support");
            return list;
        }
        ThorDiagnosticsEventListener thorDiagnosticsEventListener = new ThorDiagnosticsEventListener();
        HttpClient httpClient = diagnosticsThorHttpClient(thorDiagnosticsEventListener, isCustomDns);
        try {
            // The listener records OkHttp events while execute runs; the outcome line is appended
            // after them.
            ThorResult thorResult = thorBuilder.execute(httpClient);
            thorDiagnosticsEventListener.callThorSuccess(thorResult);
        } catch (ThorException thorException) {
            thorDiagnosticsEventListener.callThorFailure(thorException);
        }
        // Returns the listener's own list, not a copy.
        return thorDiagnosticsEventListener.getDiagnosticsListResult();
    }

    /**
     * 异步诊断协议
     *
     * @param thorBuilder 使用ThorBuilder执行
     */
    public void diagnosticsAsync(ThorBuilder thorBuilder, boolean isCustomDns, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
        ThorDiagnosticsEventListener thorDiagnosticsEventListener = new ThorDiagnosticsEventListener();
        thorDiagnosticsCallback.setThorDiagnosticsEventListener(thorDiagnosticsEventListener);
        // Unsupported is reported through onFailure after the listener is set, so the callback
        // records it and onDiagnostics is called.
        if (!isSupported()) {
            thorDiagnosticsCallback.onFailure(new ThorException(ThorCode.NOT_SUPPORT_ERROR));
            return;
        }
        HttpClient httpClient = diagnosticsThorHttpClient(thorDiagnosticsEventListener, isCustomDns);
        // ThorBuilder receives the callback itself, so its ThorCallback methods append the outcome
        // to the listener and then call onDiagnostics.
        thorBuilder.executeAsync(httpClient, thorDiagnosticsCallback);
    }

    /**
     * 诊断协议
     *
     * @param thorBuilder 使用ThorBuilder执行
     * @return 最终诊断结果
     */
    public List<String> diagnostics(ThorBuilder thorBuilder) {
        return diagnostics(thorBuilder, true);
    }

    /**
     * 异步诊断协议
     *
     * @param thorBuilder 使用ThorBuilder执行
     */
    public void diagnosticsAsync(ThorBuilder thorBuilder, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
        diagnosticsAsync(thorBuilder, true, thorDiagnosticsCallback);
    }

    /**
     * 诊断协议
     *
     * @return 最终诊断结果
     */
    public List<String> diagnostics(String url, boolean isCustomDns) {
        if (!isSupported()) {
            List<String> list = new ArrayList<>();
            list.add("current okhttp version is not support");
            return list;
        }
        ThorDiagnosticsEventListener thorDiagnosticsEventListener = new ThorDiagnosticsEventListener();
        HttpClient httpClient = diagnosticsThorHttpClient(thorDiagnosticsEventListener, isCustomDns);
        try {
            // Any exception from building or executing the request is recorded through callFailure
            // rather than thrown to the caller.
            Response response = httpClient.execute(new Request(url));
            // The response is closed before it is logged; callSuccess only uses its string form.
            response.close();
            thorDiagnosticsEventListener.callSuccess(response);
        } catch (Exception e) {
            thorDiagnosticsEventListener.callFailure(e);
        }
        return thorDiagnosticsEventListener.getDiagnosticsListResult();
    }

    /**
     * 诊断协议
     *
     * @return 最终诊断结果
     */
    public List<String> diagnostics(String url) {
        return diagnostics(url, true);
    }


    /**
     * 异步诊断协议
     */
    public void diagnosticsAsync(final String url, boolean isCustomDns, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
        ThorDiagnosticsEventListener thorDiagnosticsEventListener = new ThorDiagnosticsEventListener();
        // Attached before the support check, as in the ThorBuilder variant, so the unsupported
        // failure still reaches onDiagnostics.
        thorDiagnosticsCallback.setThorDiagnosticsEventListener(thorDiagnosticsEventListener);
        if (!isSupported()) {
            thorDiagnosticsCallback.onFailure(new ThorException(ThorCode.NOT_SUPPORT_ERROR));
            return;
        }
        HttpClient httpClient = diagnosticsThorHttpClient(thorDiagnosticsEventListener, isCustomDns);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(final Response response) {
                response.close();
                // Both outcomes are re-posted through ThreadUtils.postOnUiThread instead of
                // calling the diagnostics callback on the thread that delivered the response; the
                // response passed on is already closed.
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thorDiagnosticsCallback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFail(final Throwable error) {
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        thorDiagnosticsCallback.onFail(error);
                    }
                });
            }
        };
        // Here the diagnostics callback is wrapped, so only its ResponseCallback methods,
        // onSuccess(Response) and onFail, are reached.
        httpClient.executeAsync(new Request(url), responseCallback);
    }

    /**
     * 异步诊断协议
     */
    public void diagnosticsAsync(final String url, final ThorDiagnosticsCallback thorDiagnosticsCallback) {
        diagnosticsAsync(url, true, thorDiagnosticsCallback);
    }
}
