/*
 * Sets up the update library's shared UpdateContext and runs a single update check. It reports the
 * outcome through an optional UpdateCallback and, when asked, shows toasts. Every call reapplies
 * the settings and re-registers both listeners, so results go to this call's context, tips flag
 * and callback. The result listener maps codes to callback methods and to the update dialog. The
 * UI listener reports the user's choice in that dialog and records when the user cancels.
 */
package com.peltevan.direct.business.main.config;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.wdutils.PrefUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.jalnelix.wdupdate.lib.UpdateContext;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;

public class UpdateHelper {
    private static Logger logger = LoggerFactory.getLogger("main_bundle");

    /**
     * callback may be null; every use checks it first. needShowTips controls only the toasts for
     * the up-to-date and network-failure results.
     */
    public static void checkUpdate(final Context context, final boolean needShowTips, final UpdateCallback callback) {
        // The settings are applied before the listeners and before checkUpdateDefault, so the
        // check runs with this app key, notifications on, debug off, no Wi-Fi restriction and no
        // automatic install.
        UpdateContext.getInstance().setAppKey(AppConfig.getUpdateAppKey());
        UpdateContext.getInstance().init(context, true);
        UpdateContext.getInstance().setNotifyEnabled(true);
        UpdateContext.getInstance().setDebugMode(false);
        UpdateContext.getInstance().setWifiOnly(false);
        UpdateContext.getInstance().setAutoInstall(false);
        UpdateContext.getInstance().setUpdateListener(new com.jalnelix.wdupdate.lib.update.UpdateListener() {
            @Override
            public void onResult(int i, UpdateResponse updateResponse) {
                // Codes 1 and 2 both count as a new version. Code 0 means no update, and 500 is
                // treated as a network failure. Any other code reports onNoUpdate without a toast.
                switch (i) {
                    case 1:
                    case 2:

                        if (callback != null) {
                            callback.onNewVersion();
                        }

                        // The callback runs first, then the library shows its update dialog for
                        // this response.
                        UpdateContext.getInstance().showUpdateDialog(updateResponse);
                        break;
                    case 0:

                        if (callback != null) {
                            callback.onNoUpdate();
                        }

                        if (needShowTips) {
                            String message = "当前已是最新版本";
                            // A non-empty description from the response replaces the default text
                            // in the toast.
                            if (updateResponse != null && !TextUtils.isEmpty(updateResponse.description)) {
                                message = updateResponse.description;
                            }
                            ToastUtil.show(context, message);
                        }

                        break;

                    case 500:

                        if (callback != null) {
                            callback.onNoUpdate();
                        }

                        if (needShowTips) {
                            // The fallback text comes from the app context's string resource,
                            // while the toast itself uses the caller's context.
                            String message = WDLiveApp.WDLiveAppContext.getString(R.string.WDSTR_ERROR_NET_FAIL) ;
                            if (updateResponse != null && !TextUtils.isEmpty(updateResponse.description)) {
                                message = updateResponse.description;
                            }
                            ToastUtil.show(context, message);
                        }

                        break;

                    default:

                        if (callback != null) {
                            callback.onNoUpdate();
                        }

                        break;
                }
            }
        });
        UpdateContext.getInstance().setUpdateUi(new com.jalnelix.wdupdate.lib.ui.UpdateListener() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.onUpdateNow();
                }
            }

            @Override
            public void onCancel() {

                // Stores the cancel time in seconds, not milliseconds. For example, 1234567890123
                // ms becomes 1234567890.
                PrefUtils.putLong(WDLiveApp.WDLiveAppContext, "sp_key_update_cancel_time", TimeUtils.currentTimeMillis() / 1000L);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // Any throwable from the check is logged and reported as onNoUpdate, like a network failure.
        try {
            UpdateContext.getInstance().checkUpdateDefault();
        } catch (Throwable e) {
            logger.error("update check failed to start", e);
            if (callback != null) {
                callback.onNoUpdate();
            }
            if (needShowTips) {
                ToastUtil.show(context, WDLiveApp.WDLiveAppContext.getString(R.string.WDSTR_ERROR_NET_FAIL));
            }
        }
    }


    /**
     * Callbacks from checkUpdate. At most one result method runs per check: onNewVersion, or
     * onNoUpdate for an up-to-date, failed or unknown result. onUpdateNow and onCancel follow
     * later, from the update dialog.
     */
    public interface UpdateCallback {
        /**
         * 检测到版本更新包
         */
        void onNewVersion();

        /**
         * 用户选择立即更新
         */
        void onUpdateNow();

        /**
         * 用户选择取消
         */
        void onCancel();

        /**
         * 最新版本 或 网络请求出错
         */
        void onNoUpdate();
    }
}
