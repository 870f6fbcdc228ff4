/*
 * Builds and wires a web view for an Activity, choosing either a SystemWebView or the X5-based
 * WDWebView. The constructor takes the builder's listeners and picks the matching WebViewLifecycle
 * bridge, then initWebView attaches the view to its container and installs the clients, settings,
 * long-click and download callbacks. Both view types share the same WDWebViewClient and chrome
 * client logic; the system view gets it through Sys wrapper classes. The JS dialog handler and the
 * extension receive this controller as a back-reference, and they reach the listeners through the
 * getters.
 */
package com.qualator.lib.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.webview.external.ParamInfoListener;
import com.qualator.lib.webview.external.ResourceInterceptListener;
import com.qualator.lib.webview.external.SettingsConfigurator;
import com.qualator.lib.webview.external.listener.ChromeHandler;
import com.qualator.lib.webview.external.listener.DownloadHandler;
import com.qualator.lib.webview.external.listener.ErrorListener;
import com.qualator.lib.webview.external.listener.FileChooserListener;
import com.qualator.lib.webview.external.listener.ViewFilter;
import com.qualator.lib.webview.internal.FullscreenChromeClient;
import com.qualator.lib.webview.internal.JsProtocolHandler;
import com.qualator.lib.webview.internal.WDChromeClient;
import com.qualator.lib.webview.internal.WDJSInterface;
import com.qualator.lib.webview.internal.WDWebViewClient;
import com.qualator.lib.webview.internal.WebViewFactory;
import com.qualator.lib.webview.internal.control.WebViewLifecycle;
import com.qualator.lib.webview.system.SysWebChromeClient;
import com.qualator.lib.webview.system.SysWebViewClient;
import com.qualator.lib.webview.system.SystemWebView;
import com.qualator.lib.webview.system.SystemWebViewController;

/**
 * Function: WebView Controller
 */
public class WebViewController {
    /**
     * WebView Bridge
     */
    private final WebViewLifecycle bridge;
    /**
     * X5 WebView
     */
    private WDWebView webView;
    /**
     * system WebView
     */
    private SystemWebView systemWebView;
    /**
     * Set only on the X5 path and used by setUserAgent. It stays null when a system view is in
     * use.
     */
    private WebSettings webSettings;
    /**
     * Set only on the system path, so at most one of the two settings fields is non-null.
     */
    private android.webkit.WebSettings systemWebSettings;
    /**
     * WebView container
     */
    private ViewGroup container;
    /**
     * WebView layoutParams
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * callback for chrome client
     */
    protected ChromeHandler chromeHandler;
    protected ErrorListener errorListener;
    protected FileChooserListener fileChooser;
    /**
     * filter on long click
     */
    protected ViewFilter longClickHandler;
    /**
     * callback for download start/click
     */
    protected DownloadHandler downloadHandler;
    protected ParamInfoListener lifecycleListener;
    /**
     * JsDialog handler
     */
    protected JsDialogListener protocolHandler;
    /**
     * extensions point
     */
    protected ResourceInterceptListener extension;
    /**
     * config the full screen mode
     */
    protected ViewHolder configHolder;
    /**
     * web exception monitor
     */
    protected WDWebView.ExceptionsMonitor exceptionsMonitor;

    /**
     * config setting ( WebSettings )
     */
    private SettingsConfigurator settingsProcessor;

    /**
     * A system view from the builder takes priority. Otherwise the controller uses the builder's
     * WDWebView or asks WebViewFactory to create one.
     */
    public WebViewController(WebViewBuilder builder) {
        if (builder.systemWebView != null) {
            systemWebView = builder.systemWebView;
            bridge = new SystemWebViewController(systemWebView);
        } else {
            // The builder's constructor accepts only an Activity, so the cast of its context
            // cannot fail.
            webView = builder.webView != null ? builder.webView : WebViewFactory.getInstance().create((Activity) builder.context);
            bridge = new com.qualator.lib.webview.internal.control.WebViewController(webView);
        }

        this.container = builder.container;
        this.layoutParams = builder.layoutParams;
        this.chromeHandler = builder.pageLoadListener;
        this.fileChooser = builder.fileChooser;
        this.errorListener = builder.errorListener;
        this.longClickHandler = builder.longClickHandler;
        this.downloadHandler = builder.downloadHandler;
        this.settingsProcessor = builder.settingsProcessor;
        this.protocolHandler = builder.protocolHandler;
        this.extension = builder.extension;
        this.lifecycleListener = builder.lifecycleListener;
        this.configHolder = builder.configHolder;
        this.exceptionsMonitor = builder.exceptionsMonitor;

        // Runs last, because the clients created inside it take this controller and read the
        // listener fields assigned above.
        initWebView();
    }

