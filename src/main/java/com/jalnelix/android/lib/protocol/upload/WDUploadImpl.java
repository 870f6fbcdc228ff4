/*
 * Uploads local files to a remote upload service and queries uploaded videos, driven by a
 * WDUploadBuilder that carries settings, callbacks, the HTTP client and tracking. uploadSync
 * either posts the whole file at once (uploadSyncDirectly) or splits it: initPart gets an
 * uploadId, ChunkRunnable tasks upload byte ranges in parallel and meet on a CountDownLatch, and
 * finishPart closes the upload. Batch uploads run uploadSync per file on cloned builders, and
 * async variants wrap the sync ones in runnables. Every exchange goes through request(), which
 * builds the body, checks cancellation, parses the JSON reply, maps failures to UploadException
 * codes and records tracking data.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.client.core.Cleanable;
import com.jalnelix.android.lib.client.core.MultipartBuilder;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.exception.EmptyResponseException;
import com.jalnelix.android.lib.client.core.exception.InternetDisconnectedException;
import com.jalnelix.android.lib.client.core.exception.NetworkChangedException;
import com.jalnelix.android.lib.client.core.exception.ProxyException;
import com.jalnelix.android.lib.client.core.exception.SpdyProtocolException;
import com.jalnelix.android.lib.client.core.progress.ProgressListener;
import com.jalnelix.android.lib.protocol.thor.ThorDetector;
import com.jalnelix.android.lib.protocol.thor.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传具体实现类.
 */
class WDUploadImpl {

    /**
     * Log tag for the debug output; every Log.w call in this class sits behind a builder.isDebug()
     * check.
     */
    private static final String TAG = "WDUpload";
    /**
     * Static, so one provider is shared by all callers; while it is null, getUploadProvider falls
     * back to the default provider.
     */
    private static UploadProvider uploadProvider;

    /**
     * Builds the header map for fetching private images: the provider's userId and token are
     * joined into one "access-token" value, e.g. userId "42" and token "abc" give
     * "userId=42;token=abc". It returns null rather than a map when there is no provider or when
     * either value is null or empty, so callers must handle a null result.
     */
    static Map<String, String> getAccessPrivateImageHeaders(Context context) {
        UploadProvider provider = getUploadProvider();
        if (provider == null) {
            return null;
        }
        String userId = provider.getUserId(context);
        String token = provider.getToken(context);
        if (userId == null || token == null
                || userId.length() == 0 || token.length() == 0) {
            return null;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("access-token", String.format("userId=%s;token=%s", userId, token));
        return headers;
    }

    static void setUploadProvider(UploadProvider provider) {
        uploadProvider = provider;
    }

    static UploadProvider getUploadProvider() {
        // Without a custom provider, UploadThorProvider.DEFAULT is returned instead of the null
        // field.
        return uploadProvider != null ? uploadProvider : UploadThorProvider.DEFAULT;
    }

    /**
     * The static entry points below cast each request back to WDUploadBuilder, so a request not
     * obtained here fails there with a ClassCastException.
     */
    static WDUploadRequest createRequest() {
        return WDUploadBuilder.newUploadBuilder();
    }

    /**
     * This setter and the next four change limits on the given UploadFileType enum constant, so
     * the change applies to every later upload of that type; a null type is ignored.
     */
    static void setMaxDirectTotalSize(long maxDirectTotalSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxDirectTotalSize(maxDirectTotalSize);
        }
    }

