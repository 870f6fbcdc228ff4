/*
 * Carries a core Request through OkHttp and builds a core Response from the result. execute
 * rewrites the URL, lets interceptors edit the request headers, attaches the body and timeouts,
 * and runs the call synchronously. It then copies back the status, headers, TLS details and body
 * stream, and lets response header interceptors adjust the headers. A WeakCallCanceller registered
 * for each request links cancellation to the live Call, and checkCancel is consulted at four
 * points. clearConnection evicts the shared connection pool.
 */
package com.jalnelix.android.lib.client.okhttp;

import android.os.Looper;
import android.os.SystemClock;

import com.jalnelix.android.lib.client.core.HeaderMaps;
import com.jalnelix.android.lib.client.core.HeadersListener;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.client.core.UrlResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

final class OkHttpRequestClient extends HttpClient {
    private OkHttpClient okHttpClient;

    public OkHttpRequestClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * Throws on a blocked URL or a cancel detected by checkCancel, and passes on any IOException
     * from the body length or the call.
     */
    @Override
    public Response execute(Request mRequest) throws Exception {
        Response response = new Response();
        response.putHeader("x-client-identity", "okhttp");
        response.setRequest(mRequest);
        if (mRequest != null && mRequest.getClientIdentity() == null) {
            mRequest.setClientIdentity("okhttp");
        }
        String requestUrl = mRequest.getUrl().toString();
        final String path = URI.create(requestUrl).getPath();
        // Path-level rewriters run first and global ones after, each getting the URL produced by
        // the one before; a rewriter that throws leaves the URL as it was, and one that returns
        // null blocks the request with an IllegalStateException.
        if (interceptorManager != null && interceptorManager.hasUrlRewriters(path)) {
            //path级别
            List<UrlResolver> urlRewriters = interceptorManager.getAllUrlRewriters(path);
            if (urlRewriters != null && urlRewriters.size() > 0) {
                for (UrlResolver rewriter : urlRewriters) {
                    if (rewriter != null) {
                        String rewriteUrl = null;
                        try {
                            rewriteUrl = rewriter.resolve(requestUrl);
                        } catch (Throwable t) {
                            rewriteUrl = requestUrl;
                        }

                        if (rewriteUrl == null) {
                            throw new IllegalStateException("URL blocked by path rewriter: " + requestUrl);
                        } else {
                            requestUrl = rewriteUrl;
                        }
                    }
                }
            }
        }

        // Global rewriters see the output of the path-level ones, so a global rule applies to the
        // already rewritten URL.
        if(interceptorManager != null && interceptorManager.hasGlobalUrlRewriters()) {
            //全局
            List<UrlResolver> urlRewriters = interceptorManager.getAllGlobalUrlRewriters();
            if (urlRewriters != null && urlRewriters.size() > 0) {
                for (UrlResolver rewriter : urlRewriters) {
                    if (rewriter != null) {
                        String rewriteUrl = null;
                        try {
                            rewriteUrl = rewriter.resolve(requestUrl);
                        } catch (Throwable t) {
                            rewriteUrl = requestUrl;
                        }

                        if (rewriteUrl == null) {
                            throw new IllegalStateException("URL blocked by global rewriter: " + requestUrl);
                        } else {
                            requestUrl = rewriteUrl;
                        }
                    }
                }
            }
        }

        mRequest.setUrl(requestUrl);
        okhttp3.Request.Builder okRequestBuilder = new okhttp3.Request.Builder();
        okRequestBuilder.url(requestUrl);

        Map<String, String> headers = mRequest.getHeaders();
        // Header interceptors get the same map that is copied into the builder below, so any
        // change they make is what gets sent; path-level ones run before global ones, and anything
        // they throw is dropped.
        if(interceptorManager != null && interceptorManager.hasRequestHeaderInterceptors(path)) {
            //path级别
            final List<HeadersListener> interceptors = interceptorManager.getAllRequestHeaderInterceptors(path);
            if(interceptors != null && interceptors.size() > 0) {
                for (HeadersListener interceptor : interceptors) {
                    if(interceptor != null) {
                        try {
                            interceptor.onHeadersReceived(requestUrl, headers);
                        } catch (Throwable t) {
                            //Nothing
                        }
                    }
                }
            }
        }
        if(interceptorManager != null && interceptorManager.hasGlobalRequestHeaderInterceptors()) {
            //全局
            final List<HeadersListener> globalInterceptors = interceptorManager.getAllGlobalRequestHeaderInterceptors();
            if(globalInterceptors != null && globalInterceptors.size() > 0) {
                for (HeadersListener globalInterceptor : globalInterceptors) {
                    if(globalInterceptor != null) {
                        try {
                            globalInterceptor.onHeadersReceived(requestUrl, headers);
                        } catch (Throwable t) {
                            //Nothing
                        }
                    }
                }
            }
        }

        //Set request headers
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            okRequestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        // First of four cancellation checks; it stops the request before a body is attached or a
        // call is created.
        checkCancel(mRequest);
        CoreRequestBodyAdapter adapter = null;
        // A request without a body passes a null adapter to method(), which OkHttp accepts only
        // for methods that carry no body, such as GET.
        if (mRequest.getBody() != null) {
            adapter = CoreRequestBodyAdapter.wrapRequestBody(mRequest.getBody());
            okRequestBuilder.addHeader("content-type", mRequest.getBody().contentType());
            try {
                long len = mRequest.getBody().contentLength();
                // A length of zero or less adds no content-length header.
                if (len > 0) {
                    //内容长度
                    okRequestBuilder.addHeader("content-length", String.valueOf(len));
                }
            } catch (IOException e) {
                throw e;
            }
        }
        okRequestBuilder.method(mRequest.getMethod(), adapter);

        // A missing tag gets a random UUID, and that tag both labels the OkHttp request and is the
        // key passed to save.
        if (mRequest.getTag() == null) {
            mRequest.setTag(UUID.randomUUID().toString());
        }
        okRequestBuilder.tag(mRequest.getTag());
        save(mRequest.getTag(), mRequest);

        OkHttpClient okClient = this.okHttpClient;
        // If either timeout differs from TIMEOUT, a derived client is built; newBuilder shares the
        // original's connection pool, and the write timeout reuses the read timeout value.
        if (mRequest.getConnectTimeout() != TIMEOUT
                || mRequest.getReadTimeout() != TIMEOUT) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            builder.connectTimeout(mRequest.getConnectTimeout(), TimeUnit.MILLISECONDS);
            builder.readTimeout(mRequest.getReadTimeout(), TimeUnit.MILLISECONDS);
            builder.writeTimeout(mRequest.getReadTimeout(), TimeUnit.MILLISECONDS);
            okClient = builder.build();
        }