    /**
     * The system path runs first and returns at once when there is no system view. The X5 block
     * runs only when webView is set.
     */
    private void initWebView() {

        initSystemWebView();
        if (webView != null) {
            // The view is added only when it has no parent, since addView on a view that is
            // already attached throws IllegalStateException. layoutParams may be null if
            // setContainer was not called.
            if (container != null && webView.getParent() == null) {
                container.addView(webView, layoutParams);
            }

            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(createChromeClient());

            // The configurator may return a different settings object, and that result is the one
            // kept for later user-agent changes.
            if (settingsProcessor != null) {
                webSettings = settingsProcessor.configure(webView.getSettings());
            } else {
                webSettings = webView.getSettings();
            }

            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The handler is read at click time, so it can be null. Returning false lets
                    // the default long-click handling continue.
                    return longClickHandler != null ? longClickHandler.accept(webView) : false;
                }
            });

            /*定义页面下载监听器*/
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if (downloadHandler != null) {
                        /*下载url的处理接口*/
                        downloadHandler.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                }
            });

            // A null monitor is passed through unchanged when none was provided.
            webView.setExceptionsMonitor(exceptionsMonitor);

        }

        // The handler is bound before the JS interface is registered, so the controller reference
        // is already set when page scripts call into it.
        if (protocolHandler != null) {
            protocolHandler.bindController(this);
            attachJsInterface(protocolHandler);
        }

        if (extension != null) {
            extension.bindController(this);
        }

    }

    /**
     * init system WebView
     */
    private void initSystemWebView() {

        if (systemWebView == null) {
            return;
        }

        if (container != null && systemWebView.getParent() == null) {
            container.addView(systemWebView, layoutParams);
        }

        // The same X5-typed client classes serve the system view, with SysWebViewClient and
        // SysWebChromeClient adapting the calls.
        systemWebView.setWebViewClient(new SysWebViewClient(createWebViewClient()));
        systemWebView.setWebChromeClient(new SysWebChromeClient(createChromeClient()));

        systemWebSettings = systemWebView.getSettings();

        systemWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickHandler != null ? longClickHandler.accept(systemWebView) : false;
            }
        });

        systemWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadHandler != null) {
                    downloadHandler.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });

        systemWebView.setExceptionsMonitor(exceptionsMonitor);

    }

    /**
     * 追加UA
     *
     * @param agent
     */
    public void setUserAgent(String agent) {
        // Appends agent after a single space unless the current string already contains it. For
        // example, "Mozilla/5.0" with agent "App/1" becomes "Mozilla/5.0 App/1". An empty agent is
        // always contained, so nothing changes. A null agent throws in contains.
        if (webSettings != null) {
            String ua = webSettings.getUserAgentString();
            // This return ends the whole method, so the system settings check below is also
            // skipped.
            if (ua.contains(agent)) {
                return;
            }
            String newUA = ua + " " + agent;
            webSettings.setUserAgentString(newUA);

            Log.d("WDWebView", webSettings.getUserAgentString());
        }

        if (systemWebSettings != null) {
            String ua = systemWebSettings.getUserAgentString();

            if (ua.contains(agent)) {
                return;
            }

            String newUA = ua + " " + agent;
            systemWebSettings.setUserAgentString(newUA);

            Log.d("WDWebView", systemWebSettings.getUserAgentString());
        }
    }

    /**
     * register the WDJSInterface channel to handle protocol data
     *
     * @param jsDialogListener
     */
    private void attachJsInterface(JsDialogListener jsDialogListener) {

        // need 4.2 above
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        // The X5 view takes precedence. Scripts see the bridge as a global object named
        // WDJSInterface.
        if (webView != null) {
            JsProtocolHandler jsProtocolHandler = new JsProtocolHandler(jsDialogListener, webView);
            Log.d("WDWebView", "enable JavaScriptInterface channel to handle protocol data");
            webView.addJavascriptInterface(new WDJSInterface(jsProtocolHandler), "WDJSInterface");
        } else if (systemWebView != null) {

            JsProtocolHandler jsProtocolHandler = new JsProtocolHandler(jsDialogListener, systemWebView);
            Log.d("WDWebView", "enable JavaScriptInterface channel to handle protocol data");
            systemWebView.addJavascriptInterface(new WDJSInterface(jsProtocolHandler), "WDJSInterface");
        }
    }

    public WebViewLifecycle getBridge() {
        return bridge;
    }

    public WDWebView getWebView() {
        return this.webView;
    }

    public SystemWebView getSystemWebView() {
        return this.systemWebView;
    }

    public FileChooserListener getFileChooser() {
        return this.fileChooser;
    }

    public ChromeHandler getChromeHandler() {
        return this.chromeHandler;
    }

    public ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public JsDialogListener getProtocolHandler() {
        return this.protocolHandler;
    }

    public ResourceInterceptListener getExtension() {
        return extension;
    }

    public ParamInfoListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * create WebViewClient
     *
     * @return WDWebViewClient
     */
    private WebViewClient createWebViewClient() {

        // Each call builds a new client, so each installed view gets its own instance bound to
        // this controller.
        WebViewClient client = null;
        // 设置WebViewClient
        client = new WDWebViewClient(this);

        return client;
    }

    /**
     * create ChromeClient
     *
     * @return FullscreenChromeClient when the fullscreen views are configured, else WDChromeClient
     */
    private WebChromeClient createChromeClient() {
        // Fullscreen needs both titleView and parent; window and contentView are not checked here.
        boolean isFullscreen = configHolder != null && configHolder.titleView != null && configHolder.parent != null;

        return isFullscreen ? new FullscreenChromeClient(this, configHolder) : new WDChromeClient(this);
    }

    /**
     * Collects the optional listeners and the required Activity. Fields without a setter keep
     * their null defaults until build passes them to the constructor.
     */
    public static class WebViewBuilder {
        private WDWebView webView = null;
        private SystemWebView systemWebView = null;
        private Context context;
        private ViewGroup container;
        private ViewGroup.LayoutParams layoutParams;
        private ChromeHandler pageLoadListener;
        private FileChooserListener fileChooser;
        private ErrorListener errorListener;
        private ViewFilter longClickHandler;
        private DownloadHandler downloadHandler;
        private ParamInfoListener lifecycleListener;
        private ViewHolder configHolder;
        private JsDialogListener protocolHandler;
        private ResourceInterceptListener extension;
        private WDWebView.ExceptionsMonitor exceptionsMonitor;
        private SettingsConfigurator settingsProcessor;

        public WebViewBuilder(Activity activity) {
            // A Fragment that is not attached yields a null activity and ends up here, so
            // builder(Fragment) throws for it.
            if (activity == null) {
                throw new IllegalArgumentException("activity can not be null");
            }
            this.context = activity;
        }


        /**
         * Without this call, the view is not added to any container by the controller.
         */
        public WebViewBuilder setContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
            this.container = container;
            this.layoutParams = layoutParams;
            return this;
        }

        public WebViewBuilder setPageLoadListener(ChromeHandler pageLoadListener) {
            this.pageLoadListener = pageLoadListener;
            return this;
        }

        public WebViewBuilder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public WebViewBuilder setFileChooser(FileChooserListener fileChooser) {
            this.fileChooser = fileChooser;
            return this;
        }


        public WebViewBuilder setLongClickHandler(ViewFilter longClickHandler) {
            this.longClickHandler = longClickHandler;
            return this;
        }

        public WebViewBuilder setDownloadHandler(DownloadHandler downloadHandler) {
            this.downloadHandler = downloadHandler;
            return this;
        }


        public WebViewBuilder setProtocolHandler(JsDialogListener protocolHandler) {
            this.protocolHandler = protocolHandler;
            return this;
        }


        public WebViewBuilder setExtension(ResourceInterceptListener extension) {
            this.extension = extension;
            return this;
        }

        public WebViewController build() {
            return new WebViewController(this);
        }
    }

    public static WebViewBuilder builder(Activity activity) {
        return new WebViewBuilder(activity);
    }

    public static WebViewBuilder builder(Fragment fragment) {
        // getActivity returns null when the fragment is not attached to an activity, and the
        // builder constructor then throws IllegalArgumentException.
        FragmentActivity activity = fragment.getActivity();
        return new WebViewBuilder(activity);
    }

    /**
     * Views used for fullscreen mode; the controller reads titleView and parent directly to choose
     * the chrome client.
     */
    public static class ViewHolder {
        private Window window;
        private View contentView;
        private View titleView;
        private ViewGroup parent;

        public Window getWindow() {
            return window;
        }

        public View getContentView() {
            return contentView;
        }

        public View getTitleView() {
            return titleView;
        }

        public ViewGroup getParent() {
            return parent;
        }
    }
}
