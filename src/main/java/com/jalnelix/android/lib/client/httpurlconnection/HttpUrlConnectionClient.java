/*
 * Runs one HTTP exchange over a java.net.HttpURLConnection obtained from a pluggable connection
 * factory, and fills a Response with the status, headers and a streaming body. execute moves
 * through fixed stages: URL rewriting by path-specific rewriters and then global ones, connection
 * setup and registration for cancellation, request header interception, writing headers and body,
 * reading the status, response header interception, and finally choosing the body stream.
 * checkCancel runs between stages so that a cancelled request stops at the next checkpoint. Timing
 * headers use SystemClock.uptimeMillis, and every exception raised inside the main try is passed
 * to the factory's rewriteException for translation.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import android.os.SystemClock;

import com.jalnelix.android.lib.client.core.HeaderMaps;
import com.jalnelix.android.lib.client.core.HeadersListener;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.RequestBodyFactory;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.client.core.UrlResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Package-private; instances come from HttpUrlConnectionClientFactory.getHttpClient.
 */
final class HttpUrlConnectionClient extends HttpClient {

    /**
     * Decides how connections are opened, how failures are translated and what name the client
     * reports. The constructor accepts null, but execute then throws IllegalStateException once
     * URL rewriting has finished.
     */
    private HttpUrlConnectionClientFactory.HttpURLConnectionFactory httpURLConnectionFactory;

    HttpUrlConnectionClient(HttpUrlConnectionClientFactory.HttpURLConnectionFactory httpURLConnectionFactory) {
        this.httpURLConnectionFactory = httpURLConnectionFactory;
    }

    @Override
    public String getName() {
        return httpURLConnectionFactory != null ? httpURLConnectionFactory.identity() : null;
    }

