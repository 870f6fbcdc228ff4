/*
 * Process-wide facade for file downloads: one lazily created instance wraps a single
 * WDDownloadImpl, and each public instance method passes its arguments unchanged to it and returns
 * its result. The download calls come in three groups: single-link downloads (a boolean from the
 * sync forms), multi-part downloads reported through WDMultiDownloadCallback, and resumable
 * single-link downloads. Because there is only one instance, setStrict, the use* transport
 * switches, cancel and cancelAll all go to the same impl that every later download call uses.
 */
package com.jalnelix.android.lib.protocol.download;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.io.File;

public class WDDownload {

    /**
     * volatile so a thread that reads a non-null value also sees a fully constructed object; the
     * double-checked locking in getInstance depends on this.
     */
    private static volatile WDDownload sInstance;

    private WDDownloadImpl api;

    public static WDDownload getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (WDDownload.class) {
                if (sInstance == null) {
                    sInstance = new WDDownload();
                }
            }
        }
        return sInstance;
    }


    /**
     * Private, so getInstance is the only way to get an instance. api is assigned only here, so
     * all calls made over the life of the singleton share one WDDownloadImpl.
     */
    private WDDownload() {
        api = new WDDownloadImpl();
    }


    /**
     * Goes to the one shared impl, so there is no per-download form of this setting; every user of
     * the singleton shares it.
     */
    public void setStrict(boolean isStrict) {
        api.setStrict(isStrict);

    }

    /**
     * The three use* methods only forward a transport choice by name to the shared impl; the
     * download methods themselves take no transport argument.
     */
    public void useCronet() {
        api.useCronet();
    }

    public void useOkHttp() {
        api.useOkHttp();
    }

    public void useHttpUrlConnection() {
        api.useHttpUrlConnection();
    }

    //region 单链路下载
    public boolean singleDownloadSync(String url, File destFile) throws Throwable {
        // Blocking single-link download into destFile. The boolean comes from the impl, and any
        // Throwable it raises reaches the caller unchanged.
        return api.singleDownloadSync(url, destFile);
    }

    /**
     * Same as above, but also passes md5 through to the impl.
     */
    public boolean singleDownloadSync(String url, File destFile, String md5) throws Throwable {
        return api.singleDownloadSync(url, destFile, md5);

    }

    /**
     * Takes dest as a String together with a File. Both are forwarded in this order, and nothing
     * here joins or checks them.
     */
    public boolean singleDownloadSync(String url, String dest, File file) throws Throwable {
        return api.singleDownloadSync(url, dest, file);
    }

    public boolean singleDownloadSync(String url, String dest, File file, String md5) throws Throwable {
        return api.singleDownloadSync(url, dest, file, md5);
    }

    /**
     * Non-blocking form. callback is handed to the impl, and the returned Cancellable comes
     * straight from it.
     */
    public Cancellable singleDownloadAsync(String url, File destFile, WDSingleDownloadCallback callback) {
        return api.singleDownloadAsync(url, destFile, callback);
    }


    public Cancellable singleDownloadAsync(String url, File destFile, String md5, WDSingleDownloadCallback callback) {
        return api.singleDownloadAsync(url, destFile, md5, callback);
    }

    public Cancellable singleDownloadAsync(String url, String dest, File file, WDSingleDownloadCallback callback) {
        return api.singleDownloadAsync(url, dest, file, callback);

    }

    public Cancellable singleDownloadAsync(String url, String dest, File file, String md5, WDSingleDownloadCallback callback) {
        return api.singleDownloadAsync(url, dest, file, md5, callback);

    }

