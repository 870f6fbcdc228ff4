/*
 * Public facade over the account core. It reads stored login info from ACDataManager, runs logout,
 * shop-switch and device-info requests through ACThorClient, restores stored cookies and forwards
 * WeChat responses to WxAuthHelper. Most entry points that take a Context first hand it to
 * ACCoreConfig when the config is not initialized, so callers need not set it up beforehand.
 * Request outcomes arrive in RiskControlHandler subclasses: onRiskRedirect is the success path and
 * handleRiskError the failure path, and the superclass error handler is invoked on failure.
 */
package com.jalnelix.android.lib.wdaccount.export;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACDeviceInfoUploadRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACLoginSwitchRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACLogoutRequest;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.CookieUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.RefreshTokenUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.utils.ErrorMessages;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;

public class AccountHelper {

    /**
     * 检查登陆状态
     * 不主动向用户跳转登陆界面
     */
    public static boolean isLoggedIn() {
      // Uses the context already stored in the config, so it depends on that having been set.
      return isLoggedIn(ACCoreConfig.getInstance().getContext());
    }

    public static boolean isLoggedIn(Context context) {
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        // Each condition calls getLoginInfo again rather than holding one result. Empty strings
        // count as present, because only null is tested.
        return getLoginInfo(context) != null && getLoginInfo(context).getUid() != null && getLoginInfo(context).getSid() != null &&
                getLoginInfo(context).getLoginToken() != null && getLoginInfo(context).getCookie() != null;
    }

    /**
     * 登出该应用内的Application
     */
    public static void logout(Context context) {
        // Passes a null callback, so the outcome is reported through the SDK-level login callback.
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("logout","thor");
        logout(context, null);
    }