    @Override
    public Response execute(Request request) throws Exception {

        Response response = new Response();

        // The identity header is stamped before any other step, and an identity already set on the
        // request is kept.
        String identity = null;
        if (httpURLConnectionFactory != null) {
            identity = httpURLConnectionFactory.identity();
            response.putHeader("x-client-identity", identity);
            if (request != null && request.getClientIdentity() == null) {
                request.setClientIdentity(identity);
            }
        }
        response.setRequest(request);

        // The request must be non-null from here on, because its URL is read without a check.
        String urlString = request.getUrl().toString();

        // The path is taken from the URL before any rewriting and reused for the header
        // interceptor lookups below. Path-specific interceptors therefore match the original path
        // even when a rewriter changes it.
        String pathOfUrl = URI.create(urlString).getPath();
        if (interceptorManager != null && interceptorManager.hasUrlRewriters(pathOfUrl)) {
            List<UrlResolver> rewriters = interceptorManager.getAllUrlRewriters(pathOfUrl);
            if (rewriters != null && rewriters.size() > 0) {
                for (UrlResolver rewriter : rewriters) {
                    if (rewriter != null) {
                        String url = null;
                        // A rewriter that throws leaves the URL unchanged, and the next rewriter
                        // still runs. One that returns null blocks the request with
                        // IllegalStateException. Each rewriter receives the previous one's output:
                        // if A maps /a to /b, then B sees /b.
                        try {
                            url = rewriter.resolve(urlString);
                        } catch (Throwable t) {
                            url = urlString;
                        }
                        if (url == null) {
                            throw new IllegalStateException("URL blocked by path rewriter: " + urlString);
                        } else {
                            urlString = url;
                        }
                    }
                }
            }
        }

        // Global rewriters run after the path-specific ones and receive their result.
        if (interceptorManager != null && interceptorManager.hasGlobalUrlRewriters()) {
            List<UrlResolver> globalRewriters = interceptorManager.getAllGlobalUrlRewriters();
            if (globalRewriters != null && globalRewriters.size() > 0) {
                for (UrlResolver rewriter : globalRewriters) {
                    if (rewriter != null) {
                        String url = null;
                        try {
                            url = rewriter.resolve(urlString);
                        } catch (Throwable t) {
                            url = urlString;
                        }
                        if (url == null) {
                            throw new IllegalStateException("URL blocked by global rewriter: " + urlString);
                        } else {
                            urlString = url;
                        }
                    }
                }
            }
        }

        // The request keeps the final URL, so anything that reads the request later sees the
        // rewritten address.
        request.setUrl(urlString);

        if (httpURLConnectionFactory == null) {
            throw new IllegalStateException("httpURLConnectionFactory == null");
        }


        HttpURLConnection httpURLConnection = httpURLConnectionFactory.createHttpURLConnection(new URL(urlString));

        // A weak reference is registered, so the cancellation registry on its own does not keep
        // the connection reachable.
        setCancellableDelegateForRequest(request, new WeakHttpUrlConnection(httpURLConnection));

        // A random UUID tag is assigned when none is set so that save always has a key. A tag the
        // caller supplied is kept as it is.
        if (request.getTag() == null) {
            request.setTag(UUID.randomUUID().toString());
        }

        save(request.getTag(), request);

        try {
            checkCancel(request);

            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(request.getConnectTimeout());
            httpURLConnection.setReadTimeout(request.getReadTimeout());

            try {
                httpURLConnection.setRequestMethod(request.getMethod());
            } catch (ProtocolException e) {
                throw e;
            }

            // Interceptors receive this same map and may change it in place. The loop below copies
            // whatever the map holds afterwards onto the connection.
            Map<String, String> headers = request.getHeaders();

            if (interceptorManager != null && interceptorManager.hasRequestHeaderInterceptors(pathOfUrl)) {
                List<HeadersListener> interceptors = interceptorManager.getAllRequestHeaderInterceptors(pathOfUrl);
                if (interceptors != null && interceptors.size() > 0) {
                    for (HeadersListener interceptor : interceptors) {
                        if (interceptor != null) {
                            try {
                                // An exception thrown by an interceptor is discarded, and the
                                // remaining interceptors still run.
                                interceptor.onHeadersReceived(urlString, headers);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }

            if (interceptorManager != null && interceptorManager.hasGlobalRequestHeaderInterceptors()) {
                List<HeadersListener> globalInterceptors = interceptorManager.getAllGlobalRequestHeaderInterceptors();
                if (globalInterceptors != null && globalInterceptors.size() > 0) {
                    for (HeadersListener interceptor : globalInterceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.onHeadersReceived(urlString, headers);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }


            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // For HEAD requests through the plain HttpURLConnection factory, Accept-Encoding is
            // set to identity after the copied headers, which overrides any value supplied by the
            // caller, so the server is asked for an uncompressed representation.
            if ("HEAD".equalsIgnoreCase(request.getMethod()) && "httpurlconnection".equalsIgnoreCase(identity)) {
                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            }

            checkCancel(request);

            RequestBody body = request.getBody();
            if (body != null) {
                // setDoOutput must come before getOutputStream, which otherwise throws
                // ProtocolException.
                httpURLConnection.setDoOutput(true);
                String contentType = body.contentType();
                if (contentType != null) {
                    httpURLConnection.setRequestProperty("content-type", contentType);
                }
                try {
                    // A length of zero or less leaves content-length unset. For multipart bodies,
                    // the chunk size is the body length capped at 16384 bytes: a 5000-byte body
                    // gives chunks of 5000, and a 100000-byte body gives 16384. The cap also keeps
                    // the int cast in range.
                    long bodyLen = body.contentLength();
                    if (bodyLen > 0) {
                        httpURLConnection.setRequestProperty("content-length", String.valueOf(bodyLen));
                        if (contentType != null && contentType.startsWith("multipart")) {
                            httpURLConnection.setChunkedStreamingMode((int) Math.min(bodyLen, 1024 * 16));
                        }
                    }
                } catch (IOException e) {
                    throw e;
                }
            }

            // The same timestamp goes on the request and the response and is taken before
            // connecting, so x-received-millis minus x-sent-millis covers connecting, writing and
            // reading the status.
            String sentMillis = String.valueOf(SystemClock.uptimeMillis());
            request.putHeader("x-sent-millis", sentMillis);
            response.putHeader("x-sent-millis", sentMillis);

            // Without a body the connection is opened explicitly. With a body, getOutputStream
            // opens the connection and writeTo sends the payload.
            if (body == null) {
                checkCancel(request);
                try {
                    httpURLConnection.connect();
                } catch (IOException e) {
                    throw e;
                }
            } else {
                checkCancel(request);
                try {
                    body.writeTo(httpURLConnection.getOutputStream());
                } catch (IOException e) {
                    throw e;
                }
            }

            checkCancel(request);

            int statusCode;
            try {
                statusCode = httpURLConnection.getResponseCode();
            } catch (IOException e) {
                throw e;
            }

            String statusMessage;
            try {
                statusMessage = httpURLConnection.getResponseMessage();
            } catch (IOException e) {
                throw e;
            }

            response.setStatusCode(statusCode);
            response.setStatusMessage(statusMessage);

            String receivedMillis = String.valueOf(SystemClock.uptimeMillis());
            response.putHeader("x-received-millis", receivedMillis);
            // The version header is a fixed string and is not read from the connection.
            response.putHeader("x-http-version", "http/1.1");

            // Only the first value of each header is kept. The null key, which HttpURLConnection
            // uses for the status line, and any "status" header are skipped.
            Map<String, String> responseHeaders = HeaderMaps.newLowerCaseHeaderMap();
            Map<String, List<String>> rawResponseHeaders = httpURLConnection.getHeaderFields();
            if (rawResponseHeaders != null && rawResponseHeaders.size() > 0) {
                for (Map.Entry<String, List<String>> entry : rawResponseHeaders.entrySet()) {
                    if (entry.getKey() != null && !"status".equalsIgnoreCase(entry.getKey())) {
                        responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
            }

            // Response interceptors can change the map before it is attached to the response,
            // under the same rule as request interceptors: exceptions are discarded and the rest
            // still run.
            if (interceptorManager != null && interceptorManager.hasResponseHeaderInterceptors(pathOfUrl)) {
                List<ResponseHeaderInterceptor> responseHeaderInterceptors = interceptorManager.getAllResponseHeaderInterceptors(pathOfUrl);
                if (responseHeaderInterceptors != null && responseHeaderInterceptors.size() > 0) {
                    for (ResponseHeaderInterceptor interceptor : responseHeaderInterceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(urlString, responseHeaders);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }

            if (interceptorManager != null && interceptorManager.hasGlobalResponseHeaderInterceptors()) {
                List<ResponseHeaderInterceptor> globalInterceptors = interceptorManager.getAllGlobalResponseHeaderInterceptors();
                if (globalInterceptors != null && globalInterceptors.size() > 0) {
                    for (ResponseHeaderInterceptor interceptor : globalInterceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(urlString, responseHeaders);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }

            response.setHeaders(responseHeaders);

            checkCancel(request);

            InputStream responseIs = null;
            try {
                // HttpURLConnection throws from getInputStream for error statuses. In that case
                // the error stream is read fully into memory so the body can still be returned,
                // and the original exception is rethrown only when no error stream is available.
                responseIs = httpURLConnection.getInputStream();
            } catch (IOException e) {
                responseIs = toByteArrayInputStream(httpURLConnection.getErrorStream());
                if (responseIs == null) {
                    throw e;
                }
            }

            // A missing, empty or unparsable content-length such as "abc" or "12.5" leaves the
            // length at -1.
            long responseLen = -1;
            String responseLenStr = responseHeaders.get("content-length");
            if (responseLenStr != null && responseLenStr.length() > 0) {
                try {
                    responseLen = Long.parseLong(responseLenStr);
                } catch (Exception e) {
                    responseLen = -1;
                }
            }

            response.setBody(ResponseBody.create(responseLen, responseIs));

            checkCancel(request);
        } catch (Exception e) {
            // A failure at any stage still records x-received-millis on both the request and the
            // response before the exception is translated.
            String receivedMillis = String.valueOf(SystemClock.uptimeMillis());
            request.putHeader("x-received-millis", receivedMillis);
            response.putHeader("x-received-millis", receivedMillis);

            if (httpURLConnectionFactory == null) {
                throw e;
            } else {
                // rewriteException is expected to throw. When it returns normally, as the Cronet
                // factory does for some network error codes, control falls through and the partly
                // filled response is returned.
                httpURLConnectionFactory.rewriteException(e);
            }
        }
        return response;
    }


    /**
     * Copies a stream fully into memory in 1024-byte reads and closes the source. It returns null
     * for a null stream or when a read fails, and in both cases the caller rethrows the original
     * getInputStream failure.
     */
    private static ByteArrayInputStream toByteArrayInputStream(InputStream is) {
        if (is != null) {
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                return new ByteArrayInputStream(bos.toByteArray());
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public RequestBodyFactory requestBodyProvider() {
        // A new provider is created on each call.
        return new HttpUrlRequestBodyProvider();
    }
}
