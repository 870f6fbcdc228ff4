/*
 * Downloads update packages over OkHttp on a background executor, verifies them and reports
 * progress through a DownloadInfo. startDownload reserves the first URL in callMap so duplicate
 * requests are dropped. downloadFile then streams the patch or the full apk to disk and checks its
 * MD5, after which it either merges the patch or verifies the apk signature. Patch failures go
 * through handleError, which falls back to the full apk, while a full-apk failure ends in the
 * error status.
 */
package com.jalnelix.wdupdate.lib.download;

import android.text.TextUtils;

import com.jalnelix.wdupdate.lib.MergeMsgReceiver;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.FileUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.Md5Utils;
import com.jalnelix.wdupdate.lib.util.SignatureVerifier;
import com.jalnelix.wdupdate.lib.util.ThreadUtils;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    protected OkHttpClient httpClient;
    /**
     * Keys are URLs in progress; a null value marks a URL that startDownload has reserved before
     * its Call exists.
     */
    protected HashMap<String, Call> callMap;
    /**
     * One receiver is shared by the singleton: each foreground start replaces it, and patch
     * failures unregister whichever one is current.
     */
    private MergeMsgReceiver mergeReceiver;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread safe.
     */
    private static class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    private DownloadManager() {
        httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        // A plain HashMap: it is written from the executor thread and read by shouldDownload on
        // the caller's thread, so every access locks on the map itself.
        callMap = new HashMap<String, Call>();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The check and the reservation happen in one locked block, so two callers with the same URLs
     * cannot both pass shouldDownload. Example: a silent call with patchUrl "p" and apkUrl "a"
     * reserves "a". A foreground call reserves "p", or "a" when patchUrl is empty.
     */
    public void startDownload(UpdateResponse response, Observer observer, final boolean isSilent) {
        synchronized (callMap) {
            if (!shouldDownload(response)) return;
            String firstUrl = isSilent || TextUtils.isEmpty(response.patchUrl) ? response.apkUrl : response.patchUrl;
            if (!TextUtils.isEmpty(firstUrl)) callMap.put(firstUrl, null);
        }

        final DownloadInfo info = DownloadInfo.of(response, isSilent);
        // The observer is added before setStatusStart so that it also receives the start event.
        info.addObserver(observer);
        info.setStatusStart();
        // Only foreground downloads fetch a patch, so only they need a receiver for the merge
        // result.
        if (!isSilent) {
            mergeReceiver = new MergeMsgReceiver(info);
            mergeReceiver.register();
        }

        // non-silent downloads try the patch first
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(!isSilent, info);
            }
        });
    }

    /**
     * Runs blocking on the executor thread. It may call itself, directly or through handleError,
     * with isPatch false to fall back to the full apk.
     */
    public void downloadFile(boolean isPatch, DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;

        String apkUrl = isPatch ? downloadInfo.patchUrl : downloadInfo.apkUrl;
        String apkMd5 = isPatch ? downloadInfo.patchMd5 : downloadInfo.apkMd5;
        // The URL handed to handleError is empty, so a patch with no URL is not reported, yet the
        // patch case still falls back to the apk.
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(apkMd5)) {
            String msg = String.format("下载链接出错,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString());
            synchronized (callMap) {
                callMap.remove(apkUrl);
            }
            handleError(downloadInfo, isPatch, "", msg);
            return;
        }
        // Recorded so that getUpdateStat reflects which package was actually fetched.
        downloadInfo.finalUrl = apkUrl;
        Logger.info(String.format("start downloadApk url is %s", apkUrl));

        long len = 0;
        FileUtils.deleteUpdateFiles();
        downloadInfo.filePath = AppUtils.getUpdateFile(false).getAbsolutePath();
        File file = new File(AppUtils.getApkDirPath(), isPatch ? "update.df" : "update.apk");
        InputStream is = null;
        FileOutputStream fos = null;
        Logger.logWithTime("start req");
        ResponseBody body = requestBody(apkUrl);
        Logger.logWithTime("req file save");
        try {
            if (body == null) {
                String msg = String.format("请求数据失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString());
                handleError(downloadInfo, isPatch, apkUrl, msg);
                return;
            }
            downloadInfo.total = body.contentLength();
            is = body.byteStream();
            // Opened in append mode, so anything already at this path stays ahead of the new
            // bytes.
            fos = new FileOutputStream(file, true);
            int ch = 0;
            byte[] buffer = new byte[2048];
            while ((ch = is.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
                len += ch;
                // Notifies observers after every read, on this thread, with the running byte
                // count.
                downloadInfo.setStatusDownloading(len);
            }
            fos.flush();

            Logger.logWithTime("start check md5");
            Logger.info("下载完成开始检查md5与签名");
            if (Md5Utils.checkMd5(file, apkMd5)) {
                synchronized (callMap) {
                    DownloadManager.getInstance().callMap.remove(apkUrl);
                }
                // Success for a patch is not set here. Once the source apk's MD5 matches and the
                // merge call succeeds, completion is left to the merge receiver.
                if (isPatch) {
                    String sourceApk = FileUtils.getSourceApkPath();
                    if (Md5Utils.checkMd5Path(sourceApk, downloadInfo.patchSourceMd5)
                            && FileUtils.mergePatch(file, downloadInfo)) {
                        Logger.info("merge success start wait merge broadcast");
                    } else {
                        Logger.info("merge check failed");
                        mergeReceiver.unregister();
                        downloadFile(false, downloadInfo);
                    }
                } else {
                    // A full apk must also pass signature verification before success is reported
                    // and its URL is saved.
                    if (SignatureVerifier.verifySignature(UpdateContext.getInstance().getContext(), file)) {
                        Logger.logWithTime("observableEmitter onComplete");
                        synchronized (callMap) {
                            DownloadManager.getInstance().callMap.remove(apkUrl);
                        }
                        downloadInfo.setStatusSuccess();
                        AppUtils.saveUpdateFileUrl(UpdateContext.getInstance().getContext(), apkUrl);
                    } else {
                        String msg = String.format("升级包签名校验失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString());
                        // Passed false so this failure sets the error status instead of falling
                        // back again.
                        handleError(downloadInfo, false, apkUrl, msg);
                    }
                }
            } else {
                String msg = String.format("升级包MD5校验失败,isPatch:%s,info:%s", String.valueOf(isPatch), downloadInfo.toString());
                handleError(downloadInfo, isPatch, apkUrl, msg);
            }
            Logger.logWithTime("check end");
        } catch (Exception e) {
            e.printStackTrace();
            String msg = String.format("errMsg:%s,isPatch:%s,info:%s", e.getMessage(), String.valueOf(isPatch), downloadInfo.toString());
            handleError(downloadInfo, isPatch, apkUrl, msg);
        } finally {
            FileUtils.closeQuietly(is, fos);
        }
    }

    /**
     * Stores the Call under its URL, replacing startDownload's null placeholder, then executes it
     * synchronously. Only an HTTP 200 returns the body. Other codes close the response, exceptions
     * are logged, and both cases return null.
     */
    private ResponseBody requestBody(String url) {
        ResponseBody responseBody = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Call call = DownloadManager.getInstance().httpClient.newCall(request);
            synchronized (callMap) {
                DownloadManager.getInstance().callMap.put(url, call);
            }
            Response response = call.execute();
            if (response.code() == 200) {
                responseBody = response.body();
            } else {
                response.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return responseBody;
    }

    /**
     * Called with callMap locked. A URL counts as busy if it is a key at all, even with a null
     * value, and when both URLs are set, neither may be busy.
     */
    private boolean shouldDownload(UpdateResponse response) {
        boolean result = false;

        if (TextUtils.isEmpty(response.patchUrl) && TextUtils.isEmpty(response.apkUrl)) {
            return false;
        }

        //只下apk
        if (TextUtils.isEmpty(response.patchUrl)) {
            result = !callMap.containsKey(response.apkUrl);
        } else {
            //只下差分包
            if (TextUtils.isEmpty(response.apkUrl)) {
                result = !callMap.containsKey(response.patchUrl);
            } else {
                //差分包、apk都下载
                result = !callMap.containsKey(response.patchUrl) && !callMap.containsKey(response.apkUrl);
            }
        }

        return result;
    }

    /**
     * Reports the failure unless it is a patch with no URL, and releases a non-empty URL from
     * callMap. Patch failures unregister the merge receiver and retry with the full apk. Apk
     * failures notify observers with the error status.
     */
    private void handleError(DownloadInfo info, boolean isPatch, String apkUrl, String msg) {
        Logger.error(msg);
        info.msg = msg;
        if (!isPatch || !TextUtils.isEmpty(apkUrl)) {
            UpdateStatReporter.reportDownloadStat(info, false, "");
        }
        if (!TextUtils.isEmpty(apkUrl)) {
            synchronized (callMap) {
                DownloadManager.getInstance().callMap.remove(apkUrl);
            }
        }
        // a failed patch falls back to the full apk
        if (isPatch) {
            mergeReceiver.unregister();
            downloadFile(false, info);
        } else {
            info.setStatusError(msg);
        }
    }

}
