/*
 * Bridges the platform WebChromeClient to an X5 WebChromeClient delegate. Each callback the system
 * web view raises is converted through SystemWebAdapter and forwarded, with null in place of the
 * view argument. When no delegate is set, most callbacks fall back to the platform default. File
 * chooser, fullscreen video and back-press handling act only when the delegate is a WDChromeClient
 * or FullscreenChromeClient. The delegate is fixed at construction and read on every callback.
 */
package com.qualator.lib.webview.system;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualator.lib.webview.internal.FullscreenChromeClient;
import com.qualator.lib.webview.internal.WDChromeClient;

public class SysWebChromeClient extends WebChromeClient {

    /**
     * X5 delegate that receives forwarded callbacks; may be null, in which case the platform
     * defaults apply.
     */
    com.tencent.smtt.sdk.WebChromeClient wdWebChromeClient;

    public SysWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webViewClient) {
        this.wdWebChromeClient = webViewClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (wdWebChromeClient != null) {
            // The delegate always gets null for the view on this path, so delegate code reached
            // from here must not dereference it.
            wdWebChromeClient.onProgressChanged(null, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onReceivedTitle(null, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onCreateWindow(null, isDialog, isUserGesture, resultMsg);
        } else {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
        if (wdWebChromeClient != null) {
            // The platform JsPromptResult is wrapped in an X5 type by SystemWebAdapter; the
            // delegate's boolean is returned unchanged, telling the platform whether the prompt
            // was handled.
            return wdWebChromeClient.onJsPrompt(null, url, message, defaultValue, SystemWebAdapter.toX5JsPromptResult(result));
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onConsoleMessage(SystemWebAdapter.toX5ConsoleMessage(consoleMessage));
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // instanceof is already false for null, so the null test only repeats that guard.
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDChromeClient) {
            ((WDChromeClient) wdWebChromeClient).openFileChooser(SystemWebAdapter.toX5ValueCallback(valueCallback));
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDChromeClient) {
            ((WDChromeClient) wdWebChromeClient).openFileChooser(SystemWebAdapter.toX5ValueCallback(valueCallback), acceptType);
        }
    }

    /**
     * Same WDChromeClient-only forwarding as the shorter overloads, with acceptType and capture
     * passed through unchanged.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDChromeClient) {
            ((WDChromeClient) wdWebChromeClient).openFileChooser(SystemWebAdapter.toX5ValueCallback(valueCallback), acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (wdWebChromeClient != null) {
            // Both the Uri[] callback and the FileChooserParams are converted to X5 types; the
            // delegate's return value tells the platform whether the delegate will deliver the
            // result to filePathCallback.
            return wdWebChromeClient.onShowFileChooser(null, SystemWebAdapter.toX5ValueCallback(filePathCallback), SystemWebAdapter.toX5FileChooserParams(fileChooserParams));
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
        if (wdWebChromeClient != null) {
            // This callback carries no view, so only the origin and the adapted permission
            // callback are forwarded.
            wdWebChromeClient.onGeolocationPermissionsShowPrompt(origin, SystemWebAdapter.toX5GeolocationCallback(callback));
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // Fullscreen video is handled only by a FullscreenChromeClient delegate; a missing
        // delegate fails instanceof and falls back to the platform default.
        if (wdWebChromeClient instanceof FullscreenChromeClient) {
            ((FullscreenChromeClient) wdWebChromeClient).onShowCustomView(view, SystemWebAdapter.toX5CustomViewCallback(customViewCallback));
        } else {
            super.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (wdWebChromeClient instanceof FullscreenChromeClient) {
            ((FullscreenChromeClient) wdWebChromeClient).onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (wdWebChromeClient instanceof FullscreenChromeClient) {
            return ((FullscreenChromeClient) wdWebChromeClient).getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Not a platform callback: callers invoke it directly, and it returns the
     * FullscreenChromeClient's initFromConfig result, or false for any other or missing delegate.
     */
    public boolean onBackPressed() {
        if (wdWebChromeClient instanceof FullscreenChromeClient) {
            return ((FullscreenChromeClient) wdWebChromeClient).exitFullscreen();
        }
        return false;
    }
}
