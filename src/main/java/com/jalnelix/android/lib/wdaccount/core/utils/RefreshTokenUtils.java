package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.request.ACRefreshTokenRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

public class RefreshTokenUtils {

    /**
     * Returns true only when a refresh is reported to have succeeded. It is synchronized on the
     * class, so concurrent refreshes run one at a time.
     */
    public synchronized static boolean refreshToken(Context context) {
        // In debug mode, or when ACCoreConfig holds no Context, the refresh is delegated to a
        // ContentProvider through ContentResolver.call. Otherwise the server is asked directly.
        if (ACCoreConfig.getInstance().isDebug() || ACCoreConfig.getInstance().getContext() == null) {
            // debug方式
            if (context == null) {
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenFailed", "context is null");
                return false;
            }
            final Bundle bundle = new Bundle();
            try {
                final Uri uri = buildRefreshUri();
                // The provider's authority is the package name plus a fixed suffix, and the method
                // and argument strings are both empty.
                final Bundle result = context.getContentResolver().call(uri, "", "", bundle);
                if (result == null) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenFailed", "result is null");
                    return false;
                }
                // A missing "refreshed" key reads as false.
                return result.getBoolean("refreshed");

            } catch (Exception e) {
                e.printStackTrace();
                ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenFailed", e.getMessage());
                // Provider errors are tracked and then rethrown to the caller instead of being
                // turned into false.
                throw e;
            }
        } else {
            try {
                return refreshRemotely(context);

            } catch (ACException e) {
                e.printStackTrace();

                ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenFailed", e.getMessage());

                // ACException codes above 100 give false. Any other code becomes a
                // RuntimeException thrown to the caller.
                if (isRecoverableError(e)) {
                    return false;
                } else {
                    throw new RuntimeException("refresh token failed");
                }
            }
        }
    }

    private static Uri buildRefreshUri(){
        final String authority = ACUtil.getContext().getPackageName() + ".com.jalnelix.android.lib.wdaccount.refresh.provider";
        return Uri.parse("content://" + authority);
    }

    /** 直接访问服务器刷新Token */
    private synchronized static boolean refreshRemotely(Context context) throws ACException {
        // Returns false before making any request when the stored login lacks a uid, login token
        // or refresh token.
        if (!hasRefreshableLogin(context)) {
            return false;
        }

        ACRefreshTokenRequest request = new ACRefreshTokenRequest();
        // The request is executed synchronously, so this call blocks the current thread.
        String result = ACThorClient.INSTANCE.executeSync(request);

        // An empty or null response body counts as failure.
        if (TextUtils.isEmpty(result)) {
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenFailed", "result is empty");
            return false;
        } else {
            ACLoginRelationResponse response = new ACLoginRelationResponse();
            // Any non-empty body is handed to ACLoginRelationResponse.postResolve, and true is
            // returned unless that call throws.
            response.postResolve(result);

            ACMonitorManager.INSTANCE.getMonitor().trackEvent("refreshToken","refreshTokenSuccess");
            return true;
        }
    }

    private static boolean hasRefreshableLogin(Context context) {
        ACLoginInfo info = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (info == null) {
            return false;
        }

        if (TextUtils.isEmpty(info.getUid())) {
            return false;
        }
        if (TextUtils.isEmpty(info.getLoginToken())) {
            return false;
        }
        if (TextUtils.isEmpty(info.getRefreshToken())) {
            return false;
        }
        return true;
    }

    /**
     * For example, code 101 gives true, while 100, 0 and negative codes give false, as does a null
     * exception.
     */
    private static boolean isRecoverableError(ACException exception) {
        if (exception == null) {
            return false;
        }

        if (exception.getCode() > 100) {
            return true;
        }

        return false;
    }
}
