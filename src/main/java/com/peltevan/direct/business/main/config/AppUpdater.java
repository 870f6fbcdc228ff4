/*
 * Runs an app update check through the wdupdate library and reports each outcome to an optional
 * UpdateCallback, plus a toast when showToast is set. checkUpdate first applies its settings. It
 * then registers a result listener that maps status codes to callback methods, and a UI listener
 * that reports install start or cancellation. Only after both are registered does it make the
 * final call inside the try block.
 */
package com.peltevan.direct.business.main.config;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.e;
import com.fenvolin.lib.log.g;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppSettings;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.TimeUtil;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.jalnelix.wdupdate.lib.b;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.update.a;

/**
 * App升级封装类
 */

public class AppUpdater {

    private static e LOG = g.a("main_bundle");

    /**
     * onNoUpdate covers status 0, 500 and any unrecognised status, and onUpdateConfirmed covers 1
     * and 2. The last two methods come only from the UI listener.
     */
    public interface UpdateCallback {
        void onNoUpdate();
        void onUpdateConfirmed();
        void onInstallStarted();
        void onUpdateCancelled();
    }

    public static void checkUpdate(final Context context, final boolean showToast,
                                   final UpdateCallback callback) {

        b.a().b(AppSettings.isDebugSwitch());
        //设置配置
        b.a().a(context, true);
        b.a().b(true);
        b.a().a(false);
        b.a().c(false);

        //设置回调接口
        b.a().a(new a() {
            @Override
            public void a(int status, UpdateResponse response) {
                // The toast prefers the response description, so a null response or an empty
                // description falls back to the fixed up-to-date message.
                if (status == 0) { //没有更新
                    if (callback != null) {
                        callback.onNoUpdate();
                    }

                    if (showToast) {
                        String desc = "当前已是最新版本";
                        if ((response != null) && !TextUtils.isEmpty(response.description)) {
                            desc = response.description;
                        }
                        ToastUtil.show(context, desc);
                    }
                } else if ((1 == status)
                        || (2 == status)) {
                    //需要更新
                    if (callback != null) {
                        // The caller is told about the update before the response is handed back
                        // to the library.
                        callback.onUpdateConfirmed();
                    }

                    b.a().a(response);
                } else if (500 == status) {
                    if (callback != null) {
                        callback.onNoUpdate();
                    }

                    if (showToast) {
                        // The network-failure text is read through the app-wide context, not the
                        // passed one, and a non-empty response description still replaces it.
                        String desc = WDLiveApp.WDLiveAppContext.getString(R.string.WDSTR_ERROR_NET_FAIL);
                        if ((response != null) && !TextUtils.isEmpty(response.description)) {
                            desc = response.description;
                        }
                        ToastUtil.show(context, desc);
                    }
                } else {
                    // Unknown codes still report onNoUpdate but never show a toast, whatever
                    // showToast says.
                    if (callback != null) {
                        callback.onNoUpdate();
                    }
                }
            }
        });

        //设置升级界面的回调接口
        b.a().a(new com.jalnelix.wdupdate.lib.ui.a() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onInstallStarted();
                }
            }

            // Stores the cancel time before telling the caller. Dividing by 1000 drops the
            // sub-second part, so a reading of 12345 is stored as 12.
            @Override
            public void b() {
                //保存最近一次取消的时间（秒）
                com.fenvolin.a.a.a.e.a(WDLiveApp.WDLiveAppContext, "sp_key_update_cancel_time", TimeUtil.getCurrentTime() / 1000);

                if (callback != null) {
                    callback.onUpdateCancelled();
                }
            }
        });

        // Any Throwable from this last call is swallowed, so checkUpdate never throws from here.
        try {
            b.a().b();
        } catch (Throwable e) {
        }
    }
}
