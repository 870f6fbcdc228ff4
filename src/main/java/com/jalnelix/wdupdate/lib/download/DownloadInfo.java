/*
 * Holds the state of one update download and pushes each status change to java.util.Observable
 * observers. A factory builds it from a server update response or from a stored download record.
 * The downloader then moves it through start, downloading, success or error. Afterwards,
 * getUpdateStat tells whether the finished file came from the patch URL or the full apk URL.
 */
package com.jalnelix.wdupdate.lib.download;

import android.text.TextUtils;

import com.jalnelix.wdupdate.lib.R;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.model.DownloadDO;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.FileUtils;

import java.io.Serializable;
import java.util.Observable;

public class DownloadInfo extends Observable implements Serializable {

    /**
     * Values of statusType, each set by the matching setStatus method.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;
    /**
     * 【更新】整包
     */
    public static final String UPDATE_STATUS_APK_SUCCESS = "1";
    /**
     * 【增量】
     */
    public static final String UPDATE_STATUS_PATCH_SUCCESS = "2";
    /**
     * 【无更新,更新失败,异常】
     */
    public static final String UPDATE_STATUS_ERROR = "0";
    /**
     * apk下载地址
     */
    public String apkUrl;
    /**
     * 总字节
     */
    public long total;
    /**
     * 已下载的字节
     */
    public long progress;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 文件存储路径
     */
    public String filePath;
    /**
     * apk包md5值
     */
    public String apkMd5;
    /**
     * 最终下载URL
     */
    public String finalUrl;
    /**
     * apk版本号
     */
    public String apkVersion;
    /**
     * apk大小
     */
    public long apkSize;
    /**
     * 更新类型
     */
    public int updateType;
    /**
     * 增量包更新地址
     */
    public String patchUrl;
    /**
     * 增量包md5值
     */
    public String patchMd5;
    /**
     * 增量包大小
     */
    public String patchSize;
    /**
     * 增量包源md5值
     */
    public String patchSourceMd5;
    /**
     * Set to the opposite of isSilent by the response factory, so only foreground updates try the
     * patch first.
     */
    public boolean isPatchFirst;
    public boolean isSilent;

    /**
     * Holds one of the STATUS_ constants, while msg keeps the latest error text.
     */
    public int statusType;
    public String msg;
    /**
     * Notification
     */
    public String notifyTitle;

    /**
     * Copies URLs and checksums from the response; total, progress and filePath stay unset until
     * the downloader fills them. finalUrl starts at patchUrl for a foreground download and at
     * apkUrl for a silent one. UpdateContext must already hold a Context, because the notification
     * title is read from its resources.
     */
    public static DownloadInfo of(UpdateResponse updateResponse, boolean isSilent) {
        DownloadInfo updateInfo = new DownloadInfo();
        updateInfo.apkUrl = updateResponse.apkUrl;
        updateInfo.apkMd5 = updateResponse.md5;
        updateInfo.fileName = "update.apk";
        updateInfo.apkVersion = updateResponse.versionName;
        updateInfo.apkSize = updateResponse.apkSize;
        updateInfo.updateType = updateResponse.updateType;
        updateInfo.patchUrl = updateResponse.patchUrl;
        updateInfo.patchMd5 = updateResponse.patchMd5;
        updateInfo.patchSourceMd5 = updateResponse.patchSourceMd5;
        updateInfo.isPatchFirst = !isSilent;
        updateInfo.isSilent = isSilent;
        updateInfo.statusType = STATUS_START;
        updateInfo.finalUrl = !isSilent ? updateResponse.patchUrl : updateResponse.apkUrl;
        updateInfo.patchSize = updateResponse.patchSize;
        updateInfo.notifyTitle = UpdateContext.getInstance().getContext().getResources().getString(R.string.notify_title);
        return updateInfo;
    }

    /**
     * Builds a thin record where only the URL, the silent flag and a title taken from the URL's
     * file name are set. finalUrl stays null, so getUpdateStat returns UPDATE_STATUS_ERROR until
     * finalUrl is assigned.
     */
    public static DownloadInfo of(DownloadDO downloadDO, boolean isSilent) {
        DownloadInfo updateInfo = new DownloadInfo();
        updateInfo.apkUrl = downloadDO.getUrl();
        updateInfo.isSilent = isSilent;
        updateInfo.notifyTitle = FileUtils.getFileNameFromUrl(downloadDO.getUrl());
        return updateInfo;
    }

    /**
     * Each setter calls setChanged first, because Observable.notifyObservers does nothing unless
     * the changed flag is set. Observers get this object as the argument and run on the calling
     * thread.
     */
    public void setStatusStart() {
        this.statusType = STATUS_START;
        this.setChanged();
        this.notifyObservers(this);
    }

    /**
     * Updates only the byte count; total keeps whatever was set earlier, for example from the
     * response content length.
     */
    public void setStatusDownloading(long progress) {
        this.statusType = STATUS_DOWNLOADING;
        this.progress = progress;
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setStatusDownloading(long total, long progress) {
        this.statusType = STATUS_DOWNLOADING;
        this.total = total;
        this.progress = progress;
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setStatusSuccess() {
        this.statusType = STATUS_SUCCESS;
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setStatusError(String msg) {
        this.statusType = STATUS_ERROR;
        this.msg = msg;
        this.setChanged();
        this.notifyObservers(this);
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "apkUrl='" + apkUrl + '\'' +
                ", total=" + total +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", finalUrl='" + finalUrl + '\'' +
                ", apkVersion='" + apkVersion + '\'' +
                ", apkSize=" + apkSize +
                ", updateType=" + updateType +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchSourceMd5='" + patchSourceMd5 + '\'' +
                ", isPatchFirst=" + isPatchFirst +
                ", statusType=" + statusType +
                '}';
    }

    /**
     * An empty finalUrl gives "0", finalUrl equal to patchUrl gives "2", and anything else gives
     * "1". Example: with patchUrl "p" and apkUrl "a", a foreground download starts with finalUrl
     * "p" and yields "2". After a patch failure the downloader sets finalUrl to "a", which yields
     * "1".
     */
    public String getUpdateStat() {
        if (TextUtils.isEmpty(finalUrl)) {
            return UPDATE_STATUS_ERROR;
        }
        if (TextUtils.isEmpty(finalUrl) || TextUtils.isEmpty(patchUrl) || !finalUrl.equals(patchUrl)) {
            return UPDATE_STATUS_APK_SUCCESS;
        }
        return UPDATE_STATUS_PATCH_SUCCESS;
    }
}
