/*
 * Sends update statistics and errors to the tracker supplied by UpdateContext. The three public
 * entry points map a DownloadInfo or an UpdateResponse onto sendStat's twelve positional String
 * parameters. sendStat adds the SDK version and a Wi-Fi flag and hands the map to reportToServer,
 * which sends nothing while debug mode is on. monitorType separates ordinary statistics ('0') from
 * errors ('1').
 */
package com.jalnelix.wdupdate.lib.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.DownloadInfo;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.util.Map;

/**
 * 升级信息上报，如果 debug 不上报
 */
public class UpdateStatReporter {

    /**
     * 安装统计信息上报
     *
     * @param downloadInfo
     * @param useUpdateStat
     * @param apkGetTime
     */
    public static void reportDownloadStat(DownloadInfo downloadInfo, boolean useUpdateStat, String apkGetTime) {
        if (downloadInfo == null) {
            return;
        }

        // Without useUpdateStat the status is fixed at '0' instead of the DownloadInfo's own
        // value.
        String statusStr = useUpdateStat ? downloadInfo.getUpdateStat() : "0";
        // Argument order must follow sendStat's signature exactly. Every value is a String, so a
        // swapped pair would still compile.
        sendStat(
                downloadInfo.apkVersion,
                "0",
                statusStr,
                String.valueOf(downloadInfo.updateType),
                downloadInfo.apkUrl,
                downloadInfo.patchUrl,
                downloadInfo.finalUrl,
                apkGetTime,
                downloadInfo.msg,
                String.valueOf(downloadInfo.isSilent),
                String.valueOf(downloadInfo.apkSize),
                String.valueOf(downloadInfo.patchSize)
        );

    }

    /**
     * 安装统计信息上报
     *
     * @param msg
     * @param updateInfo
     */
    public static void reportUpdateStat(UpdateResponse updateInfo, String msg) {
        // A null response or an empty message sends nothing.
        if (updateInfo == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Here the message goes into errorMsg with status '0', and finalUrl, apkGetTime and
        // isAutoDown are sent empty.
        sendStat(
                updateInfo.versionName,
                "0",
                "0",
                String.valueOf(updateInfo.updateType),
                updateInfo.apkUrl,
                updateInfo.patchUrl,
                "",
                "",
                msg,
                "",
                String.valueOf(updateInfo.apkSize),
                updateInfo.patchSize);
    }

    /**
     * 错误统计上报
     *
     * @param updateInfo 升级信息
     * @param msg        上报错误信息
     */
    public static void reportUpdateError(UpdateResponse updateInfo, String msg) {
        if (updateInfo == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // For errors the message fills the status slot and errorMsg is left empty.
        sendStat(
                updateInfo.versionName,
                "1",
                msg,
                String.valueOf(updateInfo.updateType),
                updateInfo.apkUrl,
                updateInfo.patchUrl,
                "",
                "",
                "",
                "",
                String.valueOf(updateInfo.apkSize),
                String.valueOf(updateInfo.patchSize)
        );
    }

    private static void sendStat(
            String apkVersion,
            String monitorType,
            String status,
            String updateType,
            String originalApkUrl,
            String patchUrl,
            String finalUrl,
            String apkGetTime,
            String errorMsg,
            String isAutoDown,
            String apkSize,
            String patchSize) {

        // The capacity of 15 covers the 14 keys put below.
        Map<String, String> paramMap = new ArrayMap<>(15);

        paramMap.put("apkVersion", apkVersion);
        paramMap.put("monitorType", monitorType);
        paramMap.put("status", status);
        paramMap.put("updateType", updateType);
        paramMap.put("originalApkUrl", originalApkUrl);
        paramMap.put("patchUrl", patchUrl);
        paramMap.put("finalUrl", finalUrl);
        paramMap.put("apkGetTime", apkGetTime);
        paramMap.put("errorMsg", errorMsg);
        paramMap.put("isAutoDown", isAutoDown);
        paramMap.put("apkSize", apkSize);
        paramMap.put("patchSize", patchSize);

        //sdk 版本
        paramMap.put("sdkVersion", "WdUpdate3.1.9");
        //是否WIFI环境
        paramMap.put("netStat", AppUtils.isWifiConnected() ? "1" : "0");

        reportToServer(paramMap);
    }

    private static void reportToServer(Map<String, String> paramMap) {
        // In debug mode nothing reaches the tracker.
        if (!UpdateContext.getInstance().isDebug()) {
            UpdateContext.getInstance().getServiceHolder().getTracker().track(paramMap);
        }
    }
}
