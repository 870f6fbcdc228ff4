package com.jalnelix.android.lib.protocol.download;

import android.os.Build;
import android.os.Looper;

import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.callback.DownloadCallback;
import com.jalnelix.android.lib.client.core.callback.ResponseCallback;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.client.core.cancellable.CancellableFutureTask;
import com.jalnelix.android.lib.client.core.progress.ProgressListener;
import com.jalnelix.android.lib.protocol.thor.ThreadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Holds the HttpClient that every request, task submission and cancellation goes through, plus the
 * strict flag consulted before ranged downloads; both are plain fields read again on each call, so
 * setStrict and the useX methods affect work started after them.
 */
class WDDownloadImpl {

    /**
     * Set by the constructor and replaced only by the useX methods; cancel and cancelAll delegate
     * to whichever client is current at the time they are called.
     */
    private HttpClient httpClient;
    /**
     * When true, the multi-part and resume paths stop unless the HEAD response carries
     * "accept-ranges: bytes". When false, the default, ranged requests are sent anyway, and a
     * server that does not answer 206 is caught later: per part in checkAndGetStartLength, or by
     * the status check in resumeDownloadFile.
     */
    private boolean strict = false;

    WDDownloadImpl() {
        try{
            // Prefers the Cronet-backed factory and falls back to the OkHttp one when anything at
            // all is thrown; if the fallback throws too, the exception leaves the constructor and
            // no instance is created.
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory",null).getHttpClient();
        } catch (Throwable ignored) {
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory",null).getHttpClient();
        }
    }

    public void setStrict(boolean isStrict){
        // Read when parseSuccess or getResumeFileContentLength inspects a HEAD response, so a
        // change applies to downloads whose HEAD response has not been checked yet.
        this.strict = isStrict;
    }

    /**
     * On failure the current client is kept and only the stack trace is printed, so the caller
     * cannot tell from the return whether the switch happened.
     */
    public void useCronet(){
        try{
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.cronet.CronetClientFactory",null).getHttpClient();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keep-on-failure rule as useCronet, for the OkHttp factory.
     */
    public void useOkHttp(){
        try{
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory",null).getHttpClient();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keep-on-failure rule, for the HttpURLConnection factory.
     */
    public void useHttpUrlConnection(){
        try{
            httpClient = HttpClientFactory.PROVIDER.getHttpClientFactory("com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory",null).getHttpClient();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步下载，不支持UI线程直接调用，否则会ANR，请在子线程中调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param path 目标文件路径
     * @throws IOException io错误
     * @return 是否成功
     */
    public boolean singleDownloadSync(String tag, File path) throws Throwable {
        // The tag doubles as the URL here; every overload in this class that omits url follows the
        // same convention.
        return singleDownloadSync(tag, tag, path,null);
    }

    public boolean singleDownloadSync(String tag, File path, String md5) throws Throwable {
        // Tag-as-URL form that also verifies the given MD5 after the download.
        return singleDownloadSync(tag, tag, path,md5);
    }

    /**
     * 同步下载，不支持UI线程直接调用，否则会ANR，请在子线程中调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param url  下载地址
     * @param path 目标文件路径
     * @throws IOException io错误
     * @return 是否成功
     */
    public boolean singleDownloadSync(String tag, String url, File path) throws Throwable {
        // No MD5 is checked on this form.
        return singleDownloadSync(tag, url, path,null);
    }

    /**
     * 同步下载，不支持UI线程直接调用，否则会ANR，请在子线程中调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param url  下载地址
     * @param path 目标文件路径
     * @throws IOException io错误
     * @return 是否成功
     */
    public boolean singleDownloadSync(String tag, String url, File path,String md5) throws Throwable {
        // Blocking call into the client; the file checked below is the same path handed to the
        // client, with no temp copy in between.
        boolean result = httpClient.easyDownloadFile(tag, url, path);
        //md5校验，不一致则删除
        if(result) {
            // Skipped when md5 is null or empty. getFileMD5 yields lowercase hex or null when the
            // file cannot be read; equalsIgnoreCase(null) is false, so an unreadable file counts
            // as a mismatch. Deletion is tried twice, its result ignored, before the exception is
            // thrown.
            if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(getFileMD5(path))) {
                if (!path.delete()) {
                    path.delete();
                }
                throw new IOException("目标文件存在，但文件md5校验失败(单文件同步)");
            }
        }
        // A false result comes back without any MD5 check, so only a true result has been
        // verified.
        return result;
    }

    /**
     * 异步下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable singleDownloadAsync(String tag, File path
            , final WDSingleDownloadCallback callback) {
        return singleDownloadAsync(tag, tag, path, null, callback);
    }

    public Cancellable singleDownloadAsync(String tag, File path, final String expectMD5
            , final WDSingleDownloadCallback callback) {
        return singleDownloadAsync(tag, tag, path, expectMD5, callback);
    }

    /**
     * 异步下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable singleDownloadAsync(String tag, String url, File path
            , final WDSingleDownloadCallback callback) {
        return singleDownloadAsync(tag,url,path,null,callback);
    }

    /**
     * 异步下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable singleDownloadAsync(String tag, String url, final File path, final String expectMD5
            , final WDSingleDownloadCallback callback) {
        // Throws on the caller's thread instead of reporting through the callback; the other async
        // entry points guard url the same way.
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        // With no callback the client receives null, so neither progress reporting nor the MD5
        // check runs for this download.
        DownloadCallback callbackWrap = null;
        if(callback!=null) {
            callbackWrap = new DownloadCallback() {
                @Override
                public void onSuccess(Response response, final File file) {
                    // Taken from the response body before the MD5 check, so the size passed to
                    // onSuccess is the body's declared length rather than the file's length on
                    // disk.
                    final long contentLength = response.getBody().contentLength();
                    //md5校验，不一致则删除
                    if (expectMD5 != null && expectMD5.length() > 0 ){
                        String destMD5 = getFileMD5(file);
                        if(!expectMD5.equalsIgnoreCase(destMD5)) {
                            if (!file.delete()) {
                                file.delete();
                            }
                            onFail(new IOException("目标文件存在，但文件md5校验失败(单文件异步)"));
                            return;
                        }
                    }
                    if (callback != null) {
                        // WDUIThread marks callbacks that must run on the main thread: when the
                        // current thread's id equals the main looper thread's id the call is made
                        // directly, otherwise it is posted; every other dispatch block in this
                        // class uses the same test.
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onSuccess(file, contentLength);
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(file, contentLength);
                                    }
                                });
                            }
                        } else {
                            // Callbacks without WDUIThread run on whatever thread the client used
                            // to report success.
                            callback.onSuccess(file, contentLength);
                        }
                    }
                }

                @Override
                public void onFail(final Throwable error) {
                    if (callback != null) {
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onFail(error);
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(error);
                                    }
                                });
                            }
                        } else {
                            callback.onFail(error);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(final long currentSize, final long totalSize
                        , final float progress, final long networkSpeed) {
                    // The progress values arrive as final parameters, so a posted runnable reports
                    // the values of this event even if later events are delivered before it runs.
                    if (callback != null) {
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onDownloadProgress(currentSize,totalSize,progress,networkSpeed);
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloadProgress(currentSize,totalSize,progress,networkSpeed);
                                    }
                                });
                            }
                        } else {
                            callback.onDownloadProgress(currentSize,totalSize,progress,networkSpeed);
                        }
                    }
                }
            };
        }
        // The tag is passed to the client along with the request, so cancel(tag), which delegates
        // to the client, can refer to this download.
        return httpClient.easyDownloadFileAsync(tag,url,path,callbackWrap);
    }

    /**
     * 同步多线程下载，支持UI线程(不建议)和异步线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     */
    public void multiDownloadSync(String tag, File path, WDMultiDownloadCallback callback) {
        // Four parts is the default whenever no count is given.
        multiDownloadSync(tag, tag, 4, path, null, callback);
    }

    public void multiDownloadSync(String tag, File path, String expectMD5, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, tag, 4, path, expectMD5, callback);
    }

    /**
     * 同步多线程下载，支持UI线程(不建议)和异步线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     * @param parts    下载线程数
     */
    public void multiDownloadSync(String tag, int parts, File path, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, tag, parts, path, null, callback);
    }

    public void multiDownloadSync(String tag, int parts, File path, String expectMD5, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, tag, parts, path, expectMD5, callback);
    }

    /**
     * 同步多线程下载，支持UI线程(不建议)和异步线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     */
    public void multiDownloadSync(String tag, String url, File path, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, url, 4, path, null, callback);
    }

    public void multiDownloadSync(String tag, String url, File path, String expectMD5, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, url, 4, path, expectMD5, callback);
    }

