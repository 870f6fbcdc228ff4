/*
 * Builds and uploads the push token report for the registered push channels. reportToken gets the
 * channel list from the library's push manager and first checks whether any notify channel is
 * enabled, because that decides the status sent for non-notify channels. It then collects one
 * entry per channel with its code, status and token, adds app-level fields and the caller's
 * params, and posts the result to push.uploadToken through ApiExecutor. Success or failure is
 * passed on to the callback. isNotificationEnabled reads the notification app-op through
 * reflection and counts any failure as enabled.
 */
package com.peltevan.direct.library.push;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushManager;
import com.fenvolin.lib.push.PushMessageHandler;
import com.fenvolin.lib.push.PushToken;
import com.fenvolin.lib.push.TokenReportCallback;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTokenReporter extends com.fenvolin.lib.push.WDReportTokenDelegate {
    private static final Logger log = LoggerFactory.getLogger("push");

    @Override
    protected int getNotifyStatus() {
        return 0;
    }

    @Override
    protected String getUserType() {
        // Always null here, so the report's userType field ends up as the text "null" (see where
        // data is built).
        return null;
    }

    private Context context;

    public PushTokenReporter(Context appContext) {
        super(appContext);
        // Kept for the channel lookups and the notification check in reportToken.
        this.context = appContext;
    }

    /**
     * 上报channel状态、token数据
     */
    @Override
    public void reportToken(List<PushToken> pushTokens, final TokenReportCallback reportCallback, Map<String, String> params) {
        /**
         * 获取所有的push渠道
         */
        List<IPushChannel> channels = PushManager.getInstance(context).getChannels();
        // With no channels nothing is uploaded and the failure callback is invoked.
        if (channels == null || channels.size() == 0) {
            if (reportCallback != null) {
                reportCallback.onReportFailure("no push channel registered");
            }
            return;
        }
        /**
         * 检测是否有渠道的状态打开消息提醒
         */
        boolean isOpen = false;
        for (IPushChannel channel : channels) {
            // Stops at the first enabled notify channel; isOpen stays false when none is enabled,
            // including when only non-notify channels exist.
            if (channel.getPushType().isNotifyChannel() && PushMessageHandler.isChannelEnabled(context, channel.getPushType())) {
                isOpen = true;
                break;
            }
        }

        /**
         * uploadTokens
         */
        List<Map<String, Object>> channelTokens = new ArrayList<>();

        for (int i = 0, size = channels.size(); i < size; i++) {
            IPushChannel channel = channels.get(i);

            // A channel of this type gets no entry in uploadTokens at all.
            if (channel.getPushType() == PushConstants.PushType.GETUI_PLUS) {
                continue;
            }

            Map<String, Object> channelStatus = new HashMap<String, Object>();
            try {
                String token = PushManager.getInstance(context).getToken(channel.getPushType());
                channelStatus.put("tokenType", PushManager.getInstance(context).getChannelCode(channel.getPushType()));
                if (channel.getPushType().isNotifyChannel()) {
                    // A notify channel reports its own enabled state as "1" or "0".
                    channelStatus.put("channelStatus", PushMessageHandler.isChannelEnabled(context, channel.getPushType()) ? "1" : "0");
                } else {
                    // non-notify channels report "0" once any notify channel is enabled
                    channelStatus.put("channelStatus", isOpen ? "0" : "1");
                }
                // A null or empty token is sent as an empty string.
                channelStatus.put("token", TextUtils.isEmpty(token) ? "" : token);
                channelStatus.put("refreshed", 1);
                channelTokens.add(channelStatus);
            } catch (Exception e) {
                // Only the failing channel is dropped; the loop goes on and the report is still
                // sent.
                log.error("create params error", e);
            }
        }

        Map<String, Object> data = new HashMap<>();
        data.put("uploadTokens", channelTokens);
        data.put("notifyStatus", isNotificationEnabled(context) ? "1" : "0");
        // String.valueOf on the null user type yields the four-character text "null", not an empty
        // value.
        data.put("userType", String.valueOf(getUserType()));
        data.put("userAction", String.valueOf(UserScene.Normal.getStatus()));

        // Only non-empty values are copied, and a caller key that matches one set above replaces
        // it; loginStatus is written afterwards, so a caller cannot override it.
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                if (TextUtils.isEmpty(params.get(key)) == false) {
                    data.put(key, params.get(key));
                }
            }
        }

        data.put("loginStatus", AppConfig.isLoggedIn() ? "1" : "0");

        // The call is asynchronous, so reportToken returns at once and the callback runs later
        // from onSuccess or onFail.
        ApiExecutor.getInstance()
                .execute("gmspush", "push.uploadToken", "1.0", data, new ApiCallbacks.Callback2<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        if (reportCallback != null) {
                            reportCallback.onReportSuccess();
                        }
                        log.info("report push token success:" + result);
                    }

                    @Override
                    public void onFail(ApiError error) {
                        if (reportCallback != null) {
                            reportCallback.onReportFailure(error.getMessage());
                        }
                        log.warn("report push token error " + error.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    public static boolean isNotificationEnabled(Context context) {
        // Below KitKat the check is skipped and notifications count as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        boolean isOpen = false;
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsManagerClazz;
            appOpsManagerClazz = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow(op, uid, package) is looked up by reflection and called with the
            // app's own uid and package.
            Method checkOpNoThrowMethod = appOpsManagerClazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsManagerClazz.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the object passed to getInt is ignored.
            int value = opPostNotificationValue.getInt(Integer.class);
            isOpen = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, new Object[]{value, Integer.valueOf(uid), pkg}))
                    .intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any exception or error from the lookup or the call is logged and counted as enabled,
            // so a failed check reports notifications as on.
            log.info("e=" + e + ":message=" + e.getMessage());
            return true;
        } catch (Error e) {
            log.info("e=" + e + ":message=" + e.getMessage());
            return true;
        }
        return isOpen;
    }
}