    static void setMaxChunkTotalSize(long maxChunkTotalSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxChunkTotalSize(maxChunkTotalSize);
        }
    }

    static void setMinChunkSize(long minChunkSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMinChunkSize(minChunkSize);
        }
    }

    static void setMaxChunkSize(long maxChunkSize, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setMaxChunkSize(maxChunkSize);
        }
    }

    static void setStrictFileExtensionValidate(boolean strict, UploadFileType uploadFileType) {
        if (uploadFileType != null) {
            uploadFileType.setStrictFileExtensionValidate(strict);
        }
    }

    /**
     * Applies the strict extension flag to every UploadFileType constant at once, skipping nulls.
     */
    static void setStrictFileExtensionValidate(boolean strict) {
        UploadFileType[] uploadFileTypes = UploadFileType.values();
        if (uploadFileTypes != null && uploadFileTypes.length > 0) {
            for (UploadFileType uploadFileType : uploadFileTypes) {
                if (uploadFileType != null) {
                    uploadFileType.setStrictFileExtensionValidate(strict);
                }
            }
        }
    }

    /**
     * Rejects a request that lacks the builder, context, scope, file (or files) or file type.
     */
    private static void checkBuilder(WDUploadBuilder builder) throws UploadException {
        if (builder == null) {
            throw Constants.BUILDER_INVALID;
        }
        if (builder.getContext() == null) {
            throw Constants.CONTEXT_INVALID;
        }
        if (builder.getScope() == null || builder.getScope().length() == 0) {
            throw Constants.SCOPE_INVALID;
        }
        // The check passes with either a single file or a non-empty files list; uploadSync and
        // uploadBatchSync then each reject the form they do not accept.
        if (builder.getFile() == null && (builder.getFiles() == null || builder.getFiles().isEmpty())) {
            throw Constants.FILE_INVALID;
        }
        if (builder.getUploadFileType() == null) {
            throw Constants.UPLOAD_FILE_TYPE_INVALID;
        }
    }

    /**
     * Routes a single-file upload. Order matters: checkBuilder runs first, then a non-empty files
     * list is refused with -300021, then DOC files always go direct whatever the policy, and only
     * then does the policy pick the path. With AUTO the cut-off is 2097152 bytes (2 MiB): a
     * 3,000,000-byte file is chunked, while a file of exactly 2,097,152 bytes goes direct. Any
     * other policy value, including null, throws -300001.
     */
    static UploadResult uploadSync(WDUploadRequest request) throws UploadException {
        WDUploadBuilder builder = (WDUploadBuilder) request;

        checkBuilder(builder);

        if (builder.getFiles() != null && builder.getFiles().size() > 0) {
            throw new UploadException(-300021,
                    "非批量上传文件参数设置错误，应使用file，而不是files；或批量上传方法调用错误");
        }

        // 文档默认直接上传
        if (builder.getUploadFileType() == UploadFileType.DOC) {
            return uploadSyncDirectly(builder);
        }

        // 直接上传
        if (builder.getUploadPolicy() == UploadPolicy.DIRECT) {
            return uploadSyncDirectly(builder);
        }
        // 分片上传
        else if (builder.getUploadPolicy() == UploadPolicy.CHUNK) {
            return uploadPartlySync(builder);
        }
        // 自动上传：超过 2MB 分片上传，否则直接上传
        else if (builder.getUploadPolicy() == UploadPolicy.AUTO) {
            return builder.getFile().length() > 2097152L ? uploadPartlySync(builder) : uploadSyncDirectly(builder);
        } else {
            throw new UploadException(-300001, "NOT SUPPORT NOW");
        }
    }

    /**
     * Hands the upload to the builder's HTTP client as a Runnable; validation and callbacks happen
     * inside AsyncUploadRunnable, not here.
     */
    static void uploadAsync(WDUploadRequest request) {
        WDUploadBuilder builder = (WDUploadBuilder) request;

        //Execute asynchronously using internal or custom thread pool.
        builder.getHttpClient().upload(new AsyncUploadRunnable(builder));
    }

    /**
     * Sums the raw file lengths; the sum is used only as the denominator for batch progress.
     */
    private static long getBatchUploadFileTotalLength(WDUploadBuilder builder) throws UploadException {
        long totalLength = 0;
        for (int i = 0; i < builder.getFiles().size(); i++) {
            totalLength += builder.getFiles().get(i).length();
        }
        return totalLength;
    }

    /**
     * Uploads the files one after another and stops at the first file that still fails after its
     * retries, rethrowing that exception. Each attempt uses a clone of the builder holding only
     * that file, with progress and sync callbacks switched off, because uploadSync refuses a
     * builder with files set and would otherwise fire callbacks itself. Results are collected per
     * file in list order, and batch callbacks fire in finally only when isCallbackBatchWhenSync()
     * is true.
     */
    static Map<File, UploadResult> uploadBatchSync(WDUploadRequest request) throws UploadException {
        WDUploadBuilder builder = (WDUploadBuilder) request;

        checkBuilder(builder);

        // A batch must use files only; a single file set through file() is rejected with -300022
        // before any upload starts.
        if (builder.getFile() != null) {
            throw new UploadException(-300022,
                    "批量上传文件参数设置错误，应使用files，而不是file；或单文件上传方法调用错误");
        }

        Map<File, UploadResult> results = new IdentityLinkedHashMap<>();

        UploadException exception = null;
        File errorFile = null;
        try {
            long totalLength = getBatchUploadFileTotalLength(builder);
            BatchUploadProgress batchUploadProgress = new BatchUploadProgress();

            for (int i = 0; i < builder.getFiles().size(); i++) {
                File file = builder.getFiles().get(i);

                // The loop runs while batchNumAttempts <= 3, so a file gets up to four attempts,
                // numbered 0 to 3; the check at the top ends it after the first success.
                int batchMaxNumAttempts = 3;
                //Try to get this file, but record the exception if unsuccessful.
                UploadResult batchResult = null;
                WDUploadBuilder batchUploadBuilder = null;
                UploadException batchException = null;
                int batchNumAttempts;
                boolean isBatchSuccessful = false;
                for (batchNumAttempts = 0; batchNumAttempts <= batchMaxNumAttempts; ++batchNumAttempts) {
                    if (isBatchSuccessful) {
                        break;
                    }
                    try {
                        //除请求过程间不同，其他机制一样
                        batchUploadBuilder = builder.cloneUploadBuilder();

                        batchUploadBuilder.setRetryCount(batchNumAttempts);
                        // Per-file progress is dropped; batch progress is reported on the parent
                        // builder once each whole file is done.
                        batchUploadBuilder.progress(null);
                        batchUploadBuilder.files(null);
                        batchUploadBuilder.callbackWhenSync(false);
                        batchUploadBuilder.file(file);
                        batchResult = uploadSync(batchUploadBuilder);
                        batchException = null;

                        if (builder.isDebug()) {
                            Log.w(TAG, "uploadBatchResult:" + batchResult);
                        }

                        isBatchSuccessful = true;
                    } catch (UploadException e) {
                        batchException = e;
                        isBatchSuccessful = false;
                    }

                    if (builder.isDebug()) {
                        Log.w(TAG, "isBatchSuccessful:" + isBatchSuccessful);
                        Log.w(TAG, "batchNumAttempts:" + batchNumAttempts);
                    }
                }
                // Reached only when every attempt failed: the per-file error and finish callbacks
                // go to the last attempt's clone, errorFile remembers the file, and the throw ends
                // the whole batch so later files are never sent.
                if (!isBatchSuccessful) {
                    if (batchException != null) {
                        //Set the exception...but after retry so we know it failed after retry.
                        if (builder.isDebug()) {
                            Log.w(TAG, "uploadBatchException:" + batchException);
                        }
                        // The clones have sync callbacks switched off, so these calls are the only
                        // per-file error callbacks, and they fire only if the caller asked for
                        // sync callbacks.
                        if (builder.isCallbackWhenSync() && batchUploadBuilder != null) {
                            batchUploadBuilder.callOnError(batchException);
                            batchUploadBuilder.callOnFinish();
                        }
                        errorFile = file;
                        throw batchException;
                    }
                }

                //Try to increase progress.
                batchUploadProgress.increaseProgress(file.length());
                // When the map already holds this key, as when the same File appears twice in the
                // list, the result is stored under a new File built from the absolute path instead
                // of under the listed object.
                if (results.containsKey(file)) {
                    results.put(new File(file.getAbsolutePath()), batchResult);
                } else {
                    results.put(file, batchResult);
                }

                float progress = batchUploadProgress.getProgress() * 1.0f / totalLength;
                if (progress >= 1.0f) {
                    progress = 1.0f;
                }

                builder.callOnProgress(batchUploadProgress.getProgress(), totalLength, progress);

                // Per-file success callbacks fire only after the batch progress for that file has
                // been reported.
                if (builder.isCallbackWhenSync() && batchUploadBuilder != null) {
                    batchUploadBuilder.callOnSuccess(batchResult);
                    batchUploadBuilder.callOnFinish();
                }
            }

            return results;
        } catch (UploadException e) {
            exception = e;
            throw exception;
        } finally {
            // Batch callbacks: without an exception, fewer results than files reports -300020 for
            // errorFile, which is null because it is only set right before a throw; with an
            // exception, the error goes to that exception's current file. callBatchOnFinish
            // follows either branch.
            if (builder.isCallbackBatchWhenSync()) {
                if (exception == null) {
                    // 批量上传结果检测
                    if (results.size() < builder.getFiles().size()) {
                        builder.callBatchOnError(errorFile, new UploadException(-300020,
                                "批量上传部分文件没有成功"));
                    } else {
                        builder.callBatchOnSuccess(results);
                    }
                } else {
                    builder.callBatchOnError(exception.getCurrentFile(), exception);
                }

                builder.callBatchOnFinish();
            }
        }
    }

    /**
     * Batch counterpart of uploadAsync; AsyncBatchUploadRunnable sets the callback flags before
     * calling uploadBatchSync.
     */
    static void uploadBatchAsync(WDUploadRequest request) {
        WDUploadBuilder builder = (WDUploadBuilder) request;

        //Execute asynchronously using internal or custom thread pool.
        builder.getHttpClient().upload(new AsyncBatchUploadRunnable(builder));
    }

    /**
     * Cancels one request through its builder; a null request is ignored.
     */
    static void cancel(WDUploadRequest request) {
        WDUploadBuilder builder = (WDUploadBuilder) request;

        if (builder != null) {
            builder.cancel();
        }
    }

    /**
     * Cancels by tag on WDUploadBuilder.DEFAULT_HTTP_CLIENT only; an empty or null tag does
     * nothing, and this method touches no custom client.
     */
    static void cancel(String tag) {
        if (tag != null && tag.length() > 0) {
            if (WDUploadBuilder.DEFAULT_HTTP_CLIENT != null) {
                WDUploadBuilder.DEFAULT_HTTP_CLIENT.cancel(tag);
            }
        }
    }

    /**
     * Asks ThorInvoker.queryVideo first and falls back to an HTTP query only when it throws
     * UnsupportedThorException, using a fresh VIDEO builder with the given context and scope. The
     * id is appended as a query parameter, e.g. id "v1" adds "&id=v1" to the query URL. No body
     * provider is passed, so request() never sets POST. A returned result gets the videoId, and
     * its url is replaced by its video url.
     */
    static UploadResult queryVideoSync(Context context, String scope, String videoId) throws UploadException {
        UploadResult result = null;
        try {
            result = ThorInvoker.queryVideo(scope, videoId);
        } catch (ThorInvoker.UnsupportedThorException e) {
            e.printStackTrace();

            WDUploadBuilder builder = WDUploadBuilder.newUploadBuilder()
                    .context(context)
                    .scope(scope)
                    .fileType(UploadFileType.VIDEO);

            String url = WDUploadHelper.getVideoQueryApiUrl(builder.isHttps(), builder.getHost(), builder.getScope(), UploadFileType.VIDEO);
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getTag());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "videoId:" + videoId);
            }

            result = request(builder, url + "&id=" + videoId, null);
            if (result != null) {
                result.setVideoId(videoId);
                result.setUrl(result.getVideoUrl());
            }
        }
        return result;
    }

    /**
     * QueryCallback adapts the upload callback interface to WDUploadQueryCallback,
     * callbackOnUI(true) asks for callbacks on the UI thread, and AsyncQueryVideoRunnable runs
     * queryVideoSync on the client's executor.
     */
    static void queryVideoAsync(Context context, String scope, String videoId, WDUploadQueryCallback queryCallback) {
        // 调用内部类，方便传值和容错处理
        WDUploadBuilder builder = WDUploadBuilder.newUploadBuilder()
                .context(context)
                .scope(scope)
                .callback(new QueryCallback(queryCallback)) // 设置上传回调
                .callbackOnUI(true) // 设置回调是否执行在 UI 线程
                .fileType(UploadFileType.VIDEO);

        //Execute asynchronously using internal or custom thread pool.
        builder.getHttpClient().upload(new AsyncQueryVideoRunnable(builder, videoId));
    }

    /**
     * Sends the whole file in one multipart POST. Setting the policy to DIRECT first also makes
     * uploadPartlySync's finally, when it delegated here, leave cleanup and callbacks to this
     * method. Any Throwable is mapped through getUploadException and tagged with the current file.
     * In finally the body provider and the builder are cleaned up, then, with sync callbacks on,
     * one of onSuccess or onError fires, onError(null) when there is neither a result nor an
     * exception, followed by onFinish.
     */
    static UploadResult uploadSyncDirectly(WDUploadBuilder builder) throws UploadException {
        if (builder != null) {
            builder.policy(UploadPolicy.DIRECT);
        }

        UploadResult result = null;
        UploadException exception = null;
        DirectUploadRequestBodyProvider directUploadRequestBodyProvider = null;
        try {
            FileTransformer fileTransformer = builder.getFileTransformer();
            // The caller's transformer is wrapped, not replaced: its transform runs first, then a
            // DOC file that is not already a zip archive is zipped into a generated file, and
            // cleanup deletes the uploaded file before delegating to the caller's cleanup.
            builder.transformer(new FileTransformer() {
                File generatedFile = null;
                File transformedFile = null;

                @Override
                public File transform(File file) {
                    File transformed = fileTransformer != null ? fileTransformer.transform(file) : file;
                    transformedFile = transformed;

                    if (builder.getUploadFileType() == UploadFileType.DOC
                            && !WDUploadHelper.isZip(transformed)) {
                        ArrayList<File> files = new ArrayList<>();
                        files.add(transformed);
                        generatedFile = WDUploadHelper.generateZipFile(builder.getContext(), files);

                        if (generatedFile != null
                                && generatedFile.exists()
                                && generatedFile.isFile()
                                && WDUploadHelper.isZip(generatedFile)) {
                            return generatedFile;
                        }
                    }

                    // Falls back to the input file when the caller's transformer returned null or
                    // a file that does not exist; a DOC whose zip failed the exists, isFile and
                    // isZip checks also ends up here.
                    return transformed != null && transformed.exists() ? transformed : file;
                }

                @Override
                public void cleanup(File srcFile, File targetFile) {
                    // Nothing is deleted for a null target or when the target path equals the
                    // source path, so this cleanup never deletes the file it was given as source.
                    if (targetFile == null) {
                        return;
                    }

                    //如果是原始文件，不执行清理操作
                    if (TextUtils.equals(srcFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                        return;
                    }

                    //删除目标文件
                    if (targetFile.exists()) {
                        // A failed delete is tried once more and then handed to deleteOnExit,
                        // which removes the file when the VM exits normally.
                        if (!targetFile.delete()) {
                            if (!targetFile.delete()) {
                                targetFile.deleteOnExit();
                            }
                        }
                    }

                    // The caller's cleanup receives its own transformed file, not the zip this
                    // wrapper generated.
                    if (fileTransformer != null) {
                        fileTransformer.cleanup(srcFile, transformedFile);
                    }
                }
            });
            // The wrapper is installed before transform() is called; the type and size checks
            // below then run on builder.getFile() as it stands after the transform, and a failure
            // lands in the catch like any request error.
            builder.transform();

            builder.getUploadFileType().validateFileType(builder.getFile());
            builder.getUploadFileType().validateDirectFileSize(builder.getFile());

            String url = WDUploadHelper.getDirectUploadApiUrl(builder.isHttps(), builder.getHost(), builder.getScope(), builder.getUploadFileType());
            directUploadRequestBodyProvider = new DirectUploadRequestBodyProvider(builder, url);
            result = request(builder, url, directUploadRequestBodyProvider);

            return result;
        } catch (Throwable e) {
            exception = getUploadException(e);
            exception.setCurrentFile(builder.getFile());
            throw exception;
        } finally {
            // Runs on success and failure alike: cleanup(true) drops the provider's references,
            // then the builder cleans up before any callback fires.
            if (directUploadRequestBodyProvider != null) {
                directUploadRequestBodyProvider.cleanup(true);
            }
            builder.cleanup();

            if (builder.isCallbackWhenSync()) {
                if (exception != null) {
                    builder.callOnError(exception);
                } else if (result != null) {
                    builder.callOnSuccess(result);
                } else {
                    builder.callOnError(null);
                }
                builder.callOnFinish();
            }
        }
    }

    /**********************************************************************/

    /**
     * 用于存放一个批量上传结果集独有的状态.
     */
    private static class BatchUploadProgress implements ProgressProvider {
        /**
         * Sum of the lengths of files finished so far; this object is created and updated only
         * inside the uploadBatchSync loop, so unlike ChunkProgressProvider it has no locking.
         */
        private long totalUploadedLength = 0;

        @Override
        public long getProgress() {
            return totalUploadedLength;
        }

        @Override
        public void increaseProgress(long deltalLength) {
            totalUploadedLength += deltalLength;
        }

        @Override
        public void decreaseProgress(long deltalLength) {
            totalUploadedLength -= deltalLength;
        }
    }

    /**
     * Runs uploadSync on a worker thread. Sync callbacks are switched off first so uploadSync does
     * not fire them; this runnable then fires onSuccess or onError itself and onFinish in finally.
     * A -300021 error, files set on a single upload, is rethrown as a RuntimeException after the
     * callbacks, so the misuse surfaces on the worker thread.
     */
    static class AsyncUploadRunnable implements Runnable {
        private WDUploadBuilder builder;

        AsyncUploadRunnable(WDUploadBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            UploadResult result = null;
            try {
                if (builder != null) {
                    builder.callbackWhenSync(false);
                }

                result = uploadSync(builder);

                builder.callOnSuccess(result);
            } catch (UploadException e) {
                e.printStackTrace();
                builder.callOnError(e);

                if (e.getCode() == -300021) {
                    throw new RuntimeException("参数错误:" + e.getMessage());
                }
            } finally {
                builder.callOnFinish();
                builder = null;
            }
        }
    }

    /**
     * Per-file sync callbacks are switched on so each file's clone reports its own result, while
     * batch callbacks are switched off so that uploadBatchSync's finally stays quiet and this
     * runnable fires callBatchOnSuccess or callBatchOnError and callBatchOnFinish itself. A
     * -300022 error, a single file set on a batch, is rethrown as a RuntimeException after those
     * callbacks.
     */
    static class AsyncBatchUploadRunnable implements Runnable {
        private WDUploadBuilder builder;

        AsyncBatchUploadRunnable(WDUploadBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void run() {
            try {
                if (builder != null) {
                    builder.callbackWhenSync(true);
                    builder.callbackBatchWhenSync(false);
                }

                Map<File, UploadResult> result = uploadBatchSync(builder);

                builder.callBatchOnSuccess(result);
            } catch (UploadException e) {
                e.printStackTrace();
                builder.callBatchOnError(e.getCurrentFile(), e);

                if (e.getCode() == -300022) {
                    throw new RuntimeException("参数错误:" + e.getMessage());
                }
            } finally {
                builder.callBatchOnFinish();
                builder = null;
            }
        }
    }

    /**********************************************************************/

    static class AsyncQueryVideoRunnable implements Runnable {
        private WDUploadBuilder builder;
        private String videoId;

        AsyncQueryVideoRunnable(WDUploadBuilder builder, String videoId) {
            this.builder = builder;
            this.videoId = videoId;
        }

        /**
         * Runs queryVideoSync with the builder's context and scope and reports through the
         * builder, whose callback is a QueryCallback; onFinish fires in every case, after which
         * both fields are cleared.
         */
        @Override
        public void run() {
            UploadResult result = null;
            try {
                result = queryVideoSync(builder.getContext(), builder.getScope(), videoId);
                builder.callOnSuccess(result);
            } catch (UploadException e) {
                e.printStackTrace();

                builder.callOnError(e);
            } finally {
                builder.callOnFinish();
                videoId = null;
                builder = null;
            }
        }
    }

    /**********************************************************************/

    static class QueryCallback implements WDUploadCallback {
        /**
         * The wrapped query callback; onFinish sets it to null, so any report arriving after
         * finish is dropped.
         */
        private WDUploadQueryCallback queryCallback;

        QueryCallback(WDUploadQueryCallback queryCallback) {
            this.queryCallback = queryCallback;
        }

        @Override
        public void onSuccess(File file, UploadResult result) {
            if (this.queryCallback != null) {
                this.queryCallback.onSuccess(result);
            }
        }

        @Override
        public void onError(File file, UploadException e) {
            if (this.queryCallback != null) {
                this.queryCallback.onError(e);
            }
        }

        @Override
        public void onFinish(File file) {
            if (this.queryCallback != null) {
                this.queryCallback.onFinish();
            }
            this.queryCallback = null;
        }
    }

    /**********************************************************************/

    static UploadResult uploadPartlySync(WDUploadBuilder builder) throws UploadException {
        // Chunked upload. After transform and validation, a file of at most 2097152 bytes is sent
        // directly; larger ones go through initPart, parallel chunk uploads, a success check on
        // every chunk and up to three finishPart attempts. The tracks chunk_start, chunk_init,
        // chunk_upload and chunk_finish_start record timings that request() later turns into
        // chunk_finish and chunk_total_time. DOC is refused with NOT_SUPPORT_PARTLY. The finally
        // cleans up and calls back only while the policy is still CHUNK, because the direct
        // fallback switches it to DIRECT and handles both itself.
        if (builder != null) {
            builder.policy(UploadPolicy.CHUNK);
        }

        builder.addTrack("chunk_start", String.valueOf(System.currentTimeMillis()));

        UploadResult result = null;
        UploadException exception = null;
        try {
            if (builder.getUploadFileType() == UploadFileType.DOC) {
                throw Constants.NOT_SUPPORT_PARTLY;
            }

            builder.transform();

            builder.getUploadFileType().validateFileType(builder.getFile());
            builder.getUploadFileType().validateChunkFileSize(builder.getFile());

            // Checked after transform(), on builder.getFile() as it then stands; if that file
            // measures 1,500,000 bytes it goes direct here even when AUTO chose chunking for the
            // source file.
            if (builder.getFile().length() <= 2097152L) {
                builder.policy(UploadPolicy.DIRECT);
                result = uploadSyncDirectly(builder);
                return result;
            }

            long uploadStartTime = System.currentTimeMillis();
            // initPart must succeed before any chunk runs, since every chunk body carries its
            // uploadId and, when present, its key; if it throws, no chunk is sent.
            UploadResult initResult = initPart(builder);
            builder.addTrack("upload_id", String.valueOf(initResult.getUploadId()));
            builder.addTrack("upload_key", String.valueOf(initResult.getKey()));
            builder.addTrack("chunk_init", String.valueOf(System.currentTimeMillis() - uploadStartTime));

            if (builder.isDebug()) {
                Log.w(TAG, "chunkUploadId:" + initResult.getUploadId());
                Log.w(TAG, "chunkVideoKey:" + initResult.getKey());
            }

            uploadStartTime = System.currentTimeMillis();

            //Split the file into chunks.
            List<Chunk> chunks = generateChunkList(builder, initResult);

            // The latch counts one per chunk and every ChunkRunnable counts down in its finally,
            // so await returns once each chunk task has ended, whether it succeeded or not. An
            // interrupted await is only printed, and execution moves on to the status check.
            final CountDownLatch countDownLatch = new CountDownLatch(chunks.size());
            for (int j = 0; j < chunks.size(); j++) {
                Chunk chunk = chunks.get(j);

                //Execute asynchronously using internal or custom thread pool.
                ThreadUtils.uploadChunk(new ChunkRunnable(builder, chunk, countDownLatch));
            }

            try {
                try {
                    countDownLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                builder.addTrack("chunk_upload", String.valueOf(System.currentTimeMillis() - uploadStartTime));
            }

            builder.addTrack("chunk_finish_start", String.valueOf(System.currentTimeMillis()));

            //检测是否完全成功
            for (int j = 0; j < chunks.size(); j++) {
                if (chunks.get(j).status != Chunk.Status.SUCCESS) {
                    throw new UploadException(-300019, "part not all success:" + chunks.get(j));
                }
            }

            int maxNumAttempts = 3;
            //Try to finish this part, but record the exception if unsuccessful.
            boolean isFinishSuccessful = false;
            int finishNumAttempts;
            // Up to three finishPart attempts, numbered 0 to 2, each recorded through
            // setRetryCount; exception is reset on success so a failed earlier attempt is not
            // reported once a later one works.
            for (finishNumAttempts = 0; finishNumAttempts < maxNumAttempts; ++finishNumAttempts) {
                if (isFinishSuccessful) {
                    break;
                }
                try {
                    builder.setRetryCount(finishNumAttempts);
                    result = finishPart(builder, initResult, chunks.size());
                    exception = null;

                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadFinishResult:" + result);
                    }

                    isFinishSuccessful = true;
                } catch (UploadException e) {
                    exception = e;
                    isFinishSuccessful = false;
                }

                if (builder.isDebug()) {
                    Log.w(TAG, "isFinishSuccessful:" + isFinishSuccessful);
                    Log.w(TAG, "finishNumAttempts:" + finishNumAttempts);
                }
            }
            if (!isFinishSuccessful) {
                if (exception != null) {
                    //Set the exception...but after retry so we know it failed after retry.
                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadFinishException:" + exception);
                    }
                    throw exception;
                }
            }

            return result;
        } catch (UploadException e) {
            exception = e;
            throw getUploadException(exception);
        } finally {
            if (builder.getUploadPolicy() == UploadPolicy.CHUNK) {
                builder.cleanup();

                // With sync callbacks on, a null result counts as failure even without an
                // exception, so onError can receive null.
                if (builder.isCallbackWhenSync()) {
                    if (exception != null
                            || result == null) {
                        builder.callOnError(exception);
                    } else {
                        builder.callOnSuccess(result);
                    }
                    builder.callOnFinish();
                }
            }
        }
    }

    /**
     * Splits the file into chunkCount ranges of the common size, the last one shorter when the
     * size does not divide evenly. Example: 5,000,000 bytes with 1,048,576-byte chunks gives 5
     * chunks, indices 1 to 5, and chunk 5 covers 4,194,304 to 4,999,999, i.e. 805,696 bytes. When
     * the size divides evenly, lastChunkSize is 0 and the last chunk keeps the common size. All
     * chunks share one ChunkProgressProvider and the uploadId and key from initPart.
     */
    private static List<Chunk> generateChunkList(WDUploadBuilder builder, UploadResult result) {
        long commonChunkSize = getChunkSize(builder);
        int chunkCount = getChunkCount(builder.getFile().length(), commonChunkSize);
        int lastChunkSize = getLastChunkSize(builder.getFile().length(), commonChunkSize);

        if (builder.isDebug()) {
            Log.w(TAG, "chunkCount:" + chunkCount);
            Log.w(TAG, "commonChunkSize:" + commonChunkSize);
            Log.w(TAG, "lastChunkSize:" + lastChunkSize);
            Log.w(TAG, "totalSize:" + builder.getFile().length());
        }

        List<Chunk> partList = Collections.synchronizedList(new ArrayList<Chunk>());
        ChunkProgressProvider progressProvider = new ChunkProgressProvider();
        for (int i = 0; i < chunkCount; i++) {
            Chunk chunk = new Chunk();
            chunk.uploadId = result.getUploadId();
            chunk.key = result.getKey();
            // i is promoted to long because commonChunkSize is long, so offsets beyond the int
            // range are computed without overflow.
            chunk.fromOffset = i * commonChunkSize;
            chunk.index = i + 1;
            chunk.chunkSize = commonChunkSize;
            chunk.totalSize = builder.getFile().length();
            chunk.totalCount = chunkCount;
            chunk.progressProvider = progressProvider;
            chunk.isLastChunk = i == chunkCount - 1;

            if (i == chunkCount - 1 && lastChunkSize > 0) {
                //last chunk will be a smaller value.
                chunk.chunkSize = lastChunkSize;
            }

            //First pos is 0.
            chunk.toOffset = chunk.fromOffset + chunk.chunkSize - 1;
            partList.add(chunk);

            if (builder.isDebug()) {
                Log.w(TAG, "chunk:" + chunk);
            }
        }
        return partList;
    }

    /**
     * Picks a chunk size from the network type that Connectivity reports: -1 and 0 give 256 KiB, 1
     * gives 1 MiB, 2 gives 128 KiB, 4 gives 512 KiB, and 3 or any other value keeps the 256 KiB
     * default. The result is then clamped to the file type's limits; e.g. type 1 with a maximum of
     * 524,288 bytes yields 524,288. The minimum is applied first, so if it exceeded the maximum,
     * the maximum would win.
     */
    private static long getChunkSize(WDUploadBuilder builder) {
        int networkType = Connectivity.getInstance().getNetworkType(builder.getContext());

        // 按网络类型选择分片大小
        long chunkSize = 256 * 1024L;
        switch (networkType) {
            case -1:
                chunkSize = 256 * 1024L;
                break;
            case 0:
                chunkSize = 256 * 1024L;
                break;
            case 1:
                chunkSize = 1024 * 1024L;
                break;
            case 2:
                chunkSize = 128 * 1024L;
                break;
            case 3:
                break;
            case 4:
                chunkSize = 512 * 1024L;
                break;
        }

        //分片限制
        if (chunkSize < builder.getUploadFileType().getMinChunkSize()) {
            chunkSize = builder.getUploadFileType().getMinChunkSize();
        }
        if (chunkSize > builder.getUploadFileType().getMaxChunkSize()) {
            chunkSize = builder.getUploadFileType().getMaxChunkSize();
        }

        return chunkSize;
    }

    /**
     * Ceiling division: 5,000,000 over 1,048,576 is 4 full chunks plus 1 for the remainder, giving
     * 5, while an exact multiple adds nothing; the result is cast to int.
     */
    private static int getChunkCount(long totalSize, long chunkSize) {
        return (int) (totalSize / chunkSize + (totalSize % chunkSize == 0 ? 0 : 1));
    }

    /**
     * Bytes left for the final chunk, 0 when the size divides evenly, in which case
     * generateChunkList keeps the common size for it.
     */
    private static int getLastChunkSize(long totalSize, long chunkSize) {
        return (int) (totalSize % chunkSize);
    }

    /**
     * 调用initiatePart接口分片初始化拿到uploadId和videoKey(视频).
     *
     * @param builder 上传构建器
     * @return uploadId和videoKey(视频)
     */
    private static UploadResult initPart(WDUploadBuilder builder) throws UploadException {

        String url = WDUploadHelper.getInitiatePartApiUrl(builder.isHttps(), builder.getHost(), builder.getScope(), builder.getUploadFileType());
        InitChunkRequestBodyProvider InitChunkRequestBodyProvider = null;
        try {
            InitChunkRequestBodyProvider = new InitChunkRequestBodyProvider(builder, url);
            UploadResult result = request(builder, url, InitChunkRequestBodyProvider);
            String uploadId = result.getUploadId();
            // The reply must report state 6 and a non-empty uploadId, otherwise -300018 is thrown;
            // VIDEO also needs a non-empty key, which chunk and finish bodies send back.
            if (result.getState() != 6 || uploadId == null || uploadId.length() == 0) {
                throw new UploadException(-300018, "got uploadId, but it's empty.");
            }
            // 视频需要检测返回结果中是否存在key
            if (builder.getUploadFileType() == UploadFileType.VIDEO) {
                String videoKey = result.getKey();
                if (result.getState() != 6
                        || videoKey == null || videoKey.length() == 0) {
                    throw new UploadException(-300018, "got uploadId, but it's empty.");
                }
            }

            return result;
        } finally {
            // The provider is released whether the request returned or threw.
            if (InitChunkRequestBodyProvider != null) {
                InitChunkRequestBodyProvider.cleanup(true);
            }
        }
    }

    /**
     * finishPart分片完成，并生成onlineurl和key.
     *
     * @param builder        上传构建器
     * @param partUploadMeta 分片初始化结果信息
     * @param partCount      上传成功的分片数量
     * @return key 和onlineurl
     * @throws UploadException
     */
    private static UploadResult finishPart(WDUploadBuilder builder, UploadResult partUploadMeta, int partCount) throws UploadException {
        String url = WDUploadHelper.getFinishPartApiUrl(builder.isHttps(), builder.getHost(), builder.getScope(), builder.getUploadFileType());
        FinishChunkRequestBodyProvider finishChunkRequestBodyProvider = null;
        try {
            // partCount turns into the partList "1,...,n" that FinishChunkRequestBodyProvider
            // builds, so it must equal the number of chunks uploaded.
            finishChunkRequestBodyProvider = new FinishChunkRequestBodyProvider(builder, url, partUploadMeta, partCount);
            UploadResult result = request(builder, url, finishChunkRequestBodyProvider);

            return result;
        } finally {
            if (finishChunkRequestBodyProvider != null) {
                finishChunkRequestBodyProvider.cleanup(true);
            }
        }
    }


    /**
     * Uploads one chunk once: validates its size for the file type, sets status to UPLOADING, and
     * to SUCCESS only after request() returns, then adds the chunk size to the shared progress.
     * Any exception sets FAILURE and is rethrown as an UploadException tagged with the file.
     * Progress is reported in finally after every attempt, capped at 1.0; e.g. two 1,048,576-byte
     * chunks done out of 5,000,000 bytes report about 0.42.
     */
    static UploadResult uploadChunk(WDUploadBuilder builder, Chunk chunk) throws UploadException {
        RequestBodyProvider chunkUploadRequestBodyProvider = null;
        UploadResult result = null;
        try {
            builder.getUploadFileType().validateChunkSize(chunk);

            String url = WDUploadHelper.getPartApiUrl(builder.isHttps(), builder.getHost(), builder.getScope(), builder.getUploadFileType());
            chunk.status = Chunk.Status.UPLOADING;
            chunkUploadRequestBodyProvider = new ChunkUploadRequestBodyProvider(builder, url, chunk);
            result = request(builder, url, chunkUploadRequestBodyProvider, chunk);
            chunk.status = Chunk.Status.SUCCESS;

            //Increase progress. Thread safe.
            if (chunk.progressProvider != null) {
                // ChunkProgressProvider synchronizes this, since several ChunkRunnable threads
                // finish chunks at the same time.
                chunk.progressProvider.increaseProgress(chunk.chunkSize);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            chunk.status = Chunk.Status.FAILURE;

            UploadException exception = getUploadException(e);
            exception.setCurrentFile(builder.getFile());
            throw exception;
        } finally {
            if (chunkUploadRequestBodyProvider != null) {
                chunkUploadRequestBodyProvider.cleanup(true);
            }

            if (builder.getProgressListener() != null) {
                float progress = chunk.progressProvider.getProgress() * 1.0f / chunk.totalSize;
                if (progress >= 1.0f) {
                    progress = 1.0f;
                }
                builder.callOnProgress(chunk.progressProvider.getProgress(), chunk.totalSize, progress);
            }
        }
    }

    /**
     * Retries one chunk on a worker thread until it succeeds, the builder is canceled, or
     * chunk.retryCount reaches Chunk.MAX_RETRY_COUNT, so at most three attempts; the count lives
     * on the chunk, not the runnable. When every attempt fails, the last exception is stored on
     * the chunk and builder.cancel(false) is called: ChunkRunnable stops retrying on a canceled
     * builder and request() throws a cancel exception, so the other chunks sharing the builder
     * stop too. The latch is counted down in finally so uploadPartlySync's await ends even if this
     * method throws.
     */
    static class ChunkRunnable implements Runnable {
        private WDUploadBuilder builder;
        private Chunk chunk;
        private CountDownLatch countDownLatch;

        ChunkRunnable(WDUploadBuilder builder, Chunk chunk, CountDownLatch countDownLatch) {
            this.builder = builder;
            this.chunk = chunk;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            try {
                //Try to upload this chunk, but record the exception if unsuccessful.
                UploadResult chunkFileUploadResult = null;
                UploadException chunkFileUploadException = null;
                int uploadNumAttempts = 0;
                boolean isUploadSuccessful = false;
                while (chunk.retryCount < Chunk.MAX_RETRY_COUNT
                        && !isUploadSuccessful
                        && !builder.isCanceled()) {
                    try {
                        chunkFileUploadResult = uploadChunk(builder, chunk);
                        isUploadSuccessful = true;
                        chunk.uploadResult = chunkFileUploadResult;

                        if (builder.isDebug()) {
                            Log.w(TAG, "uploadPartResult:" + chunkFileUploadResult);
                        }
                    } catch (UploadException e) {
                        isUploadSuccessful = false;
                        chunkFileUploadException = e;
                    }

                    if (builder.isDebug()) {
                        Log.w(TAG, "isUploadSuccessful:" + isUploadSuccessful);
                        // uploadNumAttempts counts only this run's attempts and feeds just the
                        // debug log.
                        Log.w(TAG, "uploadNumAttempts:" + uploadNumAttempts);
                    }

                    ++chunk.retryCount;
                    ++uploadNumAttempts;
                }
                if (!isUploadSuccessful
                        && chunkFileUploadException != null) {
                    chunk.uploadException = chunkFileUploadException;

                    if (builder.isDebug()) {
                        Log.w(TAG, "uploadPartException:" + chunkFileUploadException);
                    }

                    builder.cancel(false);
                }
            } finally {
                countDownLatch.countDown();
                countDownLatch = null;
                chunk = null;
                builder = null;
            }
        }
    }

    /**********************************************************************/

    /**
     * 执行上传请求并解析结果.
     */
    private static UploadResult request(WDUploadBuilder builder, String url,
                                        final RequestBodyProvider requestBodyProvider) throws UploadException {
        // The overloads default tokenRetryCount to 0 and chunk to null; a chunk only adds the
        // chunk_* entries to the tracking data.
        return request(builder, url, requestBodyProvider, 0, null);
    }

    private static UploadResult request(WDUploadBuilder builder, String url,
                                        final RequestBodyProvider requestBodyProvider, int tokenRetryCount) throws UploadException {
        return request(builder, url, requestBodyProvider, tokenRetryCount, null);
    }

    private static UploadResult request(WDUploadBuilder builder, String url,
                                        final RequestBodyProvider requestBodyProvider, final Chunk chunk) throws UploadException {
        return request(builder, url, requestBodyProvider, 0, chunk);
    }

    /**
     * Performs one HTTP exchange and returns a result whose JSON status code is 200, throwing an
     * UploadException otherwise. Cancellation is checked before sending, after the response and
     * after parsing. A non-null body makes the request a POST. A 422 code with autoRefresh on
     * refreshes the token and recurses with tokenRetryCount + 1, so at most three refreshes and
     * four requests. Every call hands its own trackMap to builder.track in finally, so each
     * retried request is tracked separately.
     */
    private static UploadResult request(WDUploadBuilder builder, String url,
                                        final RequestBodyProvider requestBodyProvider, int tokenRetryCount, final Chunk chunk) throws UploadException {
        Request request = null;
        Response response = null;
        UploadResult result = null;
        UploadException exception = null;
        Map<String, String> trackMap = new TreeMap<String, String>();
        try {
            // A failure to read the client name is swallowed so tracking never stops the request.
            trackMap.put("upload_client", builder.getHttpClient().getName());
        } catch (Exception e) {
        }
        // Starts as "false" and becomes "true" only when the JSON status code is 200.
        trackMap.put("upload_success", "false");
        trackMap.put("http_url", url);
        trackMap.put("upload_scope", builder.getScope());
        trackMap.put("upload_policy", String.valueOf(builder.getUploadPolicy()));
        trackMap.put("upload_type", String.valueOf(builder.getUploadFileType()));
        trackMap.put("upload_canceled", String.valueOf(builder.isCanceled()));
        // The first match wins, tested in the order direct, initiatePart, finishPart, part, query;
        // contains is case-sensitive, so "initiatePart" and "finishPart" do not match "part".
        if (url != null) {
            if (url.contains("direct")) {
                trackMap.put("upload_url_type", "direct");
            } else if (url.contains("initiatePart")) {
                trackMap.put("upload_url_type", "initiatePart");
            } else if (url.contains("finishPart")) {
                trackMap.put("upload_url_type", "finishPart");
            } else if (url.contains("part")) {
                trackMap.put("upload_url_type", "part");
            } else if (url.contains("query")) {
                trackMap.put("upload_url_type", "query");
            } else {
                trackMap.put("upload_url_type", "other");
            }
        }
        if (builder.getFile() != null) {
            trackMap.put("upload_file_size", String.valueOf(builder.getFile().length()));
        }
        if (builder.getOriginalFile() != null) {
            trackMap.put("upload_file_original_size", String.valueOf(builder.getOriginalFile().length()));
        }
        if (chunk != null) {
            try {
                trackMap.put("chunk_size", String.valueOf(chunk.chunkSize));
                trackMap.put("chunk_count", String.valueOf(chunk.totalCount));
                trackMap.put("chunk_retry", String.valueOf(chunk.retryCount));
                trackMap.put("chunk_offset_from", String.valueOf(chunk.fromOffset));
                trackMap.put("chunk_offset_to", String.valueOf(chunk.toOffset));
                trackMap.put("chunk_last", String.valueOf(chunk.isLastChunk));
                trackMap.put("chunk_index", String.valueOf(chunk.index));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (builder.isCanceled()) {
                trackMap.put("upload_canceled", "true");
                if (builder.isCanceledByUser()) {
                    throw Constants.CANCELED_BY_USER;
                } else {
                    throw Constants.CANCELED_BY_CODE;
                }
            }

            request = new Request();
            request.setTag(builder.getTag()); // 标记请求标记
            request.setUrl(url); // 标记请求URL
            if (requestBodyProvider != null) {
                // cleanup(false) first releases whatever an earlier getRequestBody left open, e.g.
                // a chunk's file mapping when the 422 retry calls in again with the same provider,
                // while keeping the references needed to build the new body.
                requestBodyProvider.cleanup(false);

                RequestBody requestBody = requestBodyProvider.getRequestBody();
                if (requestBody != null) {
                    request.setMethod("POST"); // 标记为 POST 方法
                    request.setBody(requestBody); // 设置消息体
                }
            }

            //添加 User-Agent 等头
            addHeader(builder.getContext(), request);

            // In debug mode only, when the URL host is a bare IP address, a host header is set
            // from getHostForHeader.
            if (builder.isDebug()) {
                if (url != null) {
                    String domain = Uri.parse(url).getHost();
                    if (domain != null && WDUploadHelper.isIp(domain)) {
                        request.putHeader("host", builder.getHostForHeader());
                    }
                }
            }

            //Execute synchronously using internal or custom thread pool.
            response = builder.getHttpClient().upload(request);

            if (builder.isCanceled()) {
                trackMap.put("upload_canceled", "true");
                if (builder.isCanceledByUser()) {
                    throw Constants.CANCELED_BY_USER;
                } else {
                    throw Constants.CANCELED_BY_CODE;
                }
            }

            // http_time is the x-received-millis header minus x-sent-millis, e.g. 1500 - 1200 =
            // 300, and -1 when either header is missing or not a number.
            int statusCode = response.getStatusCode();
            String traceId = response.getHeader("x-trace-id");
            trackMap.put("trace_id", traceId != null ? traceId : "");

            try {
                trackMap.put("http_request_body_size", response.getRequest().getHeader("content-length"));
            } catch (Exception e) {
                trackMap.put("http_request_body_size", String.valueOf(-1));
            }

            trackMap.put("http_status_code", String.valueOf(statusCode));
            trackMap.put("http_method", request.getMethod());
            trackMap.put("http_protocol", response.getHeader("x-http-version"));
            try {
                trackMap.put("http_time", String.valueOf(
                        Long.parseLong(response.getHeader("x-received-millis")) - Long.parseLong(response.getHeader("x-sent-millis"))));
            } catch (Exception e) {
                trackMap.put("http_time", String.valueOf(-1));
            }

            if (builder.isDebug()) {
                Log.w(TAG, "request url:" + request.getUrl());
                Log.w(TAG, "request tag:" + request.getTag());
                Log.w(TAG, "request method:" + request.getMethod());
                Log.w(TAG, "statusCode:" + statusCode);
            }

            trackMap.put("upload_retry", String.valueOf(builder.isRetried()));
            trackMap.put("upload_retry_count", String.valueOf(builder.getRetryCount()));
            trackMap.put("upload_token_retry", String.valueOf(tokenRetryCount > 0));
            trackMap.put("upload_token_retry_count", String.valueOf(tokenRetryCount));

            // Only HTTP 200 reaches body parsing; any other status throws HTTP_CODE_NOT_200, which
            // the catch passes through getUploadException.
            if (statusCode != 200) {
                throw Constants.HTTP_CODE_NOT_200;
            }

            String responseBody;
            ResponseBody body = response.getBody();

            responseBody = body.string();

            try {
                trackMap.put("http_response_body_size", String.valueOf(body.contentLength()));
            } catch (Exception e) {
                trackMap.put("http_response_body_size", String.valueOf(-1));
            }

            // A body that is not valid JSON throws JSONException here, which the catch turns into
            // -300017.
            result = parseUploadResult(builder, responseBody);
            result.setTraceId(traceId);

            trackMap.put("status_code", String.valueOf(result.getCode()));
            trackMap.put("status_message", String.valueOf(result.getMessage()));
            trackMap.put("status_result_state", String.valueOf(result.getState()));
            if (result.getUploadId() != null && result.getUploadId().length() > 0) {
                trackMap.put("upload_id", String.valueOf(result.getUploadId()));
            }
            if (result.getPartId() != null && result.getPartId().length() > 0) {
                trackMap.put("upload_part_id", String.valueOf(result.getPartId()));
            }
            if (result.getKey() != null && result.getKey().length() > 0) {
                trackMap.put("upload_key", String.valueOf(result.getKey()));
            }

            if (builder.isCanceled()) {
                trackMap.put("upload_canceled", "true");
                if (builder.isCanceledByUser()) {
                    throw Constants.CANCELED_BY_USER;
                } else {
                    throw Constants.CANCELED_BY_CODE;
                }
            }

            // The JSON status code, not the HTTP status, decides the outcome: 200 marks success,
            // 421 calls onLogin, and 423 calls onLogin unless the builder reports a login with a
            // non-empty userId and token. Unless a 422 retry returned, any code other than 200
            // ends in an UploadException carrying that code and message.
            switch (result.getCode()) {
                case 200:
                    trackMap.put("upload_success", "true");
                    break;
                case 421:
                    builder.callOnLogin();
                    break;
                case 422:
                    // With autoRefresh on and fewer than three token retries, refreshToken is
                    // tried: if it throws, an UploadException with this 422 code is thrown; if it
                    // returns false, onLogin is called; if it returns true, the same URL and
                    // provider are requested again.
                    if (builder.autoRefresh() && tokenRetryCount < 3) {
                        boolean refreshed;
                        try {
                            refreshed = builder.refreshToken();
                        } catch (Throwable e) {
                            throw new UploadException(result.getCode(), result.getMessage());
                        }
                        if (refreshed) {
                            tokenRetryCount++;
                            return request(builder, url, requestBodyProvider, tokenRetryCount, chunk);
                        } else {
                            builder.callOnLogin();
                        }
                    }
                    break;
                case 423:
                    boolean isLogin = builder.isLogin();
                    String userId = builder.getUserId();
                    String token = builder.getToken();
                    if (isLogin
                            && !TextUtils.isEmpty(userId)
                            && !TextUtils.isEmpty(token)) {
                    } else {
                        builder.callOnLogin();
                    }
                    break;
            }

            if (result.getCode() != 200) {
                throw new UploadException(result.getCode(), result.getMessage());
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();

            exception = getUploadException(e);
            exception.setCurrentFile(builder.getFile());
            exception.setUploadResult(result);

            trackMap.put("status_code", String.valueOf(exception.getCode()));
            trackMap.put("status_message", String.valueOf(exception.getMessage()));

            trackMap.put("upload_retry", String.valueOf(builder.isRetried()));
            trackMap.put("upload_retry_count", String.valueOf(builder.getRetryCount()));

            trackMap.put("upload_token_retry", String.valueOf(tokenRetryCount > 0));
            trackMap.put("upload_token_retry_count", String.valueOf(tokenRetryCount));

            throw exception;
        } finally {
            // For chunked uploads, the first request made after uploadPartlySync stored
            // chunk_finish_start, the finishPart request, turns it into chunk_finish and also
            // chunk_total_time from chunk_start; removeTrack takes the keys out, so later requests
            // skip this step.
            if (builder.getUploadPolicy() == UploadPolicy.CHUNK) {
                try {
                    String chunkFinishStartStr = builder.removeTrack("chunk_finish_start");
                    if (chunkFinishStartStr != null && chunkFinishStartStr.length() > 0) {
                        builder.addTrack("chunk_finish",
                                String.valueOf(System.currentTimeMillis() - Long.parseLong(chunkFinishStartStr)));

                        String chunkStartStr = builder.removeTrack("chunk_start");
                        if (chunkStartStr != null && chunkStartStr.length() > 0) {
                            builder.addTrack("chunk_total_time",
                                    String.valueOf(System.currentTimeMillis() - Long.parseLong(chunkStartStr)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Device state from ThorDetector goes into the tracking map; a failure in any probe is
            // printed and skips the probes after it, but builder.track still runs.
            try {
                // 是否断网
                trackMap.put("device_network_state", ThorDetector.getNetworkDetailState(builder.getContext()));
                trackMap.put("device_network_available", String.valueOf(ThorDetector.isNetworkAvailable(builder.getContext())));
                trackMap.put("device_network_blocked", String.valueOf(ThorDetector.isNetworkBlocked(builder.getContext())));
                trackMap.put("device_idle", String.valueOf(ThorDetector.isDeviceIdle(builder.getContext())));
                trackMap.put("device_parallel", String.valueOf(ThorDetector.isParallel(builder.getContext())));
                // 是否 Hook
                trackMap.put("device_hook", String.valueOf(ThorDetector.isHook(builder.getContext())));
                // 是否模拟器
                trackMap.put("device_emulator", String.valueOf(ThorDetector.isEmulator(builder.getContext())));
                // 是否 ROOT 过
                trackMap.put("device_root", String.valueOf(ThorDetector.isRoot(builder.getContext())));
            }catch (Exception e){
                e.printStackTrace();
            }

            builder.track(trackMap);
        }
    }

    /**
     * Adds the same four headers to each request: a user agent built from the context, plus
     * origin, referer and referrer; a null request is ignored.
     */
    private static void addHeader(Context context, Request request) {
        if (request == null) {
            return;
        }

        // 设置系统标准 User-Agent
        request.putHeader("user-agent", UploadUserAgent.from(context));
        // 设置 Origin 头
        request.putHeader("origin", "android.shop.example");
        // 设置 Referer 头
        request.putHeader("referer", "https://android.shop.example");
        // 设置 Referrer 头
        request.putHeader("referrer", "https://android.shop.example");
    }

    /**
     * Parses a reply shaped as {"status":{"code","message"},"result":{...}} and keeps the raw body
     * on the result. A missing status or result object leaves the UploadResult's own defaults,
     * while missing fields inside them read as 0 or "" through optInt and optString.
     */
    private static UploadResult parseUploadResult(WDUploadBuilder builder, String responseBody) throws JSONException {
        if (builder.isDebug()) {
            Log.w(TAG, "result:" + responseBody);
        }

        JSONObject rootObject = new JSONObject(responseBody);
        JSONObject statusObject = rootObject.optJSONObject("status");
        JSONObject resultObject = rootObject.optJSONObject("result");

        UploadResult result = new UploadResult();
        result.setRawData(responseBody);

        if (statusObject != null) {
            result.setCode(statusObject.optInt("code"));
            result.setMessage(statusObject.optString("message"));
        }

        if (resultObject != null) {
            result.setKey(resultObject.optString("key"));
            result.setState(resultObject.optInt("state"));
            result.setUrl(resultObject.optString("url"));
            result.setInnerUrl(resultObject.optString("innerUrl"));
            result.setVideoId(resultObject.optString("id"));
            result.setVideoThumbnail(resultObject.optString("thumbnail"));
            result.setVideoGifUrl(resultObject.optString("gifUrl"));
            result.setUploadId(resultObject.optString("uploadId"));
            result.setPartId(resultObject.optString("partId"));

            // For DOC results with status code 200 and state 0, innerUrl is replaced by a private
            // download URL built from url by WDUploadHelper.getPrivateDownloadUrl.
            if (builder.getUploadFileType() == UploadFileType.DOC) {
                if (result.getCode() == 200
                        && result.getState() == 0) {
                    // 私有文件地址
                    result.setInnerUrl(WDUploadHelper.getPrivateDownloadUrl(result.getUrl(), 172800L));
                }
            }

            // 视频多清晰度
            JSONObject videosObject = resultObject.optJSONObject("videos");
            // Only entries with a non-empty key and a non-empty string value are kept; e.g.
            // {"a":"u1","b":""} keeps just "a".
            if (videosObject != null) {
                Iterator<String> iterator = videosObject.keys();
                if (iterator != null) {
                    Map<String, String> videos = new HashMap<String, String>();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key != null && key.length() != 0) {
                            String value = videosObject.optString(key);
                            if (value != null && value.length() != 0) {
                                videos.put(key, value);
                            }
                        }
                    }

                    result.setVideos(videos);
                }
            }
        }

        return result;
    }

    /**
     * Maps any Throwable to an UploadException code. Order matters because instanceof also matches
     * subclasses: SocketTimeoutException is an InterruptedIOException, and SSLException,
     * ConnectException, NoRouteToHostException, UnknownHostException and FileNotFoundException are
     * all IOExceptions, so each is tested before the generic IOException branch. An
     * UploadException is returned as is, null gives -300000, and anything unmatched gives -300000
     * unless its message equals "jni error" ignoring case, which gives -300016.
     */
    private static UploadException getUploadException(Throwable e) {
        if (e == null) {
            return new UploadException(-300000, "未知错误");
        } else if (e instanceof UploadException) {
            return ((UploadException) e);
        } else if (e instanceof NetworkOnMainThreadException) {
            e.printStackTrace();
            return new UploadException(-300002, e.getMessage());
        } else if (e instanceof IllegalArgumentException) {
            e.printStackTrace();

            String errMsg = e.getMessage();
            // An IllegalArgumentException whose message mentions an unexpected TLS version gets
            // its own code, -300008.
            if (errMsg != null && errMsg.contains("Unexpected TLS version")) {
                return new UploadException(-300008, e.getMessage());
            }

            return new UploadException(-300000, e.getMessage());
        } else if (e instanceof OutOfMemoryError) {
            e.printStackTrace();
            return new UploadException(-300012, e.getMessage());
        } else if (e instanceof SecurityException) {
            e.printStackTrace();
            return new UploadException(-300013, e.getMessage());
        } else if (e instanceof UnsatisfiedLinkError) {
            e.printStackTrace();
            return new UploadException(-300014, e.getMessage());
        } else if (e instanceof NullPointerException) { 
        	e.printStackTrace();
            return new UploadException(-300015, e.getMessage());
        } else if (e instanceof JSONException) { 
        	e.printStackTrace();
            return new UploadException(-300017, e.getMessage());
        } else if (e instanceof SSLException) {
            e.printStackTrace();
            return new UploadException(-300003, e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            e.printStackTrace();
            return new UploadException(-300004, e.getMessage());
        } else if (e instanceof ConnectException) {
            e.printStackTrace();
            return new UploadException(-300005, e.getMessage());
        } else if (e instanceof InterruptedIOException) {
            e.printStackTrace();
            return new UploadException(-300006, e.getMessage());
        } else if (e instanceof NoRouteToHostException) {
            e.printStackTrace();
            return new UploadException(-300024, e.getMessage());
        } else if (e instanceof UnknownHostException) {
            e.printStackTrace();
            return new UploadException(-300007, e.getMessage());
        } else if (e instanceof NetworkChangedException) {
            e.printStackTrace();
            return new UploadException(-300025, e.getMessage());
        } else if (e instanceof InternetDisconnectedException) {
            e.printStackTrace();
            return new UploadException(-300026, e.getMessage());
        } else if (e instanceof ProxyException) {
            e.printStackTrace();
            return new UploadException(-300027, e.getMessage());
        } else if (e instanceof EmptyResponseException) {
            e.printStackTrace();
            return new UploadException(-300028, e.getMessage());
        } else if (e instanceof SpdyProtocolException) {
            e.printStackTrace();
            return new UploadException(-300029, e.getMessage());
        } else if (e instanceof FileNotFoundException) {
            e.printStackTrace();
            return new UploadException(-300009, e.getMessage());
        } else if (e instanceof IOException) {
            e.printStackTrace();

            // A plain IOException with a cause gets -300030 with its stack trace flattened into
            // the message; without a cause it gets -300010 with the message alone.
            String exceptionMsg = e.getMessage();
            String stackTraceStr = e.getCause() != null ? getStackTraceString(e) : null;
            if (stackTraceStr != null
                    && stackTraceStr.length() != 0) {
                return new UploadException(-300030, exceptionMsg + " stacktrace:" + stackTraceStr);
            }

            return new UploadException(-300010, exceptionMsg);
        } else {
            e.printStackTrace();

            if ("jni error".equalsIgnoreCase(e.getMessage())) {
                return new UploadException(-300016, e.getMessage());
            }

            return new UploadException(-300000, e.getMessage());
        }
    }

    /**
     * Prints the full stack trace of tr, causes included, into a string and turns each tab,
     * newline and carriage return into "|", so "IOException: x\n\tat a.b()" becomes "IOException:
     * x||at a.b()". Null input gives null, and if printing fails the message is returned instead.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return null;
        }

        Throwable t = tr;
        while (t != null) {
            t = t.getCause();
        }

        try {
            StringBuilder sb = new StringBuilder();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.flush();
            sb.append(sw.toString());
            String stackTraceStr = sb.toString();

            // 合并为单行
            return stackTraceStr.replaceAll("[\t\n\r]", "|");
        } catch (Exception e) {
            e.printStackTrace();

            return tr != null ? tr.getMessage() : null;
        }
    }

    /**
     * Supplies request bodies to request(), which calls cleanup(false) right before each
     * getRequestBody, so implementations must accept that call before their first body. Owners
     * call cleanup(true) once the exchange is over; it clears the references, so the provider must
     * not be used afterwards.
     */
    interface RequestBodyProvider {
        /**
         * 获取RequestBody
         */
        RequestBody getRequestBody() throws UploadException;

        /**
         * 清理 RequestBody
         *
         * @param cleanupAll true：清理所有资源，false：清理 RequestBody 资源
         */
        void cleanup(boolean cleanupAll);
    }

    /**
     * Body for initPart: userId, duid and token as form fields, each null sent as "", plus for
     * VIDEO every extra parameter with a non-empty key, null values sent as "". No file bytes are
     * sent at this step.
     */
    static class InitChunkRequestBodyProvider implements RequestBodyProvider {
        private WDUploadBuilder builder;
        private String url;

        InitChunkRequestBodyProvider(WDUploadBuilder builder, String url) {
            this.builder = builder;
            this.url = url;
        }

        @Override
        public RequestBody getRequestBody() throws UploadException {
            // 构造 request 主体
            String userId = builder.getUserId();
            String duid = builder.getDUID();
            String token = builder.getToken();
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getTag());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "******"));
                Log.w(TAG, "file path:" + builder.getFile());
                Log.w(TAG, "file exists:" + builder.getFile().exists());
                Log.w(TAG, "file type:" + builder.getUploadFileType());
            }

            // POST 数据
            MultipartBuilder multipartBuilder = MultipartBuilder.create().setMediaType("multipart/form-data");
            multipartBuilder.addPart(builder.getHttpClient().createPart("userId", userId != null ? userId : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("duid", duid != null ? duid : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("token", token != null ? token : ""));

            if (builder.getUploadFileType() == UploadFileType.VIDEO) {
                Map<String, String> extraParams = builder.getExtraParams();
                if(extraParams != null && extraParams.size() > 0) {
                    for(String extraKey : extraParams.keySet()) {

                        if(extraKey != null && extraKey.length() > 0) {
                            String extraValue = extraParams.get(extraKey);
                            // extraValue 为 null，则用 ""
                            multipartBuilder.addPart(builder.getHttpClient().createPart(extraKey, extraValue != null ? extraValue : ""));
                        }
                    }
                }
            }

            return builder.getHttpClient().createRequestBody(multipartBuilder);
        }

        @Override
        public void cleanup(boolean cleanupAll) {
            if (cleanupAll) {
                this.url = null;
                this.builder = null;
            }
        }
    }

    /**
     * Body for one chunk: credentials, uploadId, partId (the 1-based chunk index), key when
     * non-empty, the chunk's MD5 when computed, and the chunk bytes from a read-only mapping of
     * chunkSize bytes at fromOffset; e.g. chunk 5 of the earlier example maps 805,696 bytes at
     * 4,194,304. The file, channel and mapping stay open after getRequestBody returns, since the
     * returned body is built on the mapping, and are released by cleanup.
     */
    static class ChunkUploadRequestBodyProvider implements RequestBodyProvider {
        private WDUploadBuilder builder;
        private String url;
        private Chunk chunk;

        private RandomAccessFile chunkFile = null;
        private FileChannel chunkFileChannel = null;
        private MappedByteBuffer chunkFileByteBuffer = null;

        ChunkUploadRequestBodyProvider(WDUploadBuilder builder, String url, Chunk chunk) {
            this.builder = builder;
            this.url = url;
            this.chunk = chunk;
        }

        @Override
        public RequestBody getRequestBody() throws UploadException {
            // 构造文件 request 主体
            String userId = builder.getUserId();
            String duid = builder.getDUID();
            String token = builder.getToken();
            String chunkFileMD5 = WDUploadHelper.getFileMD5(builder.getFile(), chunk);
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getTag());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "******"));
                Log.w(TAG, "chunkMD5:" + chunkFileMD5);
                Log.w(TAG, "chunk:" + chunk);
            }

            // POST 数据
            MultipartBuilder multipartBuilder = MultipartBuilder.create().setMediaType("multipart/form-data");
            multipartBuilder.addPart(builder.getHttpClient().createPart("userId", userId != null ? userId : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("duid", duid != null ? duid : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("token", token != null ? token : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("uploadId", chunk.uploadId));
            multipartBuilder.addPart(builder.getHttpClient().createPart("partId", String.valueOf(chunk.index)));
            if (chunk.key != null && chunk.key.length() > 0) {
                multipartBuilder.addPart(builder.getHttpClient().createPart("key", chunk.key));
            }
            if (chunkFileMD5 != null) {
                multipartBuilder.addPart(builder.getHttpClient().createPart("md5", chunkFileMD5));
            }

            // 将文件指定区域的字节数据映射到内存, 封装成 RequestBody
            try {
                chunkFile = new RandomAccessFile(builder.getFile(), "r");
                chunkFileChannel = chunkFile.getChannel();
                chunkFileByteBuffer = chunkFileChannel.map(FileChannel.MapMode.READ_ONLY, chunk.fromOffset, chunk.chunkSize);
                multipartBuilder.addPart(builder.getHttpClient().createPart("part", builder.getFile().getName(), builder.getHttpClient().createRequestBody("application/octet-stream", chunkFileByteBuffer)));

                return builder.getHttpClient().createRequestBody(multipartBuilder);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing file gives -300009, matching getUploadException; any other IOException
                // while mapping gives -300011.
                throw new UploadException(-300009, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                throw new UploadException(-300011, e.getMessage());
            }
        }

        @Override
        public void cleanup(boolean cleanupAll) {
            // Releases the mapping through WDUploadHelper.cleanMappedByteBuffer, then closes the
            // channel and the file, only printing a close failure; with cleanupAll the references
            // are dropped as well.
            if (chunkFileByteBuffer != null) {
                WDUploadHelper.cleanMappedByteBuffer(chunkFileByteBuffer);
            }

            if (chunkFileChannel != null) {
                try {
                    chunkFileChannel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (chunkFile != null) {
                try {
                    chunkFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cleanupAll) {
                this.url = null;
                this.chunk = null;
                this.builder = null;
            }
        }
    }

    /**
     * Body for finishPart: partList names every chunk index from 1 to chunkCount separated by
     * commas, e.g. 3 chunks give "1,2,3" and 0 give "". Non-video uploads send the unadjust and
     * prv flags; videos send the key from initPart and their extra parameters instead. The MD5 of
     * the whole file is added when computed.
     */
    static class FinishChunkRequestBodyProvider implements RequestBodyProvider {
        private WDUploadBuilder builder;
        private String url;
        private UploadResult initPartResult;
        private int chunkCount;

        FinishChunkRequestBodyProvider(WDUploadBuilder builder, String url, UploadResult initPartResult, int chunkCount) {
            this.builder = builder;
            this.url = url;
            this.initPartResult = initPartResult;
            this.chunkCount = chunkCount;
        }

        @Override
        public RequestBody getRequestBody() throws UploadException {
            // 构造 request 主体
            String userId = builder.getUserId();
            String duid = builder.getDUID();
            String token = builder.getToken();
            StringBuilder partListBuilder = new StringBuilder();
            for (int i = 0; i < chunkCount; i++) {
                partListBuilder.append(i + 1);

                if (i != chunkCount - 1) {
                    partListBuilder.append(",");
                }
            }
            String partList = partListBuilder.toString();
            String fileMD5 = WDUploadHelper.getFileMD5(builder.getFile());
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getTag());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "******"));
                Log.w(TAG, "uploadId:" + initPartResult.getUploadId());
                Log.w(TAG, "videoKey:" + initPartResult.getKey());
                Log.w(TAG, "unadjust:" + String.valueOf(builder.isForceUnAdjust()));
                Log.w(TAG, "private:" + String.valueOf(builder.isForcePrivate()));
                Log.w(TAG, "partList:" + partList);
                Log.w(TAG, "fileMD5:" + fileMD5);
            }

            // POST 数据
            MultipartBuilder multipartBuilder = MultipartBuilder.create().setMediaType("multipart/form-data");
            multipartBuilder.addPart(builder.getHttpClient().createPart("userId", userId != null ? userId : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("duid", duid != null ? duid : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("token", token != null ? token : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("uploadId", initPartResult.getUploadId()));
            if (builder.getUploadFileType() != UploadFileType.VIDEO) {
                multipartBuilder.addPart(builder.getHttpClient().createPart("unadjust", String.valueOf(builder.isForceUnAdjust())));
                multipartBuilder.addPart(builder.getHttpClient().createPart("prv", String.valueOf(builder.isForcePrivate())));
            } else {
                multipartBuilder.addPart(builder.getHttpClient().createPart("key", initPartResult.getKey()));
            }
            multipartBuilder.addPart(builder.getHttpClient().createPart("partList", partList));
            if (fileMD5 != null) {
                multipartBuilder.addPart(builder.getHttpClient().createPart("md5", fileMD5));
            }

            if (builder.getUploadFileType() == UploadFileType.VIDEO) {
                Map<String, String> extraParams = builder.getExtraParams();
                if(extraParams != null && extraParams.size() > 0) {
                    for(String extraKey : extraParams.keySet()) {
                        if(extraKey != null && extraKey.length() > 0) {
                            String extraValue = extraParams.get(extraKey);
                            // extraValue 为 null，则用 ""
                            multipartBuilder.addPart(builder.getHttpClient().createPart(extraKey, extraValue != null ? extraValue : ""));
                        }
                    }
                }
            }

            return builder.getHttpClient().createRequestBody(multipartBuilder);
        }

        @Override
        public void cleanup(boolean cleanupAll) {
            if (cleanupAll) {
                this.url = null;
                this.initPartResult = null;
                this.builder = null;
            }
        }
    }

    static class DirectUploadRequestBodyProvider implements RequestBodyProvider {
        private WDUploadBuilder builder;
        private String url;

        DirectUploadRequestBodyProvider(WDUploadBuilder builder, String url) {
            this.builder = builder;
            this.url = url;
        }

        @Override
        public RequestBody getRequestBody() throws UploadException {
            String userId = builder.getUserId();
            String duid = builder.getDUID();
            String token = builder.getToken();
            String unAdjust = String.valueOf(builder.isForceUnAdjust());
            String prv = String.valueOf(builder.isForcePrivate());
            String fileMD5 = WDUploadHelper.getFileMD5(builder.getFile());
            if (builder.isDebug()) {
                Log.w(TAG, "tag:" + builder.getTag());
                Log.w(TAG, "url:" + url);
                Log.w(TAG, "userId:" + userId);
                Log.w(TAG, "duid:" + duid);
                Log.w(TAG, "token:" + (TextUtils.isEmpty(token) ? token : "******"));
                Log.w(TAG, "unAdjust:" + unAdjust);
                Log.w(TAG, "private:" + prv);
                Log.w(TAG, "fileMD5:" + fileMD5);
                Log.w(TAG, "file path:" + builder.getFile());
                Log.w(TAG, "file exists:" + builder.getFile().exists());
                Log.w(TAG, "file type:" + builder.getUploadFileType());
            }

            // POST 数据
            MultipartBuilder multipartBuilder = MultipartBuilder.create().setMediaType("multipart/form-data");
            multipartBuilder.addPart(builder.getHttpClient().createPart("userId", userId != null ? userId : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("duid", duid != null ? duid : ""));
            multipartBuilder.addPart(builder.getHttpClient().createPart("token", token != null ? token : ""));

            if (fileMD5 != null) {
                multipartBuilder.addPart(builder.getHttpClient().createPart("md5", fileMD5));
            }

            // 文档加私有签名
            if (builder.getUploadFileType() == UploadFileType.DOC) {
                String sign = WDUploadHelper.sign(fileMD5);
                if (builder.isDebug()) {
                    Log.w(TAG, "sign:" + sign);
                }
                String signString = sign != null ? sign : "";
                multipartBuilder.addPart(builder.getHttpClient().createPart("sign", signString));
            }

            if (builder.getUploadFileType() == UploadFileType.VIDEO) {
                Map<String, String> extraParams = builder.getExtraParams();
                if(extraParams != null && extraParams.size() > 0) {
                    for(String extraKey : extraParams.keySet()) {
                        if(extraKey != null && extraKey.length() > 0) {
                            String extraValue = extraParams.get(extraKey);
                            // extraValue 为 null，则用 ""
                            multipartBuilder.addPart(builder.getHttpClient().createPart(extraKey, extraValue != null ? extraValue : ""));
                        }
                    }
                }
            }

            multipartBuilder
                    .addPart(builder.getHttpClient().createPart("file", builder.getFile().getName(), builder.getHttpClient().createRequestBody("*/*", builder.getFile())))
                    .addPart(builder.getHttpClient().createPart("unadjust", unAdjust))
                    .addPart(builder.getHttpClient().createPart("prv", prv));

            RequestBody requestBody = builder.getHttpClient().createRequestBody(multipartBuilder);
            if (builder.getProgressListener() != null) {
                requestBody.withProgress(new DirectUploadRequestProgressListener(builder, builder.isRetried()));
            }

            return requestBody;
        }

        @Override
        public void cleanup(boolean cleanupAll) {
            if (cleanupAll) {
                this.url = null;
                this.builder = null;
            }
        }

        /**
         * Forwards body upload progress to the builder, capped at 1.0. On a retried upload only
         * the final 1.0 report is forwarded, so partial values are not reported a second time;
         * after cleanup clears the builder, reports are ignored.
         */
        static class DirectUploadRequestProgressListener implements Cleanable, ProgressListener {
            private WDUploadBuilder builder;
            private boolean retried;

            DirectUploadRequestProgressListener(WDUploadBuilder builder, boolean retried) {
                this.builder = builder;
                this.retried = retried;
            }

            @Override
            public void onProgressChanged(long totalBytes, long remainingBytes, float percent) {
                if (builder == null) {  // null pointer  check
                    return;
                }

                float progress = percent;
                if (progress >= 1.0f) {
                    progress = 1.0f;
                }

                if (retried) {
                    // 重试时，只允许直接上传到 100%
                    if (progress >= 1.0f) {
                        builder.callOnProgress(totalBytes, remainingBytes, progress);
                    }
                } else {
                    // 非重试，直接上传进度
                    builder.callOnProgress(totalBytes, remainingBytes, progress);
                }
            }

            @Override
            public void cleanup() {
                this.builder = null;
            }
        }
    }

    /**
     * Shared by all chunks of one upload and updated from several ChunkRunnable threads, hence the
     * synchronized methods.
     */
    static class ChunkProgressProvider implements ProgressProvider {
        long progress = 0;

        @Override
        public synchronized long getProgress() {
            return progress;
        }

        @Override
        public synchronized void increaseProgress(long deltalLength) {
            this.progress += deltalLength;
        }

        @Override
        public synchronized void decreaseProgress(long deltalLength) {
            this.progress -= deltalLength;
        }
    }

    /**
     * One byte range of the file: index is 1-based and is sent as partId, fromOffset and toOffset
     * are inclusive so toOffset = fromOffset + chunkSize - 1, and status moves from IDLE to
     * UPLOADING and then to SUCCESS or FAILURE. retryCount persists across attempts and stops
     * ChunkRunnable at MAX_RETRY_COUNT.
     */
    static class Chunk {
        static final int MAX_RETRY_COUNT = 3;
        int index;
        String uploadId;
        String key;
        boolean isLastChunk;
        long fromOffset;
        long toOffset;
        long chunkSize;
        long totalSize;
        int totalCount;

        Status status = Status.IDLE;
        UploadResult uploadResult;
        UploadException uploadException;
        int retryCount = 0;  // 重试次数
        ProgressProvider progressProvider;

        @Override
        public String toString() {
            return "Chunk{" +
                    "index=" + index +
                    ", uploadId='" + uploadId + '\'' +
                    ", key='" + key + '\'' +
                    ", isLastChunk=" + isLastChunk +
                    ", fromOffset=" + fromOffset +
                    ", toOffset=" + toOffset +
                    ", chunkSize=" + chunkSize +
                    ", totalSize=" + totalSize +
                    ", totalCount=" + totalCount +
                    ", status=" + status +
                    ", uploadResult=" + uploadResult +
                    ", uploadException=" + uploadException +
                    ", retryCount=" + retryCount +
                    ", progressProvider=" + progressProvider +
                    '}';
        }

        enum Status {
            IDLE,
            UPLOADING,
            SUCCESS,
            FAILURE

        }
    }

    /**
     * Running byte count behind the progress callbacks: BatchUploadProgress adds whole files and
     * ChunkProgressProvider adds finished chunks.
     */
    interface ProgressProvider {
        long getProgress();

        void increaseProgress(long deltalLength);

        void decreaseProgress(long deltalLength);
    }
}
