/*
 * Intercepts URLs from an H5 webview and turns account-related ones into native flows. intercept
 * tests the URL against three kinds in order (bind-phone, login, login-refresh) through
 * ACUriUtils. The first match wins and returns true; any other URL returns false. Before the code
 * routes to a native page, it stores the URL in ACDataManager. Results go to the login callback
 * and the login page held by AccountCore, and each is checked for null before use.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import base.account.lib.android.core.AccountCore;
import base.account.lib.android.core.common.context.AppContext;
import base.account.lib.android.core.helper.LoginHelper;
import base.hybrid.web.core.view.intercept.UrlInterceptor;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.qualator.framework.annotation.Export;

/**
 * H5 webview 的登录拦截器
 */

@Export
public class ACWebViewLoginInterceptor implements UrlInterceptor {
    @Override
    public boolean intercept(final String url) {
        // Bind-phone URLs are saved first, then the user is routed to the bind-phone page with no
        // login request.
        if (ACUriUtils.isBindPhoneUrl(url)) {
            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
            LoginHelper.with(AppContext.get()).routeToWxBindPhone();
            return true;
        } else if (ACUriUtils.isLoginUrl(url)) {

            // When a login request is allowed, it is sent with source "h5". Otherwise the else
            // branch runs the same close-or-route step without sending a request.
            if (LoginHelper.canRequestLogin()) {
                LoginHelper.requestLogin(AppContext.get(), "h5", new ACRequestInterface() {
                    @Override
                    public void onRequestFail(ACException exception) {
                        // If a login page is open, it is closed. If none is open, the URL is saved
                        // and the user goes to the login home. The success callback and the else
                        // branch repeat this step.
                        if (AccountCore.getInstance().getLoginPage() != null) {
                            AccountCore.getInstance().getLoginPage().close();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            LoginHelper.with(AppContext.get()).routeToLoginHome();
                        }
                    }

                    @Override
                    public void onRequestSuccess() {
                        // Only success notifies the login callback in this branch; a failed
                        // request goes straight to close-or-route without telling it.
                        if (AccountCore.getInstance().getLoginCallback() != null) {
                            AccountCore.getInstance().getLoginCallback().onLoginSuccess();
                        }

                        if (AccountCore.getInstance().getLoginPage() != null) {
                            AccountCore.getInstance().getLoginPage().close();
                        } else {
                            ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                            LoginHelper.with(AppContext.get()).routeToLoginHome();
                        }
                    }
                });
            } else {
                if (AccountCore.getInstance().getLoginPage() != null) {
                    AccountCore.getInstance().getLoginPage().close();
                } else {
                    ACDataManager.INSTANCE.setInterceptLoginUrl(url);
                    LoginHelper.with(AppContext.get()).routeToLoginHome();
                }
            }
            return true;
        } else if (ACUriUtils.isLoginRefreshUrl(url)) {
            // Login-refresh always sends the request, without checking canRequestLogin, and never
            // routes. Both outcomes report to the login callback and close an open login page.
            LoginHelper.requestLogin(AppContext.get(), "h5", new ACRequestInterface() {
                @Override
                public void onRequestFail(ACException exception) {
                    if (AccountCore.getInstance().getLoginCallback() != null) {
                        AccountCore.getInstance().getLoginCallback().onLoginFail();
                    }

                    if (AccountCore.getInstance().getLoginPage() != null) {
                        AccountCore.getInstance().getLoginPage().close();
                    }
                }

                @Override
                public void onRequestSuccess() {
                    if (AccountCore.getInstance().getLoginCallback() != null) {
                        AccountCore.getInstance().getLoginCallback().onLoginSuccess();
                    }

                    if (AccountCore.getInstance().getLoginPage() != null) {
                        AccountCore.getInstance().getLoginPage().close();
                    }
                }
            });
            return true;
        }
        // Returned for every URL that matches none of the three kinds.
        return false;
    }
}