    /**
     * 同步多线程下载，支持UI线程(不建议)和异步线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     * @param parts    下载线程数
     */
    public void multiDownloadSync(String tag, String url, int parts, File path, WDMultiDownloadCallback callback) {
        multiDownloadSync(tag, url, parts, path, null, callback);
    }

    /**
     * Blocks the calling thread for the whole download: the HEAD request is synchronous and
     * parseSuccess waits on a latch until every part has called back. Every outcome, including
     * exceptions from parseSuccess, reaches the callback rather than the caller.
     */
    public void multiDownloadSync(String tag, final String url, int parts, final File path, final String expectMD5
            , final WDMultiDownloadCallback callback) {
        Request httpRequest = new Request(url);
        // Only headers are needed: parseSuccess reads content-length and, in strict mode,
        // accept-ranges from this response.
        httpRequest.setMethod("HEAD");
        httpRequest.putHeader("Accept-Encoding", "identity"); //不让服务器gzip压缩，因为需要知道真实长度
        httpRequest.setTag(tag);
        try {
            Response httpResponse = httpClient.downloadFile(httpRequest);
            // Any status below 300 is accepted. A status of 300 or above closes the response and
            // becomes a RuntimeException, which the catch below passes to parseFail.
            if (httpResponse.getStatusCode() < 300) {
                parseSuccess(httpResponse, httpRequest.getTag(), url, parts, path, expectMD5, callback);
            } else {
                httpResponse.close();
                throw new RuntimeException("http code error:" + httpResponse.getStatusCode());
            }
        } catch (Throwable e) {
            // Catching Throwable also routes unchecked failures to the callback: the
            // ArithmeticException that parts == 0 causes in the length division, and the
            // IOException parseSuccess throws for a lock held elsewhere in this JVM.
            parseFail(e, callback);
        }
    }

    /**
     * 异步多线程下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable multiDownloadAsync(String tag, File path, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, tag, 4, path, null, callback);
    }

    public Cancellable multiDownloadAsync(String tag, File path, String expectMD5, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, tag, 4, path, expectMD5, callback);
    }

    /**
     * 异步多线程下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable multiDownloadAsync(String tag, String url, File path, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, url, 4, path, null, callback);
    }

    public Cancellable multiDownloadAsync(String tag, String url, File path, String expectMD5, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, url, 4, path, expectMD5, callback);
    }

    /**
     * 异步多线程下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     * @param parts    下载线程数
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable multiDownloadAsync(String tag, int parts, File path, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, tag, parts, path, null, callback);
    }

    public Cancellable multiDownloadAsync(String tag, int parts, File path, String expectMD5, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, tag, parts, path, expectMD5, callback);
    }

    /**
     * 异步多线程下载，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     * @param parts    下载线程数
     * @return 一个可取消的任务，().{@link Cancellable#cancel()} 可以取消下载任务
     */
    public Cancellable multiDownloadAsync(String tag, String url, int parts, File path, WDMultiDownloadCallback callback) {
        return multiDownloadAsync(tag, url, parts, path, null, callback);
    }

    /**
     * parseSuccess runs inside the HEAD response callback, so the thread the client uses for that
     * callback stays blocked on the part latch until all parts report. The returned Cancellable
     * belongs to the HEAD request; the part requests created later carry the same tag.
     */
    public Cancellable multiDownloadAsync(String tag, final String url, final int parts, final File path, final String expectMD5
            , final WDMultiDownloadCallback callback) {
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        final Request httpRequest = new Request(url);
        httpRequest.setMethod("HEAD");
        httpRequest.setTag(tag);
        httpRequest.putHeader("Accept-Encoding", "identity"); //不让服务器gzip压缩，因为需要知道真实长度
        return httpClient.downloadFileAsync(httpRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // Exceptions from parseSuccess, such as the lock-conflict IOException, are
                    // passed to onFail here and so reach the caller through parseFail; Errors are
                    // not caught.
                    parseSuccess(response, httpRequest.getTag(), url, parts, path, expectMD5, callback);
                } catch (Exception e) {
                    onFail(e);
                }
            }