        // add "x-sent-millis" to record startTime
        String sentMillis = String.valueOf(SystemClock.uptimeMillis());
        mRequest.putHeader("x-sent-millis", sentMillis);
        response.putHeader("x-sent-millis", sentMillis);

        Call okCall = okClient.newCall(okRequestBuilder.build());
        // The canceller holds the Call weakly, so registering it does not keep a finished call
        // alive.
        setCancellableDelegateForRequest(mRequest, new WeakCallCanceller(okCall));

        checkCancel(mRequest);
        okhttp3.Response okResponse = null;
        // Timeouts and unknown hosts evict the connection pool before the exception is rethrown,
        // while other IOExceptions pass through unchanged; the finally block stamps the receive
        // time even when the call fails.
        try {
            okResponse = okCall.execute();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            clearConnection();
            throw e;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            clearConnection();
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // add "x-received-millis" to record finishTime
            String receivedMillis = String.valueOf(SystemClock.uptimeMillis());
            mRequest.putHeader("x-received-millis", String.valueOf(receivedMillis));
            response.putHeader("x-received-millis", String.valueOf(receivedMillis));
        }
        try {
            // A cancel that lands during the call closes the response, releasing its connection
            // before the exception goes up.
            checkCancel(mRequest);
        } catch (Exception e) {
            okResponse.close();
            throw e;
        }
        response.setStatusCode(okResponse.code());
        response.setStatusMessage(okResponse.message());
        // put replaces, so a header name repeated in the response, such as several Set-Cookie
        // lines, keeps only its last value.
        Map<String, String> resHeaders = HeaderMaps.newLowerCaseHeaderMap();
        final Headers okResHeaders = okResponse.headers();
        for (int i = 0; i < okResHeaders.size(); ++i) {
            resHeaders.put(okResHeaders.name(i), okResHeaders.value(i));
        }
        // Set tls info
        Handshake handshake = okResponse.handshake();
        if (handshake != null) {
            if (handshake.tlsVersion() != null) {
                resHeaders.put("x-tls-version", String.valueOf(handshake.tlsVersion()));
            }
            if (handshake.cipherSuite() != null) {
                resHeaders.put("x-tls-cipher-suite", String.valueOf(handshake.cipherSuite()));
            }
        }
        resHeaders.put("x-http-version", String.valueOf(okResponse.protocol()));
        resHeaders.put("x-sent-millis", String.valueOf(okResponse.sentRequestAtMillis()));
        resHeaders.put("x-received-millis", String.valueOf(okResponse.receivedResponseAtMillis()));

