/*
 * Routes the web view's chrome callbacks to listeners taken from a WebViewController. A
 * ChromeHandler receives progress, titles, geolocation and console messages, a FileChooserListener
 * receives upload requests, and a JsDialogListener receives prompts. The listeners are read once
 * at construction. Where a listener is absent, a callback falls back to the parent, except that
 * prompts and new-window requests are always handled here.
 */
package com.qualator.lib.webview.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.BaseFileChooser;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.webview.external.listener.ChromeHandler;
import com.qualator.lib.webview.external.listener.ConsoleListener;
import com.qualator.lib.webview.external.listener.FileChooserListener;
import com.qualator.lib.webview.util.WebViewUTUtil;

/**
 * Chrome Client 扩展
 */
public class WDChromeClient extends WebChromeClient {

    private FileChooserListener fileChooser;
    private ChromeHandler chromeDelegate;
    private JsDialogListener jsHandler;

    /**
     * Null only after the no-argument constructor; the title, new-window and console callbacks
     * read the system WebView from it.
     */
    WebViewController config;

    /**
     * config is still null here, so initFromConfig leaves the listeners unset; only the config
     * constructor sets them.
     */
    public WDChromeClient() {
        initFromConfig();
    }

    public WDChromeClient(WebViewController config) {
        this.config = config;
        initFromConfig();
    }

    private void initFromConfig() {
        if (config == null) {
            return;
        }
        fileChooser = config.getFileChooser();
        chromeDelegate = config.getChromeHandler();
        jsHandler = config.getProtocolHandler();
    }

    /**
     * A prompt's message goes to the JS dialog listener. The prompt is then cancelled and true is
     * returned, whether or not a listener is set, so no dialog appears and the page's prompt
     * returns null.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (jsHandler != null) {
            jsHandler.onJsDialog(view, url, message);
            Log.d("WDWebView", "use jsPrompt to handle protocol data");
        }
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (chromeDelegate != null) {
            chromeDelegate.onProgressChanged(webView, newProgress);
        } else {
            super.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // When the callback's view is null, the URL comes from config's system WebView, so config
        // must be set on that path.
        String url = "";
        if (webView != null) {
            url = webView.getUrl();
        } else if (config.getSystemWebView() != null) {
            url = config.getSystemWebView().getUrl();
        }

        // A title that contains the page URL is blanked; for example, with url "u" the title
        // "Loading u" becomes "". An empty url leaves the title unchanged.
        if (title != null && !TextUtils.isEmpty(url) && title.contains(url)) {
            title = "";
        }

        if (chromeDelegate != null) {
            chromeDelegate.onReceivedTitle(webView, title);
        } else {
            super.onReceivedTitle(webView, title);
        }
    }

    /**
     * Both short overloads ignore acceptType and pass only the callback to the file chooser.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        Log.e("WDWebView", "openFileChooser 1");
        if (fileChooser != null) {
            fileChooser.openFileChooser(valueCallback);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        Log.e("WDWebView", "openFileChooser 2");
        if (fileChooser != null) {
            fileChooser.openFileChooser(valueCallback);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        Log.e("WDWebView", "openFileChooser 3");
        if (fileChooser != null) {
            // A BaseFileChooser also receives the accept type and capture hint; any other chooser
            // receives only the callback.
            if (fileChooser instanceof BaseFileChooser) {
                ((BaseFileChooser) fileChooser).openChooser(valueCallback, acceptType, capture);
            } else {
                fileChooser.openFileChooser(valueCallback);
            }
        } else {
            super.openFileChooser(valueCallback, acceptType, capture);
        }
    }

    //运行选择按钮的回调
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.e("WDWebView", "openFileChooser 4");
        // The chooser's return value tells the web view whether filePathCallback will be answered.
        if (fileChooser != null) {
            return fileChooser.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissionsCallback callback) {
        if (chromeDelegate != null) {
            chromeDelegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Instead of opening a new window, loads the link from the last hit test into the current view
     * and returns false, so no window is created. An empty or absent extra loads nothing.
     */
    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (webView != null) {
            WebView.HitTestResult result = webView.getHitTestResult();
            String href = "";
            if (result != null) {
                href = result.getExtra();
            }
            if (!TextUtils.isEmpty(href)) {
                webView.loadUrl(Uri.parse(href).toString());
            }
        } else if (config.getSystemWebView() != null) {
            android.webkit.WebView.HitTestResult result = config.getSystemWebView().getHitTestResult();
            String href = "";
            if (result != null) {
                href = result.getExtra();
            }
            if (!TextUtils.isEmpty(href)) {
                config.getSystemWebView().loadUrl(Uri.parse(href).toString());
            }
        }
        return false;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap videoPoster = super.getDefaultVideoPoster();
        // Falls back to a 50x50 ARGB bitmap, which starts fully transparent, so the poster
        // returned is never null.
        if (videoPoster == null) {
            videoPoster = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
        return videoPoster;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Every non-null message is reported with the config's WDWebView URL, or with "" when
        // config or that view is absent, before any delegate sees it.
        if (consoleMessage != null) {
            String url = "";
            if (config != null && config.getWebView() != null) {
                url = config.getWebView().getUrl();
            }
            WebViewUTUtil.reportConsoleMessage(url, consoleMessage);
        }
        // Only a ChromeHandler that also implements ConsoleListener receives console messages and
        // decides the return value.
        if (chromeDelegate != null && chromeDelegate instanceof ConsoleListener) {
            return ((ConsoleListener) chromeDelegate).onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