            @Override
            public void onFail(Throwable error) {
                parseFail(error, callback);
            }
        });
    }

    /**
     * Shared failure dispatch for the multi-part entry points; with a null callback the error is
     * dropped.
     */
    private void parseFail(final Throwable error, final WDMultiDownloadCallback callback) {
        if (callback != null) {
            if(callback instanceof WDUIThread){
                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                    callback.onFail(error);
                } else {
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(error);
                        }
                    });
                }
            } else {
                callback.onFail(error);
            }
        }
    }

    /**
     * Derives the total length from the HEAD response, preallocates path to that size, fires one
     * ranged GET per part and waits for all of them. Failures are reported through the callback
     * and the method returns normally, except the lock conflict and unchecked exceptions, which
     * are thrown.
     */
    private void parseSuccess(final Response response, String tag, final String url, final int parts, final File path, final String expectMD5
            , final WDMultiDownloadCallback callback) throws Exception {
        long contentLength = -1;
        ResponseBody contentBody = null;
        FileLock lock = null;
        FileOutputStream lockOutputStream = null;
        contentBody = response.getBody();
        // The header takes priority over the body's contentLength. A header that does not parse as
        // a long is ignored, leaving contentLength at -1 for the body fallback below.
        String headerLength = response.getHeader("content-length");
        if(headerLength!=null&&headerLength.length()>0){
            try {
                contentLength = Long.parseLong(headerLength);
            } catch (Exception ignored) {
            }
        }
        if(contentLength==-1) {
            contentLength = contentBody.contentLength();
        }
        // Closed once the length is known; the strict check further down still reads accept-ranges
        // from this same response object.
        if (response != null) {
            response.close();
        }
        // Without a length the file cannot be split, so the download ends with one onFail before
        // any directory, lock or file is touched.
        if (contentLength == -1) {
            if (callback != null) {
                if(callback instanceof WDUIThread){
                    if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                        callback.onFail(new IOException("can't get content-length."));
                    } else {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(new IOException("can't get content-length."));
                            }
                        });
                    }
                } else {
                    callback.onFail(new IOException("can't get content-length."));
                }
            }
            return;
        }
        try {
            // getParentFile is null when path has no directory part, which throws
            // NullPointerException here, so path must name a directory.
            File directory = path.getParentFile();
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                }
            }
            // The target is deleted and recreated further down, so the lock is held on a sibling
            // "<name>.lock" file instead. If this JVM already holds that lock, tryLock throws
            // OverlappingFileLockException, which the catch near the end turns into an
            // IOException.
            File lockFile = new File(path.getParentFile(), path.getName() + ".lock");
            lockOutputStream = new FileOutputStream(lockFile);
            lock = lockOutputStream.getChannel().tryLock(); //尝试获取lock，为了锁定文件
            boolean support = true;
            // Strict mode compares accept-ranges with "bytes" case-insensitively. Without it the
            // method reports failure and returns, and the finally still releases the lock.
            if(strict) {
                support = false;
                String supportType = response.getHeader("accept-ranges");
                if (supportType != null && supportType.equalsIgnoreCase("bytes")) {
                    support = true;
                }
            }
            if (!support) {
                if (callback != null) {
                    if(callback instanceof WDUIThread){
                        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(new IOException("accept-ranges not support bytes"));
                        } else {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(new IOException("accept-ranges not support bytes"));
                                }
                            });
                        }
                    } else {
                        callback.onFail(new IOException("accept-ranges not support bytes"));
                    }
                }
                return;
            }
            // The old file is deleted rather than reused, so no bytes from an earlier download
            // remain before setLength sizes the new file; failing to delete is reported through
            // onFail.
            if (path.exists()) {
                if (!path.delete()) {
                    throw new IOException("delete exist file fail:" + path.getParentFile());
                }
            }
            // Second pass over the same parent directory, with the same retry-once pattern used
            // for createNewFile below.
            File parentFile = path.getParentFile();
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    if (!parentFile.exists()) {
                        parentFile.mkdirs(); //再试一次
                    }
                }
            }
            if (!path.exists()) {
                if (!path.createNewFile()) {
                    path.createNewFile(); //再试一次
                }
            }
            // Preallocating to the full length lets each part seek to its own start and write
            // through its own channel. For example, a 10,000,000-byte download is already
            // 10,000,000 bytes on disk before any data arrives.
            RandomAccessFile fileWrite = null;
            try {
                fileWrite = new RandomAccessFile(path, "rw");
                fileWrite.setLength(contentLength);
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                try {
                    if (fileWrite != null) {
                        fileWrite.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            // With contentLength 10 and parts 3, avgLength is 3 and lastLength is 1, so the parts
            // request bytes=0-2, 3-5 and 6-9, and the last part takes the remainder. Range ends
            // are inclusive, hence the -1.
            final long avgLength = contentLength / parts;
            long lastLength = contentLength % parts;
            // Matches a Content-Range value such as "bytes 3-5/10": group 3 is the start ("3"),
            // group 5 the end and group 7 the total. checkAndGetStartLength uses matches(), so the
            // whole header must fit, and a "*" in place of a number does not match because each
            // group must begin with a digit.
            final Pattern range = Pattern.compile("(bytes)(\\s)+(\\d.*?)(-)(\\d.*?)(/)(\\d.*?)");
            // successParts is incremented from part listeners on client threads and read after the
            // latch, which is why it is atomic. asyncLatch starts at parts, and each part callback
            // counts it down once, either in onSuccess's finally or at the end of onFail.
            final AtomicInteger successParts = new AtomicInteger(0);
            final CountDownLatch asyncLatch = new CountDownLatch(parts);
            for (int i = 0; i < parts; i++) {
                Request httpRequest = new Request(url);
                httpRequest.setTag(tag);
                // 1-based part number reported to the callback; i stays 0-based for the offset
                // arithmetic.
                final int readableCurrentPart = (i + 1);
                httpRequest.setMethod("GET");
                if (i != (parts - 1)) {
                    httpRequest.putHeader("range", String.format("bytes=%s-%s", i * avgLength, readableCurrentPart * avgLength - 1));
                } else {
                    httpRequest.putHeader("range", String.format("bytes=%s-%s", i * avgLength, readableCurrentPart * avgLength - 1 + lastLength));
                }
                // Each part is queued asynchronously and the loop does not wait, so the parts run
                // concurrently, as far as the client allows.
                httpClient.downloadFileAsync(httpRequest, new ResponseCallback() {
                    @Override
                    public void onSuccess(final Response httpResponse) {
                        RandomAccessFile fileRead = null;
                        ReadableByteChannel inputChannel = null;
                        FileChannel channelWrite = null;
                        try {
                            // The write position comes from the start the server reports in
                            // content-range, not from i * avgLength. The call throws unless the
                            // status is 206, so a server that ignores Range and sends the whole
                            // body with 200 fails the part rather than having that body written
                            // into its slot.
                            final long startLength = checkAndGetStartLength(httpResponse, range);
                            ResponseBody contentBody = httpResponse.getBody();
                            final long currentPartContentLength = contentBody.contentLength();
                            // Each part opens its own RandomAccessFile on the shared preallocated
                            // file. Parts write disjoint byte ranges, so they need no locking
                            // between them.
                            fileRead = new RandomAccessFile(path, "rw");
                            channelWrite = fileRead.getChannel();
                            final long beginTime = System.currentTimeMillis();
                            contentBody.withProgress(new ProgressListener() {

                                // Throttle state for this one part, changed only from this
                                // listener.
                                long lastRefreshTime = 0;
                                long lastIntervalSize = 0;

                                @Override
                                public void onProgressChanged(long bytesWritten, long contentLength, final float progress) {
                                    if (callback == null) {
                                        return;
                                    }
                                    // All three values equal to -1 is treated as an event with no
                                    // data and skipped.
                                    if (bytesWritten == -1 && contentLength == -1 && progress == -1f) {
                                        return;
                                    }
                                    long now = System.currentTimeMillis();
                                    // Reports at most once per 100 ms, and always on the final
                                    // event. Speed is the bytes since the last report divided by
                                    // the elapsed whole seconds, floored and raised to at least 1:
                                    // 50,000 bytes over 250 ms gives deltaTime 0, raised to 1, so
                                    // the speed is 50,000 bytes per second.
                                    if (now - lastRefreshTime >= 100 || bytesWritten == contentLength || progress >= 1f) {
                                        long deltaTime = (now - lastRefreshTime) / 1000;
                                        if (deltaTime == 0) {
                                            deltaTime += 1;
                                        }
                                        final long networkSpeed = (bytesWritten - lastIntervalSize) / deltaTime;
                                        final long currentBytesWritten = bytesWritten;
                                        final long currentContentLength = contentLength;
                                        if(callback!=null){
                                            if(callback instanceof WDUIThread){
                                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                                    callback.onPartDownloadProgress(readableCurrentPart, currentBytesWritten, currentContentLength, progress, networkSpeed);
                                                } else {
                                                    ThreadUtils.postOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.onPartDownloadProgress(readableCurrentPart, currentBytesWritten, currentContentLength, progress, networkSpeed);
                                                        }
                                                    });
                                                }
                                            } else {
                                                callback.onPartDownloadProgress(readableCurrentPart, currentBytesWritten, currentContentLength, progress, networkSpeed);
                                            }
                                        }
                                        lastRefreshTime = System.currentTimeMillis();
                                        lastIntervalSize = currentBytesWritten;
                                    }
                                    // A part is counted as successful here, when its progress
                                    // reaches the end, which happens while the read loop below
                                    // consumes the stream and before that loop's own length check.
                                    // The average speed is the part length over whole elapsed
                                    // seconds, minimum 1: a 2,500,000-byte part that took 1.8 s
                                    // gives costTime 1 and speed 2,500,000.
                                    if (bytesWritten == contentLength || progress >= 1f) {
                                        long costTime = (System.currentTimeMillis() - beginTime) / 1000;
                                        if (costTime == 0) {
                                            costTime += 1;
                                        }
                                        final long networkSpeed = currentPartContentLength / costTime;
                                        successParts.incrementAndGet();
                                        if(callback!=null){
                                            if(callback instanceof WDUIThread){
                                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                                    callback.onPartSuccess(readableCurrentPart, path, startLength, currentPartContentLength);
                                                    // onDownloadProgress receives the part number and
                                                    // part count in its first two slots, then the
                                                    // fraction of finished parts: with 4 parts, the
                                                    // third one to finish gives 3 / 4 = 0.75. The posted
                                                    // runnable reads successParts again when it runs, so
                                                    // it may show a later count.
                                                    callback.onDownloadProgress(readableCurrentPart,parts, (float)(successParts.get()*1.0d/parts),networkSpeed);
                                                } else {
                                                    ThreadUtils.postOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.onPartSuccess(readableCurrentPart, path, startLength, currentPartContentLength);
                                                            callback.onDownloadProgress(readableCurrentPart,parts, (float)(successParts.get()*1.0d/parts),networkSpeed);
                                                        }
                                                    });
                                                }
                                            } else {
                                                callback.onPartSuccess(readableCurrentPart, path, startLength, currentPartContentLength);
                                                callback.onDownloadProgress(readableCurrentPart,parts, (float)(successParts.get()*1.0d/parts),networkSpeed);
                                            }
                                        }
                                    }
                                }
                            });
                            // Copies the body in 4096-byte chunks starting at startLength; offset
                            // counts the bytes written so they can be compared with the part's
                            // declared length.
                            inputChannel = Channels.newChannel(contentBody.inputStream());
                            channelWrite.position(startLength);
                            long offset = 0;
                            ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
                            while (inputChannel.read(byteBuffer) != -1) {
                                byteBuffer.flip();
                                offset += channelWrite.write(byteBuffer);
                                byteBuffer.clear();
                            }
                            // force(false) flushes file content to the device without forcing
                            // metadata. A difference between the bytes written and the body's
                            // contentLength fails the part.
                            channelWrite.force(false);
                            if (!channelWrite.isOpen()) {
                                throw new IOException("part download fail, because channel is closed");
                            }
                            if (offset != currentPartContentLength) {
                                throw new IOException("part download fail, because position is not equal");
                            }
                        } catch (IOException e) {
                            // An I/O failure in one part reports onPartFail and a generic onFail
                            // but leaves the other parts running, so onFail may be called several
                            // times for one download.
                            if (callback != null) {
                                if(callback instanceof WDUIThread){
                                    if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                        callback.onPartFail(readableCurrentPart, e);
                                        callback.onFail(new IOException("part failed, you need to cancel all part"));
                                    } else {
                                        ThreadUtils.postOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onPartFail(readableCurrentPart, e);
                                                callback.onFail(new IOException("part failed, you need to cancel all part"));
                                            }
                                        });
                                    }
                                } else {
                                    callback.onPartFail(readableCurrentPart, e);
                                    callback.onFail(new IOException("part failed, you need to cancel all part"));
                                }
                            }
                        } finally {
                            // Runs on success and failure alike. The latch countdown comes last,
                            // so the waiting thread resumes only after this part's channels, file
                            // and response are closed.
                            try {
                                if (channelWrite != null) {
                                    channelWrite.close();
                                }
                            } catch (IOException ignored) {
                            }
                            try {
                                if (inputChannel != null) {
                                    inputChannel.close();
                                }
                            } catch (IOException ignored) {
                            }
                            try {
                                if (fileRead != null) {
                                    fileRead.close();
                                }
                            } catch (IOException ignored) {
                            }
                            if (httpResponse != null) {
                                httpResponse.close();
                            }
                            asyncLatch.countDown();
                        }
                    }

                    @Override
                    public void onFail(final Throwable error) {
                        if (callback != null) {
                            if(callback instanceof WDUIThread){
                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onPartFail(readableCurrentPart, error);
                                    callback.onFail(error);
                                } else {
                                    ThreadUtils.postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPartFail(readableCurrentPart, error);
                                            callback.onFail(error);
                                        }
                                    });
                                }
                            } else {
                                callback.onPartFail(readableCurrentPart, error);
                                callback.onFail(error);
                            }
                        }
                        asyncLatch.countDown();
                    }
                });
            }
            // Final copy for the runnables below, since contentLength is reassigned above.
            final long finalContentLength = contentLength;
            try {
                // Waits with no timeout until every part has called back once.
                asyncLatch.await();
                // Success requires every part to have counted itself done. The file must then
                // exist and, when an MD5 is given, match; otherwise the file is deleted, and the
                // IOException is caught by the outer handler and reported as onFail.
                if (successParts.get() == parts) {
                    if (!path.exists()) {
                        throw new IOException("目标文件不存在，文件下载失败（多线程并发）");
                    }
                    if (expectMD5 != null && expectMD5.length() > 0 ){
                        String destMD5 = getFileMD5(path);
                        if(!expectMD5.equalsIgnoreCase(destMD5)) {
                            if (path.exists()) {
                                if (!path.delete()) {
                                    path.delete();
                                }
                            }
                            throw new IOException("目标文件存在，但文件md5校验失败(多线程并发)");
                        }
                    }
                    if (callback != null) {
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onSuccess(path, finalContentLength);
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(path, finalContentLength);
                                    }
                                });
                            }
                        } else {
                            callback.onSuccess(path, finalContentLength);
                        }
                    }
                } else {
                    if (callback != null) {
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onFail(new IOException("success count not equal"));
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(new IOException("success count not equal"));
                                    }
                                });
                            }
                        } else {
                            callback.onFail(new IOException("success count not equal"));
                        }
                    }
                }
            } catch (final InterruptedException e) {
                if (callback != null) {
                    if(callback instanceof WDUIThread){
                        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                            callback.onFail(e);
                        } else {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(e);
                                }
                            });
                        }
                    } else {
                        callback.onFail(e);
                    }
                }
            }
        } catch (final IOException e) {
            if (callback != null) {
                if(callback instanceof WDUIThread){
                    if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                        callback.onFail(e);
                    } else {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(e);
                            }
                        });
                    }
                } else {
                    callback.onFail(e);
                }
            }
        } catch (OverlappingFileLockException e) {
            throw new IOException("多线程下载当前文件被上锁，无法获取文件锁(多线程并发)");
        } finally {
            // The lock and its stream are released on every exit from the try, and the ".lock"
            // file itself stays on disk.
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                if (lockOutputStream != null) {
                    lockOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private long checkAndGetStartLength(Response response, Pattern range) throws IOException {
        // Requires HTTP 206 and a Content-Range header that matches the pattern, and returns the
        // header's start offset; each way of failing throws its own IOException message. For
        // example, "bytes 3-5/10" returns 3.
        if (response.getStatusCode() != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("not support part download");
        }
        String contentRange = response.getHeader("content-range");
        if (contentRange == null || contentRange.length() == 0) {
            throw new IOException("can't get content-range");
        }
        Matcher matcher = range.matcher(contentRange);
        if (!matcher.matches()) {
            throw new IOException("can't match content-range");
        }
        String startIndex = matcher.group(3);
        if (startIndex == null || startIndex.length() == 0) {
            throw new IOException("can't get content-range start length");
        }
        try {
            return Long.parseLong(startIndex);
        } catch (NumberFormatException e) {
            throw new IOException("can't get content-range start length because parse error");
        }
    }

    private String md5(String plainText) {
        try {
            // Uppercase 32-digit hex MD5 of the UTF-8 text, used to name the resume temp file
            // after the URL, so one URL always maps to one temp name within a directory; %032x
            // keeps leading zeros. Returns the empty string if hashing throws.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(plainText.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, messageDigest.digest())).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void wrapDownloadProgress(ResponseBody body, final long downloadedLength, final WDSingleDownloadCallback callback) throws IOException {
        // Adds the bytes already on disk to both counts, so a resumed body reports whole-file
        // progress. For example, with 400 bytes on disk and 100 of a 600-byte remainder read, it
        // reports 500 of 1000 and percent 0.5; with downloadedLength 0 the client's values pass
        // through unchanged.
        body.withProgress(new ProgressListener() {
            long lastRefreshTime = 0;
            long lastIntervalSize = 0;

            @Override
            public void onProgressChanged(long numBytes, long totalBytes, float percent) {
                if (downloadedLength > 0) {
                    numBytes += downloadedLength;
                    totalBytes += downloadedLength;
                    percent = numBytes * 1.0f / totalBytes;
                }
                if (numBytes == -1 && totalBytes == -1 && percent == -1f) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Same 100 ms throttle and whole-second speed rule as the multi-part listener,
                // with the elapsed time floored to seconds and raised to at least 1.
                if (now - lastRefreshTime >= 100 || numBytes == totalBytes || percent >= 1f) {
                    long deltaTime = (now - lastRefreshTime) / 1000;
                    if (deltaTime == 0) {
                        deltaTime += 1;
                    }
                    final long networkSpeed = (numBytes - lastIntervalSize) / deltaTime;
                    final long currentNumBytes = numBytes;
                    final long currentTotalBytes = totalBytes;
                    final float currentPercent = percent;
                    if(callback!=null){
                        if(callback instanceof WDUIThread){
                            if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                callback.onDownloadProgress(currentNumBytes, currentTotalBytes, percent, networkSpeed);
                            } else {
                                ThreadUtils.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloadProgress(currentNumBytes, currentTotalBytes, currentPercent, networkSpeed);
                                    }
                                });
                            }
                        } else {
                            callback.onDownloadProgress(currentNumBytes, currentTotalBytes, percent, networkSpeed);
                        }
                    }
                    lastRefreshTime = System.currentTimeMillis();
                    lastIntervalSize = currentNumBytes;
                }
            }
        });
    }

    /**
     * Continues tempPath from its current length with a Range request, copies the result over
     * path, verifies it and deletes tempPath. Progress is reported only when a callback is given,
     * success is left to the caller, and every failure is thrown.
     */
    private void resumeDownloadFile(String tag, File tempPath, String url, WDSingleDownloadCallback callback, File path, String expectMD5) throws Throwable {
        RandomAccessFile writerAccessFile = null;
        FileChannel channelWrite = null;
        ReadableByteChannel inputChannel = null;
        FileLock lock = null;
        FileOutputStream lockOutputStream = null;
        Response httpResponse = null;
        try {
            // Uses the same sibling ".lock" name as the multi-part and full-download paths, so
            // within this JVM those downloads of one path exclude each other through
            // OverlappingFileLockException.
            File lockFile = new File(path.getParentFile(), path.getName() + ".lock");
            lockOutputStream = new FileOutputStream(lockFile);
            lock = lockOutputStream.getChannel().tryLock(); //尝试获取lock，为了锁定文件
            writerAccessFile = new RandomAccessFile(tempPath, "rw");
            channelWrite = writerAccessFile.getChannel();
            // The current length of tempPath is the resume point, and a fresh HEAD supplies the
            // total; strict mode is enforced inside getResumeFileContentLength.
            long downloadedLength = writerAccessFile.length();
            long contentLength = getResumeFileContentLength(tag, url);
            httpResponse = resumeDownloadRequest(tag, url, downloadedLength, contentLength);
            int statusCode = httpResponse.getStatusCode();
            // 416 means the requested range cannot be satisfied, for example when tempPath already
            // holds the whole file. tempPath is deleted so the next call takes the full-download
            // branch, and this one throws.
            if (statusCode == 416) {
                if (tempPath.exists()) {
                    if(!tempPath.delete()){
                        tempPath.delete();
                    }
                }
                throw new IOException("http code is 416, resume error, please retry");
            }
            // Only 206 is accepted; any other status, including 200 with a full body, ends in the
            // IOException below, which lists the status and both lengths.
            if (statusCode == 206) {
                ResponseBody contentBody = httpResponse.getBody();
                if (callback != null) {
                    wrapDownloadProgress(contentBody, downloadedLength, callback);
                }
                inputChannel = Channels.newChannel(contentBody.inputStream());
                channelWrite.position(downloadedLength);
                long offset = 0;
                ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
                while (inputChannel.read(byteBuffer) != -1) {
                    byteBuffer.flip();
                    offset += channelWrite.write(byteBuffer);
                    byteBuffer.clear();
                }
                channelWrite.force(false);
                if (!channelWrite.isOpen()) {
                    throw new IOException("part download fail, because channel is closed");
                }
                // The body must add exactly contentLength minus downloadedLength bytes: 600 when
                // the total is 1000 and 400 are on disk.
                if (offset != (contentLength - downloadedLength)) {
                    throw new IOException("part download fail, because position is not equal");
                }

                // Replacement order: delete path, try a byte copy, and only if the copy fails
                // delete again and rename tempPath; a failed rename is tolerated when path exists
                // anyway.
                if (path.exists()) {
                    path.delete();
                }
                //重命名
                if (!copyFile(tempPath, path)) {
                    path.delete();
                    if (!tempPath.renameTo(path)) {
                        if (!path.exists()) {
                            throw new IOException("重命名失败(断点续传恢复)");
                        }
                    }
                }
                if (!path.exists()) {
                    throw new IOException("目标文件不存在，文件下载失败(断点续传恢复)");
                }
                // On MD5 mismatch tempPath is deleted but path keeps the checked content, and the
                // throw skips the cleanup below.
                if (expectMD5 != null && expectMD5.length() > 0 ){
                    String destMD5 = getFileMD5(path);
                    if(!expectMD5.equalsIgnoreCase(destMD5)) {
                        if (tempPath.exists()) {
                            if (!tempPath.delete()) {
                                tempPath.delete();
                            }
                        }
                        throw new IOException("目标文件存在，但文件md5校验失败(断点续传恢复)");
                    }
                }
                //成功恢复
                if (tempPath.exists()) {
                    if(!tempPath.delete()){
                        tempPath.delete();
                    }
                }
            } else {
                throw new IOException("not support resume download type, http code:" + statusCode + " downloadedLength:" + downloadedLength + " contentLength:" + contentLength);
            }
        } catch (OverlappingFileLockException e) {
            throw new IOException("断点续传续传文件被上锁，无法获取文件锁(断点续传恢复)");
        } finally {
            // Closing the RandomAccessFile also closes its channel, so the channel close that
            // follows finds it already closed.
            try {
                if (writerAccessFile != null) {
                    writerAccessFile.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                if (channelWrite != null) {
                    channelWrite.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                if (lock != null) {
                    lock.release();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                if (lockOutputStream != null) {
                    lockOutputStream.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            if (httpResponse != null) {
                httpResponse.close();
            }
        }
    }

    /**
     * The Range header runs from startLength to length, for example "bytes=400-1000" when 400
     * bytes are on disk and the total is 1000.
     */
    private Response resumeDownloadRequest(String tag, String url, long startLength, long length) throws Throwable {
        Request httpRequest = new Request(url);
        httpRequest.setTag(tag);
        httpRequest.setMethod("GET");
        httpRequest.putHeader("range", String.format("bytes=%s-%s", startLength, length));
        return httpClient.downloadFile(httpRequest);
    }

    /**
     * Sends HEAD without the identity Accept-Encoding the multi-part path uses, and closes the
     * response before parsing. A missing content-length header reaches Long.parseLong as null and
     * throws NumberFormatException to the caller; in strict mode, an accept-ranges value other
     * than bytes throws IOException instead.
     */
    private long getResumeFileContentLength(String tag, String url) throws Throwable {
        long contentLength;
        Request httpRequest = new Request(url);
        httpRequest.setMethod("HEAD");
        httpRequest.setTag(tag);
        Response firstResponse = httpClient.downloadFile(httpRequest);
        String contentLengthString;
        try {
            contentLengthString = firstResponse.getHeader("content-length");
            boolean support = true;
            if(strict) {
                support = false;
                String supportType = firstResponse.getHeader("accept-ranges");
                if (supportType != null && supportType.equalsIgnoreCase("bytes")) {
                    support = true;
                }
            }
            if (!support) {
                throw new IOException("accept-ranges not support bytes");
            }
        } finally {
            firstResponse.close();
        }
        contentLength = Long.parseLong(contentLengthString);
        return contentLength;
    }

    /**
     * 同步断点续传，不支持UI线程直接调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param path 目标文件路径
     * @throws IOException io错误
     */
    public boolean downloadSyncWithResume(String tag, File path) throws Throwable {
        // Tag-as-URL form with no MD5 check.
        return downloadSyncWithResume(tag, tag, path,null);
    }

    public boolean downloadSyncWithResume(String tag, File path, String md5) throws Throwable {
        return downloadSyncWithResume(tag, tag, path,md5);
    }

    /**
     * 同步断点续传，不支持UI线程直接调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param url  下载地址
     * @param path 目标文件路径
     * @throws IOException io错误
     */
    public boolean downloadSyncWithResume(String tag, String url, File path) throws Throwable {
        return downloadSyncWithResume(tag,url,path,null);
    }


    /**
     * 同步断点续传，不支持UI线程直接调用
     *
     * @param tag  下载标记，可以通过此标记进行取消下载
     * @param url  下载地址
     * @param path 目标文件路径
     * @throws IOException io错误
     */
    public boolean downloadSyncWithResume(String tag, final String url, final File path,final String expectMD5) throws Throwable {
        // Chooses between resuming and a full download by whether the URL's temp file exists
        // beside path. A resume either returns true or throws. The full branch throws when the
        // client reports failure, and returns false only if path is missing after the replacement
        // step.
        boolean result;
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        // The temp name is the uppercase MD5 of the URL placed in path's directory, so two targets
        // in one directory that download the same URL share one temp file.
        File tempPath = new File(path.getParentFile(), md5(url));
        if (tempPath.exists()) {
            resumeDownloadFile(tag, tempPath, url, null, path,expectMD5);
            result = true;
        } else {
            // Full branch: the client downloads into tempPath, not path, and a false result
            // becomes an exception.
            result = httpClient.easyDownloadFile(tag, url, tempPath);
            if(!result){
                throw new IOException("download file fail");
            }
            //重命名
            if(path.exists()){
                path.delete();
            }
            if (!copyFile(tempPath, path)) {
                path.delete();
                if (!tempPath.renameTo(path)) {
                    if (!path.exists()) {
                        throw new IOException("重命名失败(断点续传同步)");
                    }
                }
            }
            if (!path.exists()) {
                return false;
            }
            //md5校验，不一致则删除临时文件
            if (expectMD5 != null && expectMD5.length() > 0 ){
                String destMD5 = getFileMD5(path);
                if(!expectMD5.equalsIgnoreCase(destMD5)) {
                    if (tempPath.exists()) {
                        if (!tempPath.delete()) {
                            tempPath.delete();
                        }
                    }
                    throw new IOException("目标文件存在，但文件md5校验失败(断点续传同步)");
                }
            }
            if (tempPath.exists()) {
                if(!tempPath.delete()){
                    tempPath.delete();
                }
            }
        }
        return result;
    }

    /**
     * 异步断点续传，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param path     目标文件路径
     * @param callback 回调
     */
    public Cancellable downloadAsyncWithResume(String tag, File path, final WDSingleDownloadCallback callback) {
        return downloadAsyncWithResume(tag, tag, path, null, callback);
    }

    public Cancellable downloadAsyncWithResume(String tag, File path, final String expectMD5, final WDSingleDownloadCallback callback) {
        return downloadAsyncWithResume(tag, tag, path, expectMD5, callback);
    }

    /**
     * 异步断点续传，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     */
    public Cancellable downloadAsyncWithResume(String tag, String url, File path, final WDSingleDownloadCallback callback) {
        return downloadAsyncWithResume(tag, url, path, null, callback);
    }

    /**
     * 异步断点续传，支持UI线程直接调用
     *
     * @param tag      下载标记，可以通过此标记进行取消下载
     * @param url      下载地址
     * @param path     目标文件路径
     * @param callback 回调
     */
    public Cancellable downloadAsyncWithResume(final String tag, final String url, final File path, final String expectMD5, final WDSingleDownloadCallback callback) {
        // Chooses the branch on the caller's thread by checking tempPath, then hands a
        // CancellableFutureTask to the client. The resume branch returns that task, whose cancel
        // delegates to cancel(tag) and always returns true; the full branch returns the GET
        // request itself as the Cancellable.
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        final File tempPath = new File(path.getParentFile(), md5(url));
        CancellableFutureTask<Boolean> cancellableTask;
        if (tempPath.exists()) {
            cancellableTask = new CancellableFutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        // resumeDownloadFile reports progress but not success, so success is sent
                        // here with the file's length on disk; any Throwable becomes onFail and
                        // the task yields false.
                        resumeDownloadFile(tag, tempPath, url, callback, path, expectMD5);
                        if (callback != null) {
                            if(callback instanceof WDUIThread){
                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onSuccess(path, path.length());
                                } else {
                                    ThreadUtils.postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(path, path.length());
                                        }
                                    });
                                }
                            } else {
                                callback.onSuccess(path, path.length());
                            }
                        }
                        return true;
                    } catch (final Throwable e) {
                        if (callback != null) {
                            if(callback instanceof WDUIThread){
                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onFail(e);
                                } else {
                                    ThreadUtils.postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFail(e);
                                        }
                                    });
                                }
                            } else {
                                callback.onFail(e);
                            }
                        }
                        return false;
                    }
                }
            }) {
                @Override
                public boolean cancel() {
                    WDDownloadImpl.this.cancel(tag);
                    return true;
                }
            };
            // Hands the task to the client to run rather than running it on the calling thread.
            httpClient.download(cancellableTask);
        } else {
            // Built outside the task so the same request object can be returned to the caller for
            // cancellation.
            final Request httpRequest = new Request(url);
            httpRequest.setMethod("GET");
            httpRequest.setTag(tag);
            cancellableTask = new CancellableFutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ReadableByteChannel inputChannel = null;
                    FileOutputStream fileOut = null;
                    FileChannel channelWrite = null;
                    Response httpResponse = null;
                    FileLock lock = null;
                    FileOutputStream lockOutputStream = null;
                    try {
                        File directory = path.getParentFile();
                        if (!directory.exists()) {
                            if (!directory.mkdirs()) {
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                            }
                        }
                        // The lock is taken before path is touched; a conflict within this JVM
                        // becomes an IOException that the catch below reports through onFail.
                        File lockFile = new File(path.getParentFile(), path.getName() + ".lock");
                        lockOutputStream = new FileOutputStream(lockFile);
                        try {
                            lock = lockOutputStream.getChannel().tryLock(); //尝试获取lock，为了锁定文件
                        } catch (OverlappingFileLockException e) {
                            throw new IOException("断点续传目标文件被上锁，无法获取文件锁(断点续传全量)");
                        }
                        // path is emptied and recreated before the request is sent, so a failure
                        // afterwards leaves an empty or partly copied target.
                        if (path.exists()) {
                            if(!path.delete()){
                                path.delete();
                            }
                        }
                        if (!path.exists()) {
                            if(!path.createNewFile()){
                                path.createNewFile(); //再试一次
                            }
                        }
                        //使用文件通道的方式复制文件
                        fileOut = new FileOutputStream(path);
                        channelWrite = fileOut.getChannel();
                        httpResponse = httpClient.downloadFile(httpRequest);
                        if (httpResponse.getStatusCode() < 300) {
                            ResponseBody contentBody = httpResponse.getBody();
                            wrapDownloadProgress(contentBody, 0, callback);
                            // The body goes to tempPath first and is then copied into path through
                            // a channel. Only the success and MD5-mismatch paths in this task
                            // delete tempPath, so a failure that leaves it on disk makes the next
                            // call take the resume branch.
                            if (!contentBody.toFile(tempPath)) {
                                throw new IOException("download file fail");
                            }
                            FileInputStream fileIn = new FileInputStream(tempPath);
                            inputChannel = Channels.newChannel(fileIn);
                            ByteBuffer byteBuffer = ByteBuffer.allocate(4096);
                            long offset = 0;
                            while (inputChannel.read(byteBuffer) != -1) {
                                byteBuffer.flip();
                                offset += channelWrite.write(byteBuffer);
                                byteBuffer.clear();
                            }
                            channelWrite.force(false);
                            if (!channelWrite.isOpen()) {
                                throw new IOException("download fail, because channel is closed");
                            }
                            if (!path.exists()) {
                                throw new IOException("目标文件不存在，文件下载失败(断点续传全量)");
                            }
                            // Both the count of bytes copied and path's length must equal
                            // tempPath's length.
                            if (offset != tempPath.length() || path.length() != tempPath.length()) {
                                throw new IOException("目标文件存在，但文件长度校验失败(断点续传全量)");
                            }
                            //md5校验，不一致则删除临时文件
                            if (expectMD5 != null && expectMD5.length() > 0 ){
                                String destMD5 = getFileMD5(path);
                                if(!expectMD5.equalsIgnoreCase(destMD5)) {
                                    if (tempPath.exists()) {
                                        if (!tempPath.delete()) {
                                            tempPath.delete();
                                        }
                                    }
                                    throw new IOException("目标文件存在，但文件md5校验失败(断点续传全量)");
                                }
                            }
                        } else {
                            throw new RuntimeException("http code error:" + httpResponse.getStatusCode());
                        }
                        // Best-effort removal of tempPath; an exception here is printed and does
                        // not turn success into failure.
                        try {
                            if (tempPath.exists()) {
                                if(!tempPath.delete()){
                                    tempPath.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            if(callback instanceof WDUIThread){
                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onSuccess(path, path.length());
                                } else {
                                    ThreadUtils.postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(path, path.length());
                                        }
                                    });
                                }
                            } else {
                                callback.onSuccess(path, path.length());
                            }
                        }
                        return true;
                    } catch (final Throwable e) {
                        if (callback != null) {
                            if(callback instanceof WDUIThread){
                                if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                                    callback.onFail(e);
                                } else {
                                    ThreadUtils.postOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFail(e);
                                        }
                                    });
                                }
                            } else {
                                callback.onFail(e);
                            }
                        }
                    } finally {
                        try {
                            if (inputChannel != null) {
                                inputChannel.close();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        try {
                            if (channelWrite != null) {
                                channelWrite.close();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        if (httpResponse != null) {
                            httpResponse.close();
                        }
                        try {
                            if (lock != null) {
                                lock.release();
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        try {
                            if (lockOutputStream != null) {
                                lockOutputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only after the catch, since the success path returns true from
                    // inside the try.
                    return false;
                }
            });
            httpClient.download(cancellableTask);
            return httpRequest;
        }
        return cancellableTask;
    }

    /**
     * 取消下载，支持UI线程和异步线程直接调用
     *
     * @param tag 下载标记
     */
    public void cancel(String tag) {
        // Delegates to the client with the tag set on each request; a multi-part download's HEAD
        // request and its part requests all carry one tag.
        httpClient.cancel(tag);
    }

    /**
     * 取消所有下载，支持UI线程和异步线程直接调用
     */
    public void cancelAll() {
        httpClient.cancelAll();
    }

    //=========================================文件md5、文件复制等工具方法==============================================
    private static String getFileMD5(File file) {
        // Lowercase 32-digit hex MD5 of the file, read in 1 MiB blocks. It returns null on any
        // exception, such as a missing file, and every caller then sees a mismatch, because
        // equalsIgnoreCase(null) is false.
        String ret = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            //get a message digest object using the MD5 algorithm
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024 * 1024];
            int length;
            while ((length = stream.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, length);
            }
            //get the 16 byte digest from the message digest calculations
            byte[] bytes = messagedigest.digest();
            //create a hex string
            ret = String.format("%032x", new BigInteger(1, bytes));
            ret = ret.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A copy source must be non-null, existing, readable, a regular file and non-empty; an empty
     * tempPath therefore makes copyFile return false, and callers fall back to rename.
     */
    private static final boolean isLegalFile(final File file) {
        return null != file
                && file.exists()
                && file.canRead()
                && file.isFile()
                && file.length() > 0L;
    }

    /**
     * Overwrites dest with src's bytes and returns whether that worked. It returns false when src
     * fails isLegalFile, when dest is null, or on an exception, and in the last case dest may hold
     * part of the data. When both have the same absolute path it returns true without copying.
     */
    private static boolean copyFile(File src, File dest) {
        if (!isLegalFile(src) || null == dest) {
            return false;
        }

        final String srcFilePath = src.getAbsolutePath();
        final String destFilePath = dest.getAbsolutePath();
        if (srcFilePath.equals(destFilePath)) {
            return true;
        }
        final File parentFile = dest.getParentFile();
        if (null != parentFile && !parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs(); //再试一次
                }
            }
        }
        InputStream fileIn = null;
        OutputStream fileOut = null;
        try {
            fileIn = new FileInputStream(src);
            fileOut = new FileOutputStream(dest, false);
            byte[] buffer = new byte[4 * 4096];
            int byteread = 0;

            while ((byteread = fileIn.read(buffer)) > 0) {
                fileOut.write(buffer, 0, byteread);
            }

            // Streams are closed before returning true, and the finally closes them again, which
            // closeQuietly tolerates.
            closeQuietly(fileIn);
            closeQuietly(fileOut);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileIn);
            closeQuietly(fileOut);
        }
        return false;
    }

    /**
     * Closes the object if it is Closeable, AutoCloseable or ZipFile, and ignores any Throwable
     * from close; null or any other type is a no-op.
     */
    private static void closeQuietly(Object closeable){
        if(closeable == null){
            return;
        }
        if (closeable instanceof Closeable) {
            try {
                ((Closeable) closeable).close();
            } catch (Throwable ignored) {
                // ignore
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && closeable instanceof AutoCloseable) {
            // java.lang.AutoCloseable is only available on Android from API 19 (KITKAT), hence the
            // version check before the instanceof test.
            try {
                ((AutoCloseable) closeable).close();
            } catch (Throwable ignored) {
                // ignore
            }
        } else if (closeable instanceof ZipFile) {
            // Last branch, for a ZipFile that matched neither interface check above.
            try {
                ((ZipFile) closeable).close();
            } catch (Throwable ignored) {
                // ignore
            }
        }
    }
}
