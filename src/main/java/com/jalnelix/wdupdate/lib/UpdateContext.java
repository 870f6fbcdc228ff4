/*
 * Process-wide update coordinator. init stores the context, picks the services and creates
 * notification channels, and the check and dialog entry points do nothing until it has finished.
 * checkUpdate sends the device's and the process's 64-bit support to the update API. Its callback
 * validates the response, reports a result code to the optional UpdateListener on the main thread,
 * and opens UpdateActivity for a nonzero update type when autoInstall is on. Fluent setters
 * configure behavior, and other classes read the shared context and services through the
 * singleton.
 */
package com.jalnelix.wdupdate.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.wdupdate.api.ServiceHolder;
import com.jalnelix.wdupdate.impl.HunterImageLoader;
import com.jalnelix.wdupdate.impl.MonitorEventTracker;
import com.jalnelix.wdupdate.impl.UtEventTracker;
import com.jalnelix.wdupdate.lib.api.UpdateApi;
import com.jalnelix.wdupdate.lib.download.DownloadListener;
import com.jalnelix.wdupdate.lib.download.DownloadStepListener;
import com.jalnelix.wdupdate.lib.ui.UpdateActivity;
import com.jalnelix.wdupdate.lib.update.UpdateListener;
import com.jalnelix.wdupdate.lib.update.UpdateRequest;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Logger;
import com.jalnelix.wdupdate.lib.util.NotificationHelper;
import com.jalnelix.wdupdate.lib.util.ThreadUtils;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

public class UpdateContext {

    private Context context;

    private ServiceHolder serviceHolder;

    private UpdateListener updateListener;

    /**
     * When true, a valid response with a nonzero updateType opens UpdateActivity at once. When
     * false, only the listener hears about it, and the caller can open the screen later with
     * showUpdateDialog.
     */
    private boolean autoInstall = true;
    /**
     * False unless setForceUpdate is called; isShowCloseButton returns its inverse.
     */
    private boolean forceUpdate;
    private boolean promptEnabled = true;
    private boolean silentInstall = true;

    private DownloadStepListener downloader;
    private DownloadListener downloadListener;
    private com.jalnelix.wdupdate.lib.ui.UpdateListener updateUi;

    private int layoutRes;

    private String appKey;
    private boolean notifyEnabled;
    private boolean wifiOnly;

    private boolean debugMode = false;
    /**
     * Set only as the last step of init. Until then, checkUpdateDefault, checkUpdate and
     * showUpdateDialog return without doing anything, and the listener is not called.
     */
    private boolean initialized = false;

    private UpdateContext() {
    }

    public static UpdateContext getInstance() {
        // The holder class is initialized on first access, which the JVM does once and
        // thread-safely, so every caller shares one instance.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final UpdateContext INSTANCE = new UpdateContext();
    }

    /**
     * Only the application context is kept, so no Activity is held. The debug flag picks the
     * tracker; images load through the image hunter either way.
     */
    public void init(Context context, boolean debug) {
        // init may run more than once; each call replaces the context and builds a fresh
        // ServiceHolder, dropping any services set on the previous one.
        this.context = AppUtils.requireNonNull(context).getApplicationContext();
        this.debugMode = debug;
        this.serviceHolder = new ServiceHolder();
        if (!debug) {
            this.serviceHolder.setTracker(new UtEventTracker());
            this.serviceHolder.setImageLoader(new HunterImageLoader());
        } else {
            this.serviceHolder.setTracker(new MonitorEventTracker());
            this.serviceHolder.setImageLoader(new HunterImageLoader());
        }
        // Runs before initialized is set, so if it throws, the entry points keep refusing work
        // even though context and services are already assigned.
        NotificationHelper.createNotificationChannels(context);
        this.initialized = true;
    }

    public void checkUpdateDefault() {
        if (!initialized) {
            return;
        }
        checkUpdate(false);
    }