    /**
     * 埋点
     */
    public static void logoutFrom(Context context,String from, ACRequestInterface callback) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("logout",from);
        logout(context, callback);
    }

    /**
     * 实现登出逻辑
     * 请求失败时同样清除本地登录信息并按成功回调
     */
    public static void logout(Context context, final ACRequestInterface callback) {
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        // The server request is sent only when logged in. Otherwise local info is still cleared
        // and the caller gets a failure.
        if (isLoggedIn(context)) {
            final ACLogoutRequest request = new ACLogoutRequest();
            // Both outcomes clear stored login info. Success goes to the given callback if there
            // is one, and otherwise to the SDK-level login callback.
            ACThorClient.INSTANCE.execute(request,new RiskControlHandler() {
                @Override
                public void onRiskRedirect(String redirectUrl) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("logout","logoutSuccess");
                    ACDataManager.INSTANCE.clearLoginInfo();
                    if(callback != null){
                        callback.onRequestSuccess();
                    }else {
                        if(WDAccountSdk.getInstance().getLoginCallback() != null){
                            WDAccountSdk.getInstance().getLoginCallback().onSuccess();

                        }
                    }
                }

                @Override
                public void handleRiskError(ACException error) {
                    // The error code is tracked as a string before the superclass handler runs.
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("logout","logoutFailed",String.valueOf(error.getCode()));
                    super.handleRiskError(error);
                    ACDataManager.INSTANCE.clearLoginInfo();
                    if(callback != null){
                        callback.onRequestSuccess();
                    }else {
                        if(WDAccountSdk.getInstance().getLoginCallback() != null){
                            WDAccountSdk.getInstance().getLoginCallback().onSuccess();
                        }
                    }
                }

            });
        } else {
            // Cleared even when not logged in, so any partial login info is removed. A failure
            // with code -1000001 is reported only to a non-null callback; the SDK-level callback
            // is not used here.
            ACDataManager.INSTANCE.clearLoginInfo();
            if (callback != null) {
                ACException exception = new ACException();
                exception.setCode(-1000001);
                exception.setMessage("not login");
                exception.setDescription("\u767b\u5f55\u6001\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                callback.onRequestFail(exception);
            }
        }
    }

    /**
     * Synchronized on AccountHelper, so concurrent checks run one at a time. The result and any
     * RuntimeException come from RefreshTokenUtils.refreshToken.
     */
    public static synchronized boolean checkLoginState(Context context) throws RuntimeException {
        return RefreshTokenUtils.refreshToken(context);
    }

    /**
     * 获取登陆信息
     */

    public static String getUid(Context context){
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        // Returns an empty string when nothing is stored, but can still return null if the stored
        // info has no uid.
        if (acLoginInfo != null)
            return acLoginInfo.getUid();
        else
            return "";
    }

    public static String getSid(Context context){
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (acLoginInfo != null)
            return acLoginInfo.getSid();
        else
            return "";
    }

    /**
     * Returns the same value as getSid.
     */
    public static String getSessionId(Context context) {
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (acLoginInfo != null)
            return acLoginInfo.getSid();
        else
            return "";
    }

    public static String getLoginToken(Context context){
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (acLoginInfo != null)
            return acLoginInfo.getLoginToken();
        else
            return "";
    }

    public static String getRefreshToken(Context context) {
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        if (acLoginInfo != null)
            return acLoginInfo.getRefreshToken();
        else
            return "";
    }

    public static String getDeviceUid(Context context){
        if (!ACCoreConfig.isInitialized()) {
            ACCoreConfig.getInstance().setContext(context);
        }
        ACLoginInfo acLoginInfo = ACDataManager.INSTANCE.loadLoginInfo(context);
        // Falls back to the uid when the duid is null or empty. For example, a duid of "" with a
        // uid of "42" returns "42".
        if (acLoginInfo != null)
            return TextUtils.isEmpty(acLoginInfo.getDuid()) ? acLoginInfo.getUid() : acLoginInfo.getDuid();
        else
            return "";
    }


    /**
     * 获取所有的登陆相关信息
     */
    public static ACLoginInfo getLoginInfo() {
        return getLoginInfo(ACCoreConfig.getInstance().getContext());
    }

    public static ACLoginInfo getLoginInfo(Context context) {
        // A null context yields a new ACLoginInfo instead of null, so callers such as isLoggedIn
        // get past the null check and the field checks decide.
        if (context == null) {
            return new ACLoginInfo();
        }
        return ACDataManager.INSTANCE.loadLoginInfo(context);
    }

    /**
     * 重新设置Cookie
     */
    public static boolean restoreCookies() {
        // Returns false without touching storage before initialization. It uses the context-free
        // loadLoginInfo, calling it up to three times.
        if (!ACCoreConfig.isInitialized()) return false;
        if (ACDataManager.INSTANCE.loadLoginInfo() != null && !TextUtils.isEmpty(ACDataManager.INSTANCE.loadLoginInfo().getCookie())) {
            String cookie = ACDataManager.INSTANCE.loadLoginInfo().getCookie();
            // The stored cookie string is passed whole to CookieUtils.
            CookieUtils.setCookies(cookie);
            UiUtils.getLogger("ACHelper").info("setCookies");
            return true;
        }
        return false;
    }

    /**
     * 处理微信登陆回调
     */
    public static void handleWxResponse(BaseResp resp) {
        WxAuthHelper.handleWxResponse(resp);
    }

    public static ACRouter getRouter(Context context) {
        // The context is ignored; every call returns the same router singleton.
        return ACRouter.INSTANCE;
    }

    public static void uploadDeviceInfo(String status){
        ACDeviceInfoUploadRequest request = new ACDeviceInfoUploadRequest();
        request.status = status;
        // Executed without a handler, so the caller gets no result; status is sent as given.
        ACThorClient.INSTANCE.execute(request);
    }

    public static void switchLogin(String shopId,final ACRequestDefault callback) {
            final ACLoginSwitchRequest request = new ACLoginSwitchRequest();
        request.targetShopId = shopId;
        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {

            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (callback != null) {
                    // The redirect URL is handed to the caller as the success result.
                    callback.onRequestSuccess(redirectUrl);
                }
            }


            @Override
            public void handleRiskError(ACException error) {
                super.handleRiskError(error);
                // The error toast is shown only when a callback is present, after the callback has
                // been told of the failure.
                if (callback != null) {
                    callback.onRequestFail(error);
                    ToastUtils.showToast(ACUtil.getContext(),ErrorMessages.getErrorMessage(ACUtil.getContext(),error));
                }
            }
        });
        }
    }
