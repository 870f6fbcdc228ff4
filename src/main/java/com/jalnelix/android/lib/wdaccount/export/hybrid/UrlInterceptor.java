/*
 * Intercepts three kinds of webview URLs, recognized by ACUriUtils, and handles them natively
 * instead of letting them load. matches returns true for a bind-phone login URL, a login URL or a
 * logout URL, and false for anything else. The checks run in that order, so a URL that is both a
 * bind-phone and a login URL takes the bind-phone path. Bind-phone and login URLs are saved in
 * ACDataManager before a native page opens, while logout URLs only sign out. Outcomes are reported
 * through the SDK's login callback and event callback, each checked for null before use.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.qualator.lib.webview.external.intercept.UrlFilter;

public class UrlInterceptor implements UrlFilter {

    @Override
    public boolean matches(final String url) {
        if (ACUriUtils.isBindPhoneLoginUrl(url)) {
            // The URL is saved before routing, so it is already stored when the bind-phone page
            // starts.
            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
            AccountHelper.getRouter(ACUtil.getContext()).routeToWxBindPhone();
            return true;
        } else if (ACUriUtils.isLoginUrl(url)) {
            // An existing session is signed out first. Afterwards the same choice between
            // completion and the login page is made, whether the logout succeeded or failed.
            if (AccountHelper.isLoggedIn()) {
                AccountHelper.logoutFrom(ACUtil.getContext(), "", new ACRequestInterface() {
                    @Override
                    public void onRequestSuccess() {
                        // Only a successful logout reports success to the login callback; the
                        // failure branch below does not notify it.
                        if (WDAccountSdk.getInstance().getLoginCallback() != null) {
                            WDAccountSdk.getInstance().getLoginCallback().onSuccess();
                        }
                        // When an event callback is registered, it is told the flow is complete
                        // and no page is opened. The login home page opens only when there is no
                        // event callback.
                        if (WDAccountSdk.getInstance().getEventCallback() != null) {
                            WDAccountSdk.getInstance().getEventCallback().onComplete();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            AccountHelper.getRouter(ACUtil.getContext()).routeToLoginHome();
                        }
                    }

                    @Override
                    public void onRequestFail(ACException exception) {
                        if (WDAccountSdk.getInstance().getEventCallback() != null) {
                            WDAccountSdk.getInstance().getEventCallback().onComplete();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            AccountHelper.getRouter(ACUtil.getContext()).routeToLoginHome();
                        }
                    }
                });
            } else {
                if (WDAccountSdk.getInstance().getEventCallback() != null) {
                    WDAccountSdk.getInstance().getEventCallback().onComplete();
                } else {
                    ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                    AccountHelper.getRouter(ACUtil.getContext()).routeToLoginHome();
                }
            }
            // true is returned without waiting for logoutFrom's callbacks, so it means the URL was
            // taken over, not that logout finished.
            return true;
        } else if (ACUriUtils.isLogoutUrl(url)) {
            // A logout URL never opens a page. It reports the result to the login callback
            // (onSuccess or onFailure) and then completes the event callback.
            AccountHelper.logoutFrom(ACUtil.getContext(), "", new ACRequestInterface() {
                @Override
                public void onRequestSuccess() {
                    if (WDAccountSdk.getInstance().getLoginCallback() != null) {
                        WDAccountSdk.getInstance().getLoginCallback().onSuccess();
                    }
                    if (WDAccountSdk.getInstance().getEventCallback() != null) {
                        WDAccountSdk.getInstance().getEventCallback().onComplete();
                    }
                }

                @Override
                public void onRequestFail(ACException exception) {
                    if (WDAccountSdk.getInstance().getLoginCallback() != null) {
                        WDAccountSdk.getInstance().getLoginCallback().onFailure();
                    }
                    if (WDAccountSdk.getInstance().getEventCallback() != null) {
                        WDAccountSdk.getInstance().getEventCallback().onComplete();
                    }
                }
            });
            return true;


        }
        return false;
    }
}
