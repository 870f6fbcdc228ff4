/*
 * Wraps a platform CookieManager and, while WDWebX5's force-system flag is set, also sends each
 * write and removal to the X5 CookieManager singleton. Reads prefer X5 when the flag is set:
 * getCookie falls back to the wrapped manager when X5 has nothing, while hasCookies answers from
 * X5 alone. Calls taking a ValueCallback give it to X5 through ValueCallbackAdapter when the flag
 * is set and pass null to the platform side, so the caller hears one answer. A null wrapped
 * manager turns platform calls into no-ops, and reads into false or an empty string.
 */
package com.qualator.lib.webview.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.qualator.lib.webview.WDWebX5;

import java.lang.reflect.Method;

@SuppressWarnings("all")
public class HookCookieManagerAdapter extends CookieManager {

    private static final String TAG = "HookCookieManager";
    /**
     * Platform manager that every call falls back to; it may be null, and each method guards
     * against that.
     */
    private CookieManager mOriginCookieManager;

    public HookCookieManagerAdapter(CookieManager originCookieManager) {
        mOriginCookieManager = originCookieManager;
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptCookie(accept);
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.setAcceptCookie(accept);
        }
    }

    @Override
    public boolean acceptCookie() {
        return mOriginCookieManager != null ? mOriginCookieManager.acceptCookie() : false;
    }

    @Override
    public void setAcceptThirdPartyCookies(android.webkit.WebView webView, boolean accept) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOriginCookieManager != null) {
                mOriginCookieManager.setAcceptThirdPartyCookies(webView, accept);
            }
        }
    }

    @Override
    public boolean acceptThirdPartyCookies(android.webkit.WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOriginCookieManager != null) {
                return mOriginCookieManager.acceptThirdPartyCookies(webView);
            }
        }
        return false;
    }

    @Override
    public void setCookie(String url, String value) {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(url, value);
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.setCookie(url, value);
        }
        Log.e(TAG, "setCookie from hook cookieManagerAdapter");
    }


    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(url, value, new ValueCallbackAdapter(callback));
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.setCookie(url, value, WDWebX5.getInstance().isForceSystem() ? null : callback);
        }
        Log.e(TAG, "setCookie from hook cookieManagerAdapter");
    }

    @Override
    public String getCookie(String url) {
        if (WDWebX5.getInstance().isForceSystem()) {
            String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                return cookie;
            }
        }
        if (mOriginCookieManager != null) {
            return mOriginCookieManager.getCookie(url);
        }
        Log.e(TAG, "getCookie from hook cookieManagerAdapter");
        return "";
    }

    @Override
    public String getCookie(String url, boolean privateBrowsing) {
        return getCookie(url);
    }

    @Override
    public void removeSessionCookie() {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookie();
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.removeSessionCookie();
        }
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookies(new ValueCallbackAdapter(callback));
        }
        // The callback-based removal on the platform manager exists only from Lollipop onward. The
        // callback is handed to X5 when forced, so only one manager reports to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOriginCookieManager != null) {
                mOriginCookieManager.removeSessionCookies(WDWebX5.getInstance().isForceSystem() ? null : callback);
            }
        }
    }

    @Override
    public void removeAllCookie() {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.removeAllCookie();
        }
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(new ValueCallbackAdapter(callback));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOriginCookieManager != null) {
                mOriginCookieManager.removeAllCookies(WDWebX5.getInstance().isForceSystem() ? null : callback);
            }
        }
    }

    @Override
    public boolean hasCookies() {
        if (WDWebX5.getInstance().isForceSystem()) {
            return com.tencent.smtt.sdk.CookieManager.getInstance().hasCookies();
        }
        return mOriginCookieManager != null ? mOriginCookieManager.hasCookies() : false;
    }

    @Override
    public boolean hasCookies(boolean privateBrowsing) {
        return hasCookies();
    }

    @Override
    public void removeExpiredCookie() {
        if (WDWebX5.getInstance().isForceSystem()) {
            WebCookieHelper.getInstance().removeExpiredCookies();
        }
        if (mOriginCookieManager != null) {
            mOriginCookieManager.removeExpiredCookie();
        }
    }

    @Override
    public void flush() {
        if (WDWebX5.getInstance().isForceSystem()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mOriginCookieManager != null) {
                mOriginCookieManager.flush();
            }
        }
    }

    @Override
    protected boolean allowFileSchemeCookiesImpl() {
        if (mOriginCookieManager == null) {
            return false;
        }
        Boolean flag = false;
        try {
            Method allowFileSchemeCookiesImplMethod = mOriginCookieManager.getClass().getMethod( "allowFileSchemeCookiesImpl");
            allowFileSchemeCookiesImplMethod.setAccessible(true);
            flag = (Boolean) allowFileSchemeCookiesImplMethod.invoke(mOriginCookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
        if (mOriginCookieManager == null) {
            return;
        }
        try {
            Method setAcceptFileSchemeCookiesImplMethod = mOriginCookieManager.getClass().getMethod( "setAcceptFileSchemeCookiesImpl", Boolean.class);
            setAcceptFileSchemeCookiesImplMethod.setAccessible(true);
            setAcceptFileSchemeCookiesImplMethod.invoke(mOriginCookieManager, accept);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflectively calls flushCookieStore on the wrapped manager; failures are only printed.
     */
    protected void flushCookieStore() {
        if (mOriginCookieManager == null) {
            return;
        }
        try {
            Method flushCookieStoreMethod = mOriginCookieManager.getClass().getMethod("flushCookieStore");
            flushCookieStoreMethod.setAccessible(true);
            flushCookieStoreMethod.invoke(mOriginCookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bridges X5's untyped ValueCallback to a platform ValueCallback<Boolean>. The received value
     * is cast to Boolean, so a non-Boolean value throws ClassCastException, and a null platform
     * callback is skipped.
     */
    public class ValueCallbackAdapter implements com.tencent.smtt.sdk.ValueCallback {

        private ValueCallback<Boolean> callback;

        public ValueCallbackAdapter(ValueCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveValue(Object o) {
            deliver((Boolean) o);
        }

        public void deliver(Boolean value) {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        }
    }
}