    /**
     * 检测升级信息
     *
     * @param manualUpdate 检查来源，是否是用户手动触发
     */
    public void checkUpdate(final boolean manualUpdate) {
        if (!initialized) {
            return;
        }
        UpdateRequest request = new UpdateRequest();
        request.manualUpdate = manualUpdate;
        // Both flags go to the server as ints, 1 for true and 0 for false. Below Android 6.0 both
        // are 0 because of the API gates in the helpers.
        request.is64Device = is64BitDevice() ? 1 : 0;
        request.is64Process = is64BitProcess() ? 1 : 0;
        ThorManager.getInstance()
                .getService(UpdateApi.class)
                .fetchUpdateInfo(request, new ThorCallback() {

                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object obj) {
                        // The result object is cast to UpdateResponse. A null result reaches
                        // isValidResponse and is reported with code 0.
                        handleSuccess(thorStatus, (UpdateResponse) obj);
                    }

                    public void handleSuccess(ThorStatus thorStatus, UpdateResponse response) {
                        // thorStatus is not consulted here; any success callback goes straight to
                        // validation.
                        if (!isValidResponse(response)) {
                            return;
                        }
                        handleUpdate(response);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        Logger.error(e.getMessage());
                        // 500: the code the caller shows as a network failure
                        notifyListener(500, null);
                    }
                });
    }

    /**
     * 本进程（app）是否是64Bits
     *
     * @return true 64bits, false
     */
    public boolean is64BitProcess() {
        // Process.is64Bit exists only from API 23. Below that this returns false even for a 64-bit
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.os.Process.is64Bit();
        } else {
            return false;
        }
    }

    /**
     * 本设备是否支持64Bits
     *
     * @return true 支持，false 不支持
     */
    public boolean is64BitDevice() {
        // An arm64 phone on Android 5.1 (API 22) still gets false, because the SDK gate is checked
        // before SUPPORTED_64_BIT_ABIS, even though that field exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && null != Build.SUPPORTED_64_BIT_ABIS
                && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * The checks run in order and the first failure wins. Every rejection notifies the listener
     * with code 0, passing the response whenever there is one.
     */
    private boolean isValidResponse(UpdateResponse response) {
        if (response == null) {
            Logger.error("UpdateInfoService getUpdateInfo response is null");
            notifyListener(0, null);
            return false;
        }
        // Either link is enough, so a patch-only response with an empty apkUrl still passes.
        if (TextUtils.isEmpty(response.apkUrl) && TextUtils.isEmpty(response.patchUrl)) {
            Logger.error("无可用升级包链接");
            notifyListener(0, response);
            return false;
        }
        if (TextUtils.isEmpty(response.versionName)) {
            Logger.error("版本信息为空");
            // Of all the rejections, only this one is also sent to UpdateStatReporter.
            UpdateStatReporter.reportUpdateError(response, "version is empty");
            notifyListener(0, response);
            return false;
        }

        // Compares with the version name of the running app, read through the stored context. The
        // flow ends here whenever AppUtils.isVersionNewer returns false.
        if (!AppUtils.isVersionNewer(response.versionName, AppUtils.getAppVersionName(context))) {
            Logger.info("当前app已经是最新版本");
            notifyListener(0, response);
            return false;
        }

        return true;
    }

    private void handleUpdate(UpdateResponse response) {
        Logger.info("response:" + response.toString());
        // The listener gets response.updateType before dispatchUpdate runs, so it is told even
        // when autoInstall is off or the type is 0.
        notifyListener(response.updateType, response);
        dispatchUpdate(response);
    }

    private void notifyListener(final int updateType, final UpdateResponse response) {
        if (updateListener != null) {
            // Listener calls are posted to the main thread. The second null check inside the
            // Runnable covers a listener cleared between posting and running.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (updateListener != null) {
                        updateListener.onResult(updateType, response);
                    }
                }
            });

        }
    }

    private void dispatchUpdate(final UpdateResponse response) {
        // A response can pass validation and still carry updateType 0. It opens nothing, and the
        // listener has already received 0 from handleUpdate.
        if (response.updateType == 0) {
            Logger.info("当前app已经是最新版本");
            return;
        }

        if (autoInstall) {
            startUpdateActivity(response);
        }
    }

    public void showUpdateDialog(UpdateResponse updateInfo) {
        // Public path to the update screen, for callers that turned autoInstall off or want to
        // show a response again later.
        if (updateInfo == null || !initialized) {
            return;
        }
        startUpdateActivity(updateInfo);
    }

    private void startUpdateActivity(UpdateResponse updateInfo) {
        Intent intent = new Intent(this.context, UpdateActivity.class);
        // The layout extra is sent only for a nonzero resource id.
        if (this.layoutRes != 0) {
            intent.putExtra("layout", this.layoutRes);
        }
        intent.putExtra("data", updateInfo);
        // The stored context is the application context, and starting an Activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public UpdateContext setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /**
     * 设置检测更新事件通知监听器
     *
     * @param updateListener 监听器
     * @return UpdateContext
     */
    public UpdateContext setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }


    public Context getContext() {
        // The context is null until init runs, and the value is passed through
        // AppUtils.requireNonNull before it is returned.
        return AppUtils.requireNonNull(context);
    }

    public ServiceHolder getServiceHolder() {
        return serviceHolder;
    }

    public DownloadStepListener getDownloader() {
        return downloader;
    }

    public com.jalnelix.wdupdate.lib.ui.UpdateListener getUpdateUi() {
        return updateUi;
    }

    public void setUpdateUi(com.jalnelix.wdupdate.lib.ui.UpdateListener updateUi) {
        this.updateUi = updateUi;
    }

    public boolean isSilentInstall() {
        return silentInstall;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public UpdateContext setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public UpdateContext setPromptEnabled(boolean promptEnabled) {
        this.promptEnabled = promptEnabled;
        return this;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * A forced update keeps the close button hidden off Wi-Fi as well.
     */
    public boolean isShowCloseButton() {
        return !forceUpdate;
    }

    public boolean isDebug() {
        return debugMode;
    }

    public UpdateContext setDebugMode(boolean debugMode) {
        // Changes only the flag read by isDebug; the tracker chosen in init stays in place.
        this.debugMode = debugMode;
        return this;
    }

    public UpdateContext setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public UpdateContext setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        return this;
    }

    public UpdateContext setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }
}
