/*
 * Static helpers for the update flow. They locate the apk directory under the app's files dir,
 * remember which URL produced the downloaded update.apk, choose between installing a ready file
 * and starting a download, launch the system installer, compare dotted version strings and make
 * small environment checks. Most methods read the application Context from the UpdateContext
 * singleton, so that singleton must be set up before they run. saveUpdateFileUrl and
 * isUpdateFileReady share one SharedPreferences entry, 'updateFileUrl', in a preferences file
 * named after the package.
 */
package com.jalnelix.wdupdate.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.download.request.DownloadRequestBuilder;
import com.jalnelix.wdupdate.lib.download.request.DefaultDownloadHandler;
import com.jalnelix.wdupdate.lib.download.observer.DefaultObserver;
import com.jalnelix.wdupdate.lib.download.observer.NotifyObserver;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

import java.io.File;

public class AppUtils {

    /**
     * 获取包路径
     *
     * @return
     */
    public static String getFilesDirPath() {
        return UpdateContext.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 保存下载链接，存到storage
     *
     * @param context
     * @param url     apk文件的下载链接
     */
    public static void saveUpdateFileUrl(Context context, String url) {
        // Blank URLs are ignored, so a URL saved earlier is kept rather than cleared.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the URL is stored before this method returns and a
        // following isUpdateFileReady call sees it.
        sp.edit().putString("updateFileUrl", url).commit();
    }

    /**
     * 比对更新链接与本地一致，判断是否存在更新文件
     *
     * @param url apk文件的下载链接
     * @return 更新文件是否存在
     */
    public static boolean isUpdateFileReady(String url) {
        //更新文件
        File tempFile = getUpdateApkFile();

        //文件是否存在并且更新包路径与后台返回的一致
        if (tempFile != null && tempFile.exists()) {
            //读取storage的下载链接
            SharedPreferences sp = UpdateContext.getInstance().getContext().getSharedPreferences(UpdateContext.getInstance().getContext().getPackageName(), Context.MODE_PRIVATE);
            // With the default '', a URL that was never saved cannot match any non-empty url.
            String fileUrl = sp.getString("updateFileUrl", "");
            // The emptiness check stops an empty argument from matching the default. A leftover
            // update.apk whose saved URL differs is treated as not ready.
            if (!TextUtils.isEmpty(url) && fileUrl.equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取更新的apk文件file
     *
     * @return
     */
    public static File getUpdateApkFile() {
        // Same path as getUpdateFile(false). Both name the full APK, which is also where
        // FileUtils.mergePatch writes its merged output.
        return new File(getApkDirPath(), "update.apk");
    }

    /**
     * 获取更新的apk文件，isPatch是增量更新
     *
     * @param isPatch
     * @return
     */
    public static File getUpdateFile(boolean isPatch) {
        // The patch and the full APK share the apk directory under different names, so both can
        // exist at the same time.
        return new File(getApkDirPath(), isPatch ? "update.df" : "update.apk");
    }

    /**
     * 开始更新
     *
     * @param updateInfo 更新包信息
     * @param auto       是否自动
     */
    public static void startUpdate(UpdateResponse updateInfo, boolean auto) {

        // An already downloaded file is reused only when it came from the same apkUrl; otherwise
        // the download runs again.
        if (isUpdateFileReady(updateInfo.apkUrl)) {
            installApp(getUpdateApkFile().getAbsolutePath());
        } else {
            startDownload(updateInfo, auto);
        }
    }

    /**
     * auto selects a silent request with DefaultObserver, while a manual update gets
     * NotifyObserver. Both use DefaultDownloadHandler, and the request is started as soon as it is
     * built.
     */
    public static void startDownload(UpdateResponse updateInfo, boolean auto) {
        DownloadRequestBuilder
                .create(updateInfo)
                .setSilent(auto)
                .setObserver(auto ? new DefaultObserver() : new NotifyObserver())
                .setHandler(new DefaultDownloadHandler())
                .build()
                .start();
    }


    /**
     * 安卓包路径，会新建一个file
     *
     * @return
     */
    public static String getApkDirPath() {
        // This only builds a path; nothing here creates the directory.
        return getFilesDirPath() + File.separator + "apk";
    }

    /**
     * 安装新包
     *
     * @param filePath 文件路径
     */
    public static void installApp(String filePath) {

        Logger.info("start installApp path " + filePath);

        File file = new File(filePath);
        installApk(file);
    }

    /**
     * 真正安装
     *
     * @param file
     */
    public static void installApk(File file) {

        // A null or missing file ends here with a toast, and no Intent is started.
        if (file == null || !file.exists()) {
            Logger.error("file not exist");
            showToast("文件下载失败，请稍候重试");
            return;
        }

        //new target.apk file 目录赋予读（r）、执行（x）权限
        FileUtils.grantFilePermission(file.getParentFile());
        FileUtils.grantFilePermission(file);

        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        //兼容7.0的安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all existing flags, so the read grant is set first and NEW_TASK is
            // added with addFlags afterwards, which leaves both set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri;
            try {
                // The authority must match a manifest provider named after the package plus
                // '.wdupdate.fileprovider'. FileProvider throws IllegalArgumentException for a
                // file outside its configured paths, and the catch below turns that into a toast.
                contentUri = FileProvider.getUriForFile(
                        UpdateContext.getInstance().getContext(),
                        UpdateContext.getInstance().getContext().getPackageName() + ".wdupdate.fileprovider",
                        file);

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // NEW_TASK is required because the Context from UpdateContext may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Logger.info("call system service installApp");
                UpdateContext.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
                showToast("安装失败，请稍候重试");
            }


        } else {  //7.0以下的安装
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Logger.info("call system service installApp");
            UpdateContext.getInstance().getContext().startActivity(intent);
        }
    }

    /**
     * 判断对象非空,空抛异常
     *
     * @param <T> 被判断的对象
     * @param obj
     * @return
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Returns '' for a null context and 'unknown' if the package cannot be looked up; otherwise it
     * returns the manifest versionName.
     */
    public static final String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager manager = context.getPackageManager();
        String version = "unknown";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("error", "obtain app version error: " + e);
        }
        return version;
    }

    /**
     * @param newVersion
     * @param curVeriton
     * @return
     */
    public static boolean isVersionNewer(String newVersion, String curVeriton) {
        //参数验证
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(curVeriton)) {
            // If either side is empty, the new version never counts as newer.
            return false;
        }
        //根据点号对版本号进行分割，放置到字符串数组当中
        String[] newVersionArray = newVersion.split("\\.");
        // Example: '3.2.0' against '3.1.9' skips the equal '3', stops at index 1 and compares 2
        // with 1, so the result is true. '3.2.0' against '3.2' runs out of parts and is newer
        // because it has more of them.
        String[] curVersionArray = curVeriton.split("\\.");
        int index;

        //跳过相同的部分
        for (index = 0; index < newVersionArray.length && index < curVersionArray.length
                && newVersionArray[index].equals(curVersionArray[index]); index++) {
        }

        // 两个版本号在此位都存在时，比较此位的数值
        if (index < newVersionArray.length && index < curVersionArray.length) {
            // Parts are compared as integers, so '3.02' against '3.2' compares 2 with 2 and
            // returns false. A part that is not a number throws NumberFormatException.
            return Integer.valueOf(newVersionArray[index]).compareTo(Integer.valueOf(curVersionArray[index])) > 0;
        }

        // 前面部分相同时，位数多的版本号更新
        return newVersionArray.length > curVersionArray.length;
    }

    /**
     * Returns false when there is no active network. Only the active network's type is checked.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cM = (ConnectivityManager) UpdateContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cM.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * 主线程弹Toast
     *
     * @param message 提示信息
     */
    public static void showToast(final String message) {
        // A Toast is shown here only on the main thread. Calls from other threads are posted
        // there; on the main thread it shows at once.
        if (!(Looper.myLooper() == Looper.getMainLooper())) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UpdateContext.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(UpdateContext.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