//  endregion

    //region 多线程下载
    public void multiDownloadSync(String url, File destFile, WDMultiDownloadCallback callback) {
        // Multi-part sync calls are void and declare no exception, so the callback is the only way
        // a result can come back to the caller.
        api.multiDownloadSync(url, destFile, callback);


    }

    public void multiDownloadSync(String url, File destFile, String md5, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, destFile, md5, callback);
    }

    public void multiDownloadSync(String url, int n, File destFile, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, n, destFile, callback);

    }

    public void multiDownloadSync(String url, int n, File destFile, String md5, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, n, destFile, md5, callback);
    }

    public void multiDownloadSync(String url, String dest, File file, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, dest, file, callback);
    }

    public void multiDownloadSync(String url, String dest, File file, String md5, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, dest, file, md5, callback);
    }

    public void multiDownloadSync(String url, String dest, int n, File file, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, dest, n, file, callback);
    }

    public void multiDownloadSync(String url, String dest, int n, File file, String md5, WDMultiDownloadCallback callback) {
        api.multiDownloadSync(url, dest, n, file, md5, callback);
    }

    /**
     * The async multi-part forms mirror the sync overloads but return the impl's Cancellable
     * instead of void.
     */
    public Cancellable multiDownloadAsync(String url, File destFile, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, destFile, callback);

    }

    public Cancellable multiDownloadAsync(String url, File destFile, String md5, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, destFile, md5, callback);

    }

    public Cancellable multiDownloadAsync(String url, String dest, File file, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, dest, file, callback);

    }

    public Cancellable multiDownloadAsync(String url, String dest, File file, String md5, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, dest, file, md5, callback);
    }

    public Cancellable multiDownloadAsync(String url, int n, File destFile, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, n, destFile, callback);

    }

    public Cancellable multiDownloadAsync(String url, int n, File destFile, String md5, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, n, destFile, md5, callback);
    }

    public Cancellable multiDownloadAsync(String url, String dest, int n, File file, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, dest, n, file, callback);

    }

    public Cancellable multiDownloadAsync(String url, String dest, int n, File file, String md5, WDMultiDownloadCallback callback) {
        return api.multiDownloadAsync(url, dest, n, file, md5, callback);

    }

//endregion

    //region 断点续传单链路下载
    public boolean downloadSyncWithResume(String url, File destFile) throws Throwable {
        // Resumable single-link download. This wrapper has the same shape as singleDownloadSync;
        // only the impl method it calls differs.
        return api.downloadSyncWithResume(url, destFile);

    }

    public boolean downloadSyncWithResume(String url, File destFile, String md5) throws Throwable {
        return api.downloadSyncWithResume(url, destFile, md5);

    }

    public boolean downloadSyncWithResume(String url, String dest, File file) throws Throwable {
        return api.downloadSyncWithResume(url, dest, file);
    }

    public boolean downloadSyncWithResume(String url, String dest, File file, String md5) throws Throwable {
        return api.downloadSyncWithResume(url, dest, file, md5);
    }

    /**
     * The async resumable form takes a WDSingleDownloadCallback, the same type used by the
     * single-link async downloads.
     */
    public Cancellable downloadAsyncWithResume(String url, File destFile, WDSingleDownloadCallback callback) {
        return api.downloadAsyncWithResume(url, destFile, callback);
    }

    public Cancellable downloadAsyncWithResume(String url, File destFile, String md5, WDSingleDownloadCallback callback) {
        return api.downloadAsyncWithResume(url, destFile, md5, callback);

    }

    public Cancellable downloadAsyncWithResume(String url, String dest, File file, WDSingleDownloadCallback callback) {
        return api.downloadAsyncWithResume(url, dest, file, callback);

    }

    public Cancellable downloadAsyncWithResume(String url, String dest, File file, String md5, WDSingleDownloadCallback callback) {
        return api.downloadAsyncWithResume(url, dest, file, md5, callback);
    }
//endregion

    public void cancel(String cancelTag) {
        // cancelTag is forwarded as given; nothing here checks it against the tags that are in
        // use.
        api.cancel(cancelTag);
    }


    public void cancelAll() {
        api.cancelAll();
    }


}
