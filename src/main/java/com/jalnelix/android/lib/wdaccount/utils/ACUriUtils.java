/*
 * Classifies URLs by exact host and path matches. Login pages come in two kinds, an SSO page and
 * an H5 page, each accepted on a daily, a pre and an online host. Logout uses the SSO hosts with
 * its own path. The bind-phone check also parses the URL's query as JSON and reads a flag from it.
 * The two getters read the intercepted login URL stored by the data manager and return either its
 * whole decoded query or its redirect parameter.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import java.io.Serializable;
import java.net.URLDecoder;

public class ACUriUtils {

    /**
     * 根据传的URL校验是否是登录的URL
     * @return true：是登录的URL，否则不是
     */
    public static boolean isLoginUrl(String url){
        return isSsoLoginUrl(url) || isH5LoginUrl(url);
    }

    private static boolean isH5LoginUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Uri loginUri = Uri.parse(url);
        // Host and path must both match exactly; the path is accepted in two forms, with a
        // trailing slash or with the index page, and any other spelling is not a login page.
        if(("h5.daily.shop.example".equals(loginUri.getHost()) ||
                "h5.pre.shop.example".equals(loginUri.getHost()) ||
                "h5.shop.example".equals(loginUri
                        .getHost())) && ("/m/login/".equals(loginUri
                .getPath()) || "/m/login/index.html".equals(loginUri.getPath()))){
            return true;
        }
        return false;
    }

    private static boolean isSsoLoginUrl(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri loginUri = Uri.parse(url);
        if (("account.daily.shop.example".equals(loginUri.getHost()) || "account.pre.shop.example".equals
                (loginUri.getHost()) || "sso.shop.example".equals(loginUri
                .getHost())) && "/login/index.php".equals(loginUri.getPath())) {
            return true;
        }
        return false;
    }

    /**
     * 根据传的URL校验是否是绑定手机号登录的URL
     * @return true：是绑定手机号登录的URL，否则不是
     */
    public static boolean isBindPhoneLoginUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Uri loginUri = Uri.parse(url);
        // All three conditions must hold: a non-empty query, a bind-phone flag in it, and a login
        // host and path.
        if(!TextUtils.isEmpty(loginUri.getQuery()) && isBindPhoneQuery(loginUri.getQuery()) && isLoginUrl(url)){
            return true;
        }
        return false;
    }

    private static boolean isBindPhoneQuery(String query){
        boolean isBindPhoneLogin = false;
        try {
            // The raw query string goes to the JSON converter as it is, so only a query that is
            // itself JSON text can yield the flag; any parse failure leaves the result false.
            BindPhoneUrlParam param = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(query,
                    BindPhoneUrlParam.class);
            if(param != null){
                // Only the value 1 counts; a missing field stays 0 and gives false.
                isBindPhoneLogin = param.login_bind_tele == 1;
            }
        } catch (Exception e) {
            // do nothing
        }
        return isBindPhoneLogin;
    }

    /**
     * 根据传的URL校验是否是注销的URL
     * @return true：是注销的URL，否则不是
     */
    public static boolean isLogoutUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        Uri worldWideloginUri = Uri.parse(url);
        boolean  isSsoHost = "sso.shop.example".equals(worldWideloginUri.getHost()) || "account.daily.shop.example".equals
                (worldWideloginUri.getHost()) || "account.pre.shop.example".equals(worldWideloginUri
                .getHost());
        return isSsoHost && "/user/logout".equals(worldWideloginUri
                .getPath());
    }

    public static String getInterceptLoginQuery(){
        if(TextUtils.isEmpty(ACDataManager.INSTANCE.loadInterceptLoginUrl())){
            return null;
        }
        String query = null;
        try {
            Uri uri = Uri.parse(ACDataManager.INSTANCE.loadInterceptLoginUrl());
            // 整个URL被编码过，先解码再截取参数部分
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
                uri = Uri.parse(URLDecoder.decode(uri.toString(), "utf-8"));
                int queryIndex = uri.toString().indexOf("?");
                // Takes everything after the first question mark of the decoded text; for example,
                // a stored query a%3D1 decodes to a=1, and that is returned. Text without a
                // question mark yields null.
                if (queryIndex > 0) {
                    query = uri.toString().substring(queryIndex + 1);
                }
            }
        } catch (Throwable e) {
            UiUtils.getLogger().debug(e.getMessage());
            ACMonitorManager.INSTANCE.getMonitor().trackEvent("parseUrl", e.getMessage());
        }
        return query;
    }

    /**
     * The "redirect" parameter of the stored intercept login URL: the page to open after login.
     */
    public static String getRedirectUrl() {
        String url = ACDataManager.INSTANCE.loadInterceptLoginUrl();
        // Unlike the method above, the URL is not decoded as a whole first; only the parameter
        // value is decoded, by Uri itself.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("redirect");
    }

    private static class BindPhoneUrlParam implements Serializable {
        // 是否是绑定手机号登录
        public int login_bind_tele;

        public String login_tele_title;
    }

}
