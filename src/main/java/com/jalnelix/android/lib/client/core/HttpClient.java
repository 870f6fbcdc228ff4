/*
 * Abstract base for HTTP clients: a subclass supplies the transport through execute(Request) and
 * the body factory through requestBodyProvider(), and this class adds synchronous and asynchronous
 * helpers for plain requests, file downloads, image loads and uploads. Each async helper wraps a
 * call to execute in a CancellableFutureTask, queues it on one of four pools of the shared
 * ThreadPoolManager, and reports the outcome to an optional callback. Cancellation goes by request
 * tag through the shared CancellableManager: save fills it, and cancel, cancelAll and destroy act
 * on it. The create* helpers build request bodies and multipart parts through the same body
 * factory.
 */
package com.jalnelix.android.lib.client.core;

import android.util.Pair;

import com.jalnelix.android.lib.client.core.callback.DownloadCallback;
import com.jalnelix.android.lib.client.core.callback.ResponseCallback;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.client.core.cancellable.CancellableFutureTask;
import com.jalnelix.android.lib.client.core.cancellable.CancellableManager;
import com.jalnelix.android.lib.client.core.progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class HttpClient {

    public static final int TIMEOUT = 10000;
    /* Pseudo-headers carrying response metadata. */
    public static final String X_HTTP_VERSION = "x-http-version";
    public static final String X_SENT_MILLIS = "x-sent-millis";
    public static final String X_RECEIVED_MILLIS = "x-received-millis";
    public static final String X_TLS_CIPHER_SUITE = "x-tls-cipher-suite";
    public static final String X_TLS_VERSION = "x-tls-version";
    public static final String X_SOCKET_ROUTE = "x-socket-route";
    public static final String X_CLIENT_IDENTITY = "x-client-identity";
    public static final String X_PROXY_SERVER = "x-proxy-server";

    /**
     * 标准http协议响应头
     */
    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_LENGTH = "content-length";

    /**
     * Keyed by request tag. save, cancel and cancelAll all go through it, and the async tasks'
     * cancel() reaches it when their request has a tag.
     */
    protected CancellableManager<String> cancellableManager;
    protected InterceptorManager interceptorManager;
    /**
     * Field initializers run before the constructor body and before any subclass field is set, so
     * a subclass's requestBodyProvider() must not rely on its own fields. A null result makes the
     * constructor throw IllegalArgumentException.
     */
    protected RequestBodyFactory requestBodyProvider = requestBodyProvider();
    protected ThreadPoolManager executorManager;

    public HttpClient() {
        this(new InterceptorManager());
    }

    public HttpClient(InterceptorManager interceptorManager) {
        if (requestBodyProvider == null) throw new IllegalArgumentException("requestBodyProvider == null");
        this.cancellableManager = new CancellableManager<>();
        this.interceptorManager = interceptorManager;
        this.executorManager = new ThreadPoolManager();
    }

    /**
     * 销毁，不可恢复
     */
    public void destroy() {
        // Runs release, then cancelAll on the manager, and then shuts the pools down. Nothing here
        // recreates them, so the queueing methods should not be used afterwards.
        cancellableManager.release();
        cancellableManager.cancelAll();
        executorManager.shutdown();
    }

    protected abstract RequestBodyFactory requestBodyProvider();

    public abstract Response execute(Request request) throws Exception;

    /**
     * 拦截器，在网络请求前后对请求和返回进行拦截和处理
     */
    public InterceptorManager getInterceptorManager() {
        return interceptorManager;
    }

    public void setInterceptorManager(InterceptorManager interceptorManager) {
        this.interceptorManager = interceptorManager;
    }

    /**
     * Lets a subclass attach the transport's own Cancellable to the request. A null request is
     * ignored.
     */
    protected void setCancellableDelegateForRequest(Request request, Cancellable cancellable) {
        if (request != null) request.setCancellableDelegate(cancellable);
    }

    /**
     * Hands a Cancellable to the shared manager under a tag, the same key that cancel(tag) uses.
     * The null check matters only if a subclass clears the field.
     */
    protected void save(String tag, Cancellable cancellable) {
        if (cancellableManager != null) {
            cancellableManager.add(tag, cancellable);
        }
    }

    public void cancel(String tag) {
        if (cancellableManager != null) {
            cancellableManager.cancel(tag);
        }
    }

    public void cancelAll() {
        if (cancellableManager != null) {
            cancellableManager.cancelAll();
        }
    }

    /**
     * For subclasses to call between stages of a request. Once the request reports canceled, the
     * stage ends with an InterruptedIOException, which the async wrappers pass to onFail like any
     * other failure.
     */
    protected void checkCancel(Request request) throws IOException {
        if (request.isCanceled()) {
            throw new InterruptedIOException("canceled");
        }
    }

    /**
     * Each of these four methods sends the runnable to its own pool of the ThreadPoolManager, so
     * downloads, uploads and image loads are queued apart from ordinary requests.
     */
    public void execute(Runnable task) {
        executorManager.executeClient(task);
    }

    public void download(Runnable task) {
        executorManager.executeDownload(task);
    }

    public void upload(Runnable task) {
        executorManager.executeUpload(task);
    }

    public void image(Runnable task) {
        executorManager.executeImage(task);
    }

    /**
     * Runs execute(request) on the client pool and returns the queued task as a Cancellable. On
     * success onSuccess gets the response. Any Throwable, including one thrown by onSuccess
     * itself, goes to onFail and the task's result becomes null, so the Callable itself never
     * throws.
     */
    public Cancellable executeAsync(final Request request, final ResponseCallback callback) {
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            return response;
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            // With a tag, cancelling goes through the manager by that tag and reports true without
            // calling the future's own cancel. Without a tag, it falls back to the future's
            // cancel.
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        execute(future);
        return future;
    }

    /**
     * Builds a GET on the caller's thread with a fresh random UUID as its tag, so it shares no tag
     * with another request.
     */
    public Response easyExecute(String url) throws Throwable {
        Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());
        return execute(request);
    }

    /**
     * Same flow as executeAsync, but the GET request and its unique tag are built here, so the
     * returned Cancellable always takes the tag path.
     */
    public Cancellable easyExecuteAsync(String url, final ResponseCallback callback) {
        final Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            return response;
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        execute(future);
        return future;
    }

    public Response downloadFile(Request request) throws Throwable {
        return execute(request);
    }

    /**
     * Like executeAsync but queued on the download pool, and any status of 300 or more counts as
     * failure. For example, a 304 or 404 response reaches onFail as a RuntimeException naming the
     * code, and the response itself is dropped.
     */
    public Cancellable downloadFileAsync(final Request request, final ResponseCallback callback) {
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (response.getStatusCode() >= 300) {
                                throw new RuntimeException("http code error: " + response.getStatusCode());
                            }
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            return response;
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        download(future);
        return future;
    }

    /**
     * Synchronous download with the same rule: a status of 300 or more throws. Otherwise the body
     * is written to file and toFile's result is returned.
     */
    public boolean easyDownloadFile(String tag, String url, File file) throws Throwable {
        Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(tag);
        Response response = execute(request);
        if (response.getStatusCode() >= 300) {
            throw new RuntimeException("http code error: " + response.getStatusCode());
        }
        return response.getBody().toFile(file);
    }

    /**
     * Uses the URL as the tag, so two downloads of the same URL carry the same tag.
     */
    public boolean easyDownloadFile(String url, File file) throws Throwable {
        return easyDownloadFile(url, url, file);
    }

    /**
     * On the download pool, this executes the request, rejects statuses of 300 or more, then
     * streams the body to file through getDownloadProgress so the callback gets throttled
     * progress. A false result from writing becomes a "download file fail" failure. On success the
     * callback gets the response and the file, which are also the task's result as a Pair.
     */
    public Cancellable easyDownloadFileAsync(String tag, String url, final File file, final DownloadCallback callback) {
        final Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(tag);
        CancellableFutureTask<Pair<Response, File>> future = new CancellableFutureTask<Pair<Response, File>>(
                new Callable<Pair<Response, File>>() {
                    @Override
                    public Pair<Response, File> call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (response.getStatusCode() >= 300) {
                                throw new RuntimeException("http code error: " + response.getStatusCode());
                            }
                            ResponseBody body = response.getBody();
                            boolean success = getDownloadProgress(body, file, callback);
                            if (!success) {
                                throw new RuntimeException("download file fail");
                            }
                            if (callback != null) {
                                callback.onSuccess(response, file);
                            }
                            return Pair.create(response, file);
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        download(future);
        return future;
    }

    /**
     * Uses the URL as the tag, like the synchronous overload.
     */
    public Cancellable easyDownloadFileAsync(String url, final File file, final DownloadCallback callback) {
        return easyDownloadFileAsync(url, url, file, callback);
    }

    /**
     * Attaches a progress listener to the body and then writes the body to file, returning
     * toFile's result. The listener is attached before toFile so that it is in place while the
     * body is written.
     */
    private boolean getDownloadProgress(ResponseBody body, File file, final DownloadCallback callback) throws IOException {
        body.withProgress(new ProgressListener() {
            long lastTime = 0;
            long lastBytes = 0;

            @Override
            public void onProgressChanged(long writtenBytes, long totalBytes, float percent) {
                // An event with all three values at -1 is skipped without a report and without
                // moving the baseline.
                if (writtenBytes == -1 && totalBytes == -1 && percent == -1.f) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Reports at most about once per 100 ms, except that a finished transfer (written
                // equals total, or percent at 1) always passes. Since lastTime starts at 0, the
                // first event always passes too.
                if (now - lastTime >= 100 || writtenBytes == totalBytes || percent >= 1.0f) {
                    // Elapsed time is cut to whole seconds and raised to at least 1, so speed is
                    // bytes per second only over intervals of a second or more. For example,
                    // 50,000 bytes in 120 ms gives duration 0, raised to 1, so speed is 50,000;
                    // 300,000 bytes in 2,500 ms gives duration 2, so speed is 150,000. On the
                    // first report lastTime is 0, so the duration spans the whole epoch and speed
                    // comes out near 0.
                    long duration = (now - lastTime) / 1000;
                    if (duration == 0) {
                        duration ++;
                    }
                    long speed = (writtenBytes - lastBytes) / duration;
                    if (callback != null) {
                        callback.onDownloadProgress(writtenBytes, totalBytes, percent, speed);
                    }
                    // The clock is read again after the callback, so time spent in
                    // onDownloadProgress is left out of the next interval.
                    lastTime = System.currentTimeMillis();
                    lastBytes = writtenBytes;
                }
            }
        });
        return body.toFile(file);
    }

    public Response loadImage(Request request) throws Throwable {
        return execute(request);
    }

    /**
     * Like executeAsync on the image pool, but the failure is also printed, and the result is
     * whatever execute returned. If onSuccess throws, onFail runs and the response still becomes
     * the task's result.
     */
    public Cancellable loadImageAsync(final Request request, final ResponseCallback callback) {
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        Response response = null;
                        try {
                            response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } catch (final Throwable t) {
                            t.printStackTrace();
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return response;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        image(future);
        return future;
    }

    /**
     * Same GET with a unique tag as easyExecute, run on the caller's thread.
     */
    public Response easyLoadImage(String url) throws Throwable {
        Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());
        return execute(request);
    }

    /**
     * Like easyExecuteAsync but queued on the image pool.
     */
    public Cancellable easyLoadImageAsync(String url, final ResponseCallback callback) {
        final Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            return response;
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        image(future);
        return future;
    }

    /**
     * Every createRequestBody overload passes its arguments unchanged to the factory returned by
     * requestBodyProvider().
     */
    public RequestBody createRequestBody(String mediaType, RandomAccessFile file) {
        return requestBodyProvider.create(mediaType, file);
    }

    public RequestBody createRequestBody(String mediaType, File file) {
        return requestBodyProvider.create(mediaType, file);
    }

    public RequestBody createRequestBody(String mediaType, ByteBuffer buffer) {
        return requestBodyProvider.create(mediaType, buffer);
    }

    public RequestBody createRequestBody(String mediaType, byte[] content, int offset, int length) {
        return requestBodyProvider.create(mediaType, content, offset, length);
    }

    public RequestBody createRequestBody(String mediaType, byte[] content) {
        return requestBodyProvider.create(mediaType, content);
    }

    public RequestBody createRequestBody(FormBody body) {
        return requestBodyProvider.create(body);
    }

    public RequestBody createRequestBody(MultipartBuilder builder) {
        return requestBodyProvider.create(builder);
    }

    /**
     * A part must have a body, and its headers must not set Content-Type or Content-Length.
     * Because map lookup is case-sensitive, the check catches only the spellings
     * Content-Type/content-type and Content-Length/content-length. A null map is allowed and
     * passed on as is.
     */
    public RequestParams createPart(Map<String, String> headers, RequestBody body) {
        if (body == null) throw new NullPointerException("body == null");
        if (headers != null && (headers.get("Content-Type") != null || headers.get("content-type") != null)) {
            throw new IllegalArgumentException("Unexpected header: Content-Type");
        }
        if (headers != null && (headers.get("Content-Length") != null || headers.get("content-length") != null)) {
            throw new IllegalArgumentException("Unexpected header: Content-Length");
        }
        return new RequestParams(headers, body);
    }

    public RequestParams createPart(RequestBody body) {
        return createPart(null, body);
    }

    /**
     * Builds the Content-Disposition header from the field name and the optional filename: name
     * "file" and filename "a.txt" give form-data; name="file"; filename="a.txt". A null name
     * throws, and with a null filename only the name is written.
     */
    public RequestParams createPart(String name, String filename, RequestBody body) {
        if (name == null) throw new NullPointerException("name == null");
        StringBuilder disposition = new StringBuilder("form-data; name=");
        appendQuotedString(disposition, name);

        if (filename != null) {
            disposition.append("; filename=");
            appendQuotedString(disposition, filename);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Disposition", disposition.toString());
        return createPart(headers, body);
    }

    /**
     * Encodes the text with the platform default charset and no media type. A null content passes
     * a null array on to the factory.
     */
    public RequestParams createPart(String name, String content) {
        return createPart(name, null, createRequestBody(null, content != null ? content.getBytes() : null));
    }

    /**
     * Wraps key in double quotes and turns line feed, carriage return and double quote into %0A,
     * %0D and %22, so they cannot end the quoted value or the header line. For example, a"b
     * becomes "a%22b". Every other character, non-ASCII included, is copied as is.
     */
    static StringBuilder appendQuotedString(StringBuilder target, String key) {
        target.append('"');
        for (int i = 0, len = key.length(); i < len; i++) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '"':
                    target.append("%22");
                    break;
                default:
                    target.append(ch);
                    break;
            }
        }
        target.append('"');
        return target;
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    public void clearConnection() {

    }

    /**
     * Overloads upload(Runnable); this version runs the request on the caller's thread.
     */
    public Response upload(Request request) throws Throwable {
        return this.execute(request);
    }

    /**
     * Same flow as loadImageAsync, but on the upload pool.
     */
    public Cancellable uploadAsync(final Request request, final ResponseCallback callback) {
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        Response response = null;
                        try {
                            response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } catch (final Throwable t) {
                            t.printStackTrace();
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return response;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        upload(future);
        return future;
    }

    /**
     * Sends file as a single multipart part named formName, with no media type on the file body.
     * It goes as a POST with a unique tag on the caller's thread.
     */
    public Response easyUpload(String url, String formName, String filename, File file) throws Throwable {
        MultipartBuilder builder = MultipartBuilder.create()
                .addPart(this.createPart(formName, filename, createRequestBody(null, file)));
        Request request = new Request(url);
        request.setTag(UUID.randomUUID().toString());
        request.setMethod("POST");
        request.setBody(createRequestBody(builder));
        return this.execute(request);
    }

    /**
     * The multipart body is built on the caller's thread before anything is queued, so an
     * exception while creating the part or body is thrown from this call instead of reaching
     * onFail. After that the flow matches executeAsync on the upload pool.
     */
    public Cancellable easyUploadAsync(String url, String formName, String filename, File file, final ResponseCallback callback) {
        MultipartBuilder builder = MultipartBuilder.create()
                .addPart(this.createPart(formName, filename, createRequestBody(null, file)));
        final Request request = new Request(url);
        request.setTag(UUID.randomUUID().toString());
        request.setMethod("POST");
        request.setBody(createRequestBody(builder));
        CancellableFutureTask<Response> future = new CancellableFutureTask<Response>(
                new Callable<Response>() {
                    @Override
                    public Response call() throws Exception {
                        try {
                            Response response = execute(request);
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                            return response;
                        } catch (final Throwable t) {
                            if (callback != null) {
                                callback.onFail(t);
                            }
                        }
                        return null;
                    }
                }) {
            @Override
            public boolean cancel() {
                if (request.getTag() != null) {
                    HttpClient.this.cancel(request.getTag());
                    return true;
                } else {
                    return super.cancel();
                }
            }
        };
        upload(future);
        return future;
    }

    /**
     * Sets the handler factory for every URL in the process, not just this client. The JVM accepts
     * it only once; a later call fails with an Error that is caught and printed here, so the first
     * factory stays in place.
     */
    public void setURLStreamHandlerFactory(URLStreamHandlerFactory factory) {
        try {
            URL.setURLStreamHandlerFactory(factory);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null in this class; subclasses may override it to report a name.
     */
    public String getName() {
        return null;
    }
}
