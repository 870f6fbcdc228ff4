/*
 * Holds the settings and run-time state of one upload request, either a single file or a list of
 * files, filled in through chained setters that each return the same builder. Code elsewhere in
 * the package reads it back through the package-private getters, calls transform() before sending
 * and cleanup() afterwards, and records cancel, execute and retry state on it. Values that depend
 * on the app, such as host, login state, user id and token, come from the provider held by
 * WDUpload and fall back to fixed values when no provider is set. Results reach the caller through
 * the call* methods, which post small runnables to the main thread when needed.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.os.Looper;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.protocol.thor.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class WDUploadBuilder implements WDUploadRequest {

    /**
     * Shared by every builder: the constructor fills it once, and the use* methods replace it, so
     * a switch made on one builder changes the client that builders created later start with.
     */
    static HttpClient DEFAULT_HTTP_CLIENT = null;

    /**
     * Application context taken from the first context() or use* call, passed to every provider
     * query and to login.
     */
    private Context context;
    private String scope;
    /**
     * HTTPS is on unless https(false) is called; read back through isHttps().
     */
    private boolean https = true;
    /**
     * Defaults to true, so callOnLogin() asks the provider to log in unless forceLogin(false) was
     * set.
     */
    private boolean forceLogin = true;

    private File file;
    private List<File> files;
    /**
     * Output of fileTransformer; getFile() prefers it over file only while it exists and is not
     * empty.
     */
    private File transformedFile;

    /**
     * Optional; when null, transform() and cleanup() do nothing and the original file is uploaded.
     */
    private FileTransformer fileTransformer;
    private UploadFileType uploadFileType;
    private UploadPolicy uploadPolicy;
    private HttpClient httpClient;
    private WDUploadCallback callback;
    private WDUploadBatchCallback batchCallback;
    private WDUploadProgressListener progressListener;

    private boolean forceUnAdjust;
    private boolean forcePrivate;
    private boolean callbackOnUI;
    private boolean callbackWhenSync;
    private boolean callbackBatchWhenSync;

    /**
     * Volatile because cancel() may run on a different thread from the one doing the upload, which
     * must see the change without taking a lock.
     */
    private volatile boolean canceled;
    private volatile boolean canceledByUser;
    private boolean executed;
    private boolean retried;
    private int retryCount;
    /**
     * Key passed to httpClient.cancel(); a random UUID by default, so each builder cancels only
     * its own requests unless tag() gives several builders the same value.
     */
    private String tag;
    /**
     * Filled by addTrack() over the request's life and merged into each map sent by track().
     */
    private Map<String, String> trackMap;

    private Map<String, String> extraParams;

    private WDUploadBuilder() {

        // Lazy setup of the shared client: the Cronet factory is tried first, and any Throwable it
        // raises falls back to the OkHttp factory. Later builders skip this step because the field
        // is then set.
        if (DEFAULT_HTTP_CLIENT == null) {
            try {
                DEFAULT_HTTP_CLIENT = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null).getHttpClient();
            } catch (Throwable t) {
                DEFAULT_HTTP_CLIENT = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null).getHttpClient();
            }
        }

        // Each builder starts with whatever the shared default is at construction time;
        // httpClient() can override it for this builder alone.
        this.httpClient = DEFAULT_HTTP_CLIENT;

        this.uploadPolicy = UploadPolicy.AUTO;

        this.canceled = false;
        this.canceledByUser = false;
        this.executed = false;
        this.retried = false;
        this.retryCount = 0;
        this.callbackOnUI = true;
        this.callbackWhenSync = false;
        this.callbackBatchWhenSync = false;
        this.forceUnAdjust = false;
        this.forcePrivate = false;
        // Every builder starts with its own random tag, so cancelling one does not stop another.
        tag = UUID.randomUUID().toString();
    }

    public static WDUploadBuilder newUploadBuilder() {
        return new WDUploadBuilder();
    }

    /**
     * Makes a copy for another attempt: only the fields assigned here are carried over, and the
     * rest keep constructor defaults. The tag and the cancel flags are copied, so cancel() on the
     * copy targets the same requests, while executed, retried and retryCount start again from
     * zero.
     */
    WDUploadBuilder cloneUploadBuilder() {
        WDUploadBuilder builder = new WDUploadBuilder();

        builder.context = context;
        builder.https = https;
        builder.scope = scope;
        builder.forceUnAdjust = forceUnAdjust;
        builder.forcePrivate = forcePrivate;
        builder.callbackOnUI = callbackOnUI;
        builder.callbackWhenSync = callbackWhenSync;
        builder.callbackBatchWhenSync = callbackBatchWhenSync;

        builder.callback = callback;
        builder.progressListener = progressListener;
        builder.fileTransformer = fileTransformer;
        builder.uploadFileType = uploadFileType;
        builder.uploadPolicy = uploadPolicy;
        builder.file = file;
        builder.files = files;

        builder.httpClient = httpClient;
        builder.tag = tag;
        builder.canceled = canceled;
        builder.canceledByUser = canceledByUser;
        builder.executed = false;
        builder.retried = false;
        builder.retryCount = 0;

        return builder;
    }

    @Override
    public WDUploadBuilder context(Context context) {
        // Only the first non-null context is kept, stored as the application context, so the
        // builder does not hold on to an activity.
        if (null == this.context && null != context) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    @Override
    public WDUploadBuilder useCronet(Context context) {
        if (null == this.context && null != context) {
            this.context = context.getApplicationContext();
        }
        try {
            // Replaces the shared default as well as this builder's client; if creating it throws,
            // the stack trace is printed and both keep their previous client. The OkHttp and
            // HttpUrlConnection variants below follow the same rule.
            DEFAULT_HTTP_CLIENT = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory", null).getHttpClient();
            this.httpClient = DEFAULT_HTTP_CLIENT;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    @Override
    public WDUploadBuilder useOkHttp(Context context) {
        if (null == this.context && null != context) {
            this.context = context.getApplicationContext();
        }
        try {
            DEFAULT_HTTP_CLIENT = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory", null).getHttpClient();
            this.httpClient = DEFAULT_HTTP_CLIENT;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    @Override
    public WDUploadBuilder useHttpUrlConnection(Context context) {
        if (null == this.context && null != context) {
            this.context = context.getApplicationContext();
        }
        try {
            DEFAULT_HTTP_CLIENT = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory", null).getHttpClient();
            this.httpClient = DEFAULT_HTTP_CLIENT;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this;
    }

    @Override
    public WDUploadRequest forceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
        return this;
    }

    @Override
    public WDUploadBuilder scope(String scope) {
        this.scope = scope;
        return this;
    }

    @Override
    public WDUploadBuilder file(File file) {
        this.file = file;

        // A single file and a non-empty list are mutually exclusive; a null or empty list does not
        // count, so file(f) after files(emptyList) is accepted.
        if (null != this.file && null != this.files && this.files.size() > 0) {
            throw new IllegalArgumentException("can't set args both file and files");
        }

        return this;
    }

    @Override
    public WDUploadBuilder files(List<File> files) {
        this.files = files;

        // Same rule as file(), checked after the list is stored.
        if (null != this.file && null != this.files && this.files.size() > 0) {
            throw new IllegalArgumentException("can't set args both file and files");
        }

        return this;
    }

    @Override
    public WDUploadBuilder fileType(UploadFileType type) {
        this.uploadFileType = type;
        return this;
    }

    @Override
    public WDUploadBuilder policy(UploadPolicy policy) {
        this.uploadPolicy = policy;
        return this;
    }

    @Override
    public WDUploadBuilder https(boolean isHttps) {
        this.https = isHttps;
        return this;
    }

    @Override
    public WDUploadBuilder forceUnAdjust(boolean forceUnAdjust) {
        this.forceUnAdjust = forceUnAdjust;
        return this;
    }

    @Override
    public WDUploadBuilder forcePrivate(boolean forcePrivate) {
        this.forcePrivate = forcePrivate;
        return this;
    }

    @Override
    public WDUploadBuilder progress(WDUploadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    @Override
    public WDUploadBuilder transformer(FileTransformer transformer) {
        this.fileTransformer = transformer;
        return this;
    }

    @Override
    public WDUploadBuilder callback(WDUploadCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public WDUploadBuilder batchCallback(WDUploadBatchCallback batchCallback) {
        this.batchCallback = batchCallback;
        return this;
    }

    @Override
    public WDUploadBuilder callbackOnUI(boolean onUI) {
        this.callbackOnUI = onUI;
        return this;
    }

    @Override
    public WDUploadBuilder callbackWhenSync(boolean whenSync) {
        this.callbackWhenSync = whenSync;
        return this;
    }

    @Override
    public WDUploadBuilder callbackBatchWhenSync(boolean whenSync) {
        this.callbackBatchWhenSync = whenSync;
        return this;
    }

    @Override
    public WDUploadBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public WDUploadBuilder httpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    @Override
    public WDUploadRequest extraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    Context getContext() {
        return context;
    }

    String getScope() {
        return scope;
    }

    File getFile() {
        // A transformed file is used only when it exists on disk and has at least one byte;
        // otherwise, including before transform() has run, the original is returned.
        if (null != transformedFile && transformedFile.exists() && transformedFile.length() > 0) {
            return transformedFile;
        } else {
            return file;
        }
    }

    List<File> getFiles() {
        return files;
    }

    File getOriginalFile() {
        return file;
    }

    File getTransformedFile() {
        return transformedFile;
    }

    /**
     * Runs the transformer only when there is no usable result yet, so a non-empty transformed
     * file that already exists, for example on a retry, is reused rather than produced again.
     */
    synchronized void transform() {
        if (null != fileTransformer) {
            if (null == transformedFile || !transformedFile.exists() || transformedFile.length() <= 0) {
                transformedFile = fileTransformer.transform(file);
            }
        }
    }

    /**
     * Gives the transformer both the original and the transformed file to dispose of, then forgets
     * the transformed one so a later transform() produces it again.
     */
    synchronized void cleanup() {
        if (null != fileTransformer) {
            fileTransformer.cleanup(file, transformedFile);
            transformedFile = null;
        }
    }

    UploadFileType getUploadFileType() {
        return uploadFileType;
    }

    UploadPolicy getUploadPolicy() {
        return uploadPolicy;
    }

    boolean isCallbackOnUI() {
        return callbackOnUI;
    }

    boolean isCallbackWhenSync() {
        return callbackWhenSync;
    }

    boolean isCallbackBatchWhenSync() {
        return callbackBatchWhenSync;
    }

    WDUploadCallback getCallback() {
        return callback;
    }

    WDUploadProgressListener getProgressListener() {
        return progressListener;
    }

    FileTransformer getFileTransformer() {
        return fileTransformer;
    }

    Map<String, String> getExtraParams() {
        return extraParams;
    }

    boolean isHttps() {
        return https;
    }

    String getHost() {

        // Without a file type the fixed online host is used whatever the provider says; only typed
        // uploads ask the provider for its environment.
        if (null == uploadFileType) {
            return UploadEnvironmentCompat.HOST_ONLINE;
        }

        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return UploadEnvironmentCompat.HOST_ONLINE;
        } else {
            return UploadEnvironmentCompat.getUploadHost(provider.env(context));
        }
    }

    String getHostForHeader() {

        // Same choice as getHost(), but yields the value used for the header host.
        if (null == uploadFileType) {
            return UploadEnvironmentCompat.HEADER_HOST_ONLINE;
        }

        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return UploadEnvironmentCompat.HEADER_HOST_ONLINE;
        } else {
            return UploadEnvironmentCompat.getUploadHostForHeader(provider.env(context));
        }
    }

    /**
     * This and the provider-backed getters below ask the provider with the stored context and
     * return false or null when no provider is registered.
     */
    boolean isDebug() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return false;
        } else {
            return provider.isDebug(context);
        }
    }

    boolean isLogin() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return false;
        } else {
            return provider.isLogin(context);
        }
    }

    String getUserId() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return null;
        } else {
            return provider.getUserId(context);
        }
    }

    String getDUID() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return null;
        } else {
            return provider.getDUID(context);
        }
    }

    String getToken() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return null;
        } else {
            return provider.getToken(context);
        }
    }

    boolean autoRefresh() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return false;
        } else {
            return provider.autoRefresh(context);
        }
    }

    boolean refreshToken() {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null == provider) {
            return false;
        } else {
            return provider.refreshToken(context);
        }
    }

    HttpClient getHttpClient() {
        return httpClient;
    }

    boolean isForceUnAdjust() {
        return forceUnAdjust;
    }

    boolean isForcePrivate() {
        return forcePrivate;
    }

    String getTag() {
        return tag;
    }

    boolean isCanceled() {
        return canceled;
    }

    boolean isCanceledByUser() {
        return canceledByUser;
    }

    void cancel() {
        cancel(true);
    }

    /**
     * Sets both flags before asking the client to stop requests with this tag, so code that checks
     * isCanceled() sees the cancel. cancel() with no argument counts as a cancel by the user.
     */
    void cancel(boolean canceledByUser) {
        this.canceled = true;
        this.canceledByUser = canceledByUser;

        if (null != tag) {
            httpClient.cancel(tag);
        }
    }

    synchronized boolean isExecuted() {
        return executed;
    }

    synchronized void executed(boolean executed) {
        this.executed = executed;
    }

    synchronized boolean isRetried() {
        return retried;
    }

    /**
     * A true value bumps the count on every call; false clears the flag but leaves the count, so
     * two retried(true) calls followed by retried(false) leave retryCount at 2.
     */
    synchronized void retried(boolean retried) {
        if (retried) {
            retryCount++;
        }
        this.retried = retried;
    }

    synchronized int getRetryCount() {
        return retryCount;
    }

    /**
     * Keeps the flag in step with the count: setRetryCount(3) marks the request as retried, while
     * setRetryCount(0) clears it.
     */
    synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        if (retryCount > 0) {
            retried = true;
        } else {
            retried = false;
        }
    }

    /**
     * Whether the caller is on the main thread is found by comparing thread ids. When callbackOnUI
     * is set and the caller is a worker thread, the values are copied into a runnable and posted;
     * otherwise, including whenever callbackOnUI is false, the listener runs on the calling
     * thread. The other call* methods choose the thread the same way.
     */
    void callOnProgress(long numBytes, long totalBytes, float percent) {
        if (null != progressListener) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new ProgressRunnable(numBytes, totalBytes, percent, progressListener));
            } else {
                progressListener.onProgress(numBytes, totalBytes, percent);
            }
        }
    }

    /**
     * Carries one progress update to the main thread; run() drops its references after delivering,
     * so the posted runnable holds nothing afterwards. The other runnables below do the same.
     */
    static class ProgressRunnable implements Runnable {

        private long numBytes;
        private long totalBytes;
        private float percent;
        private WDUploadProgressListener progressListener;

        ProgressRunnable(long numBytes, long totalBytes, float percent, WDUploadProgressListener progressListener) {
            this.numBytes = numBytes;
            this.totalBytes = totalBytes;
            this.percent = percent;
            this.progressListener = progressListener;
        }

        @Override
        public void run() {
            progressListener.onProgress(numBytes, totalBytes, percent);
            numBytes = 0;
            totalBytes = 0;
            percent = 0;
            progressListener = null;
        }
    }

    /**
     * Reports the original file, not the transformed one, so the caller sees the file it passed
     * in.
     */
    void callOnSuccess(UploadResult uploadResult) {
        if (null != callback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new SuccessRunnable(file, uploadResult, callback));
            } else {
                callback.onSuccess(file, uploadResult);
            }
        }
    }

    static class SuccessRunnable implements Runnable {

        private File file;
        private UploadResult uploadResult;
        private WDUploadCallback callback;

        SuccessRunnable(File file, UploadResult uploadResult, WDUploadCallback callback) {
            this.file = file;
            this.uploadResult = uploadResult;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onSuccess(file, uploadResult);
            file = null;
            uploadResult = null;
            callback = null;
        }
    }

    /**
     * Files and results are split into two lists taken from the same map, so the file at each
     * index pairs with the result at that index. When posted, the lists are built only when the
     * runnable runs on the main thread.
     */
    void callBatchOnSuccess(Map<File, UploadResult> uploadResults) {
        if (null != batchCallback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new BatchSuccessRunnable(uploadResults, batchCallback));
            } else {
                batchCallback.onBatchSuccess(new ArrayList<>(uploadResults.keySet()), new ArrayList<>(uploadResults.values()));
            }
        }
    }

    static class BatchSuccessRunnable implements Runnable {

        private Map<File, UploadResult> uploadResults;
        private WDUploadBatchCallback batchCallback;

        BatchSuccessRunnable(Map<File, UploadResult> uploadResults, WDUploadBatchCallback batchCallback) {
            this.uploadResults = uploadResults;
            this.batchCallback = batchCallback;
        }

        @Override
        public void run() {
            batchCallback.onBatchSuccess(new ArrayList<>(uploadResults.keySet()), new ArrayList<>(uploadResults.values()));
            uploadResults = null;
            batchCallback = null;
        }
    }

    void callOnError(UploadException exception) {
        if (null != callback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new ErrorRunnable(file, exception, callback));
            } else {
                callback.onError(file, exception);
            }
        }
    }

    static class ErrorRunnable implements Runnable {

        private File file;
        private UploadException uploadException;
        private WDUploadCallback callback;

        ErrorRunnable(File file, UploadException uploadException, WDUploadCallback callback) {
            this.file = file;
            this.uploadException = uploadException;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onError(file, uploadException);
            file = null;
            uploadException = null;
            callback = null;
        }
    }

    /**
     * Passes the full file list along with the one file that failed and its exception.
     */
    void callBatchOnError(File failureFile, UploadException exception) {
        if (null != batchCallback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new BatchErrorRunnable(files, failureFile, exception, batchCallback));
            } else {
                batchCallback.onBatchError(files, failureFile, exception);
            }
        }
    }

    static class BatchErrorRunnable implements Runnable {

        private List<File> files;
        private File failureFile;
        private UploadException uploadException;
        private WDUploadBatchCallback batchCallback;

        BatchErrorRunnable(List<File> files, File failureFile, UploadException uploadException, WDUploadBatchCallback batchCallback) {
            this.files = files;
            this.failureFile = failureFile;
            this.uploadException = uploadException;
            this.batchCallback = batchCallback;
        }

        @Override
        public void run() {
            batchCallback.onBatchError(files, failureFile, uploadException);
            files = null;
            failureFile = null;
            uploadException = null;
            batchCallback = null;
        }
    }

    /**
     * Called with the original file, like the success and error paths.
     */
    void callOnFinish() {
        if (null != callback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new FinishRunnable(file, callback));
            } else {
                callback.onFinish(file);
            }
        }
    }

    static class FinishRunnable implements Runnable {

        private File file;
        private WDUploadCallback callback;

        FinishRunnable(File file, WDUploadCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onFinish(file);
            file = null;
            callback = null;
        }
    }

    void callBatchOnFinish() {
        if (null != batchCallback) {
            if (callbackOnUI && Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                ThreadUtils.postOnUiThread(new BatchFinishRunnable(files, batchCallback));
            } else {
                batchCallback.onBatchFinish(files);
            }
        }
    }

    static class BatchFinishRunnable implements Runnable {

        private List<File> files;
        private WDUploadBatchCallback batchCallback;

        BatchFinishRunnable(List<File> files, WDUploadBatchCallback batchCallback) {
            this.files = files;
            this.batchCallback = batchCallback;
        }

        @Override
        public void run() {
            batchCallback.onBatchFinish(files);
            files = null;
            batchCallback = null;
        }
    }

    /**
     * Does nothing when login is not forced or no provider is registered. Unlike the other
     * callbacks it ignores callbackOnUI and always runs login on the main thread.
     */
    void callOnLogin() {
        if (!forceLogin) {
            return;
        }
        if (null == WDUpload.getInstance().getUploadProvider()) {
            return;
        }

        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            ThreadUtils.postOnUiThread(new LoginRunnable(context));
        } else {
            WDUpload.getInstance().getUploadProvider().login(context);
        }
    }

    static class LoginRunnable implements Runnable {

        private Context context;

        LoginRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The provider is looked up again when the runnable runs, not when it was posted.
            WDUpload.getInstance().getUploadProvider().login(context);
            this.context = null;
        }
    }

    /**
     * Changes the caller's map: this builder's tracked entries are copied in and override equal
     * keys, then the chunk_start and chunk_finish_start keys are removed before the map is sent
     * under the event name "WDUpload". A null map is passed on as null, and nothing is sent when
     * no provider is registered.
     */
    void track(Map<String, String> trackMap) {
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (null != provider) {
            if (null != trackMap) {
                if (null != this.trackMap && this.trackMap.size() > 0) {
                    trackMap.putAll(this.trackMap);
                }
            }

            if (null != trackMap) {
                trackMap.remove("chunk_start");
                trackMap.remove("chunk_finish_start");
            }

            provider.track("WDUpload", trackMap);
        }
    }

    /**
     * Null keys and null or empty values are ignored, so addTrack("k", "") leaves the map
     * unchanged; the map is created on first use.
     */
    synchronized void addTrack(String key, String value) {
        if (null == key || null == value || value.length() == 0) {
            return;
        }

        if (null == trackMap) {
            trackMap = new HashMap<String, String>();
        }
        trackMap.put(key, value);
    }

    /**
     * Returns null when nothing has been tracked yet, as well as when the key is absent.
     */
    String getTrack(String key) {
        if (null != trackMap && trackMap.size() != 0) {
            return trackMap.get(key);
        }
        return null;
    }

    /**
     * Same null rule as getTrack(); a removed key is no longer merged by a later track().
     */
    String removeTrack(String key) {
        if (null != trackMap && trackMap.size() != 0) {
            return trackMap.remove(key);
        }
        return null;
    }
}