        // Response interceptors run on the assembled map before it is attached, path-level first
        // and then global; their exceptions are swallowed, so one failing interceptor does not
        // stop the rest.
        if(interceptorManager != null && interceptorManager.hasResponseHeaderInterceptors(path)) {
            //path级别
            final List<ResponseHeaderInterceptor> interceptors = interceptorManager.getAllResponseHeaderInterceptors(path);
            if(interceptors != null && interceptors.size() > 0) {
                for (ResponseHeaderInterceptor interceptor : interceptors) {
                    if(interceptor != null) {
                        try {
                            interceptor.intercept(requestUrl, resHeaders);
                        } catch (Throwable t) {
                            //Nothing
                        }
                    }
                }
            }
        }

        if(interceptorManager != null && interceptorManager.hasGlobalResponseHeaderInterceptors()) {
            //全局
            final List<ResponseHeaderInterceptor> globalInterceptors = interceptorManager.getAllGlobalResponseHeaderInterceptors();
            if(globalInterceptors != null && globalInterceptors.size() > 0) {
                for (ResponseHeaderInterceptor globalInterceptor : globalInterceptors) {
                    if(globalInterceptor != null) {
                        try {
                            globalInterceptor.intercept(requestUrl, resHeaders);
                        } catch (Throwable t) {
                            //Nothing
                        }
                    }
                }
            }
        }

        response.setHeaders(resHeaders);
        // The body stream is handed over open and is not read here, so consuming and closing it
        // falls to whoever reads the Response.
        ResponseBody responseBody = okResponse.body();
        if (responseBody != null) {
            InputStream inputStream = responseBody.byteStream();
            response.setBody(com.jalnelix.android.lib.client.core.ResponseBody.create(responseBody.contentLength(), inputStream));
        }
        // networkResponse is null when OkHttp answered from its cache; otherwise the headers
        // actually sent, including any that OkHttp added itself, are copied back onto the core
        // request.
        okhttp3.Response networkResponse = okResponse.networkResponse();
        if (networkResponse != null) {
            okhttp3.Request networkRequest = null;
            if ((networkRequest = networkResponse.request()) != null) {
                Headers networkRequestHeaders = null;
                if ((networkRequestHeaders = networkRequest.headers()) != null
                        && networkRequestHeaders.size() > 0) {
                    for (int i = 0; i < networkRequestHeaders.size(); ++i) {
                        mRequest.putHeader(networkRequestHeaders.name(i), networkRequestHeaders.value(i));
                    }
                }
            }
        }
        try {
            // Last cancellation check, made after the body stream is attached; on cancel the
            // OkHttp response is closed.
            checkCancel(mRequest);
        } catch (Exception e) {
            okResponse.close();
            throw e;
        }
        return response;
    }

    @Override
    public com.jalnelix.android.lib.client.core.RequestBodyFactory requestBodyProvider() {
        // Each call returns a fresh factory that builds OkHttp-backed form and multipart bodies.
        return new RequestBodyFactory();
    }

    @Override
    public void clearConnection() {
        super.clearConnection();
        OkHttpClient client = okHttpClient;
        if (client != null) {
            // evictAll closes the pool's idle connections; on the main thread it is passed to the
            // inherited execute(Runnable) rather than run inline, elsewhere it runs directly, and
            // in both cases failures are only printed.
            final ConnectionPool pool = client.connectionPool();
            if (pool != null) {
                if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pool.evictAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        pool.evictAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return "okhttp";
    }
}
