/*
 * Hosts a web page inside a fragment. On the first view request it inflates a layout with an error
 * view, share and reprint buttons and a container, then builds a WebViewController. That
 * controller is wired to a file chooser, an error handler, a JS-bridge interceptor carrying
 * several plugins, download and long-press handlers, and a resource listener that samples requests
 * for logging. Page callbacks rebuild the page menu options and toggle the share and reprint
 * buttons from the current page model. Lifecycle calls forward to the controller's bridge. Because
 * every accessor dereferences webViewManager, initWebView must have run first.
 */
package com.peltevan.direct.businessbase.webview.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.wdutils.UiUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.webview.callback.PageModelCallback;
import com.peltevan.direct.businessbase.webview.callback.PageVisibilityListener;
import com.peltevan.direct.businessbase.webview.callback.WebViewUrlLoader;
import com.peltevan.direct.businessbase.webview.handler.JsBridgeInterceptor;
import com.peltevan.direct.businessbase.webview.handler.ImageHitTestChecker;
import com.peltevan.direct.businessbase.webview.handler.WebViewActionHandler;
import com.peltevan.direct.businessbase.webview.handler.WebViewDownloadHandler;
import com.peltevan.direct.businessbase.webview.handler.WebViewErrorHandler;
import com.peltevan.direct.businessbase.webview.handler.WebViewFileChooser;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.ImageShareDialogPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.ImageShareJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.LoadingPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.SaveImageAlbumPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.SetPageTitleJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.ShareAndOptionsJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.UploadImagePlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.WebPageUrlJsHandler;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.manager.WebPageManager;
import com.peltevan.direct.businessbase.webview.model.MTWebPageOption;
import com.peltevan.direct.businessbase.webview.model.ShareModel;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.peltevan.direct.library.librarybase.ui.fragment.BaseFragment;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.ResourceInterceptListener;
import com.qualator.lib.webview.util.DeviceUtils;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.contract.JsHandler;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Abstract base that implements the page-visibility, page-model and URL-loader callbacks itself,
 * so the controller and plugins built in initWebView report back into this fragment.
 */
@Export
public abstract class BaseWebViewFragment extends BaseFragment implements PageVisibilityListener, PageModelCallback, WebViewUrlLoader {
    /**
     * Passed to WebViewErrorHandler; its retry child calls retryLoad.
     */
    private View netErrorView;
    private FrameLayout webViewContainer ;
    private View shareButton ;
    private View reprintButton ;
    private View rootView;

    /**
     * Built once in initWebView and never reassigned; the lifecycle methods, getWebView and
     * handleJsUrl all dereference it without a null check.
     */
    private WebViewController webViewManager ;

    private WebViewErrorHandler loadingHelper ;
    private WebViewActionHandler navigationHelper ;
    /**
     * Holds the JS plugins registered in initWebView and also receives activity results that
     * earlier handlers did not consume.
     */
    private JsBridgeInterceptor pluginManager ;
    /**
     * One registry shared by the interceptor and every plugin; dispatchJsCall removes entries from
     * it by page URL.
     */
    private JsCallbackRegistry jsBridgeRegistry ;

    /**
     * Last URL given to startLoadUrl; refresh reloads this value instead of the WebView's own URL
     * when that URL starts with baseUrl.
     */
    private String currentUrl ;
    private String baseUrl ;
    static final Logger logger = LoggerFactory.getLogger("WebViewFragment");

    private WebPageManager pageController ;
    private WebViewFileChooser fileChooserHelper ;


    @Override
    protected boolean useCustomLayout() {
       return true;
    }

    @Override
    protected View getCustomView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initWebView run only while rootView is null, so a recreated fragment view
        // reuses the same root view and WebView; onDestroyView detaches the root so it can be
        // attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.webview_fragment, container, false);
            netErrorView = rootView.findViewById(R.id.net_error_view);
            shareButton = rootView.findViewById(R.id.share_button);
            reprintButton = rootView.findViewById(R.id.reprint_button);
            webViewContainer = (FrameLayout) rootView.findViewById(R.id.webview_fragment_container);
            netErrorView.findViewById(R.id.error_retry_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fillShareInfo(null);
                }
            });
            reprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReprint();
                }
            });

            // Runs after the views are found because the error handler and the controller's
            // container need netErrorView and webViewContainer.
            initWebView();
        }
        return rootView;
    }


    /**
     * The builder reads fileChooserHelper, loadingHelper and pluginManager at call time, so
     * initWebView assigns them first; if building throws a RuntimeException the method returns
     * null.
     */
    private WebViewController createWebView(Activity activity) {
        WebViewController webViewController = null ;
        try {

            // === 创建 WebViewController对象 ===
             webViewController = WebViewController.builder(this)
                    .setContainer(webViewContainer, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT))
                    .setPageLoadListener(this)
                    .setFileChooser(fileChooserHelper)
                    .setErrorListener(loadingHelper)
                    .setProtocolHandler(pluginManager)
                    .setDownloadHandler(new WebViewDownloadHandler(activity))
                    .setLongClickHandler(new ImageHitTestChecker(activity))
                    .setExtension(new ResourceInterceptListener() {   // 可以在资源加载中进行拦截
                        // Observes requests only: every path returns null, so the WebView loads
                        // each resource itself; logging happens for roughly 2 in 100 requests.
                        @Override
                        public WebResourceResponse interceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                            if(shouldSample(2)){
                                try {
                                    // A missing scheme makes trim throw, and the catch below
                                    // swallows it, so that request is simply not logged.
                                    String scheme = webResourceRequest.getUrl().getScheme().trim();
                                    String method = webResourceRequest.getMethod();
                                    String url = webResourceRequest.getUrl().toString();
                                    // Logged before filtering, so sampled non-HTTP and non-GET
                                    // requests still appear under this tag.
                                    logger.e( "WebViewFragment", "InterceptorUrl", "url",  url);
                                    //如果不是http请求，直接返回null
                                    if (!scheme.equalsIgnoreCase("http") &&
                                            !scheme.equalsIgnoreCase("https")) {
                                        // Scheme comparison ignores case, so "HTTPS" passes just
                                        // like "https".
                                        return null;
                                    }
                                    //如果不是get请求，直接返回null
                                    if (!method.equalsIgnoreCase("get")) {
                                        return null;
                                    }

                                    // Reached only by sampled HTTP or HTTPS GET requests.
                                    logger.e( "WebViewFragment", "InterceptorUrlGet", "url",  url);
                                    //thor地址，只记录日志
                                    if (isThorUrl(url)) {
                                        // Returns before the image check, so a URL matching both
                                        // tests is logged only under the Thor tag.
                                        logger.e( "WebViewFragment", "InterceptorUrlGetThor", "url",  url);
                                        return null;
                                    }

                                    //图片地址，只记录日志
                                    if (isImageHost(webResourceRequest.getUrl().getHost(), url)) {
                                        // No return here; the request still falls through to the
                                        // final null.
                                        logger.e( "WebViewFragment", "InterceptorUrlGetImage", "url",  url);
                                    }
                                }catch (Exception e){
                                    // 仅用于统计，异常忽略
                                }
                            }
                            return null;
                        }
                        @Override
                        public WebResourceResponse interceptUrl(WebView webView, String url) {
                            return null;
                        }

                        @Override
                        public void bindController(WebViewController webViewController) {}
                    })
                    .build();           // 创建

        }catch (RuntimeException x){
            // 创建失败时返回null
        }

        return webViewController ;
    }

    // 按百分比抽样
    private static boolean shouldSample(int sampling) {
        return new Random(TimeUtils.currentTimeMillis()).nextInt(100) < Math.abs(sampling);
    }


    private boolean isImageHost(String imageHost, String url) {
        if ("si.geilicdn.com".equals(imageHost)
                || "wd-test.geilicdn.com".equals(imageHost)
                || ("img-test.geilicdn.com".equals(imageHost) && "image/*".equals(getImageMimeType(url)))) {
            return true;
        }
        return false;
    }
    public static String getImageMimeType(String url) {
        String path = Uri.parse(url).getPath();
        if (path.endsWith(".jpg") ||
                path.endsWith(".gif") ||
                path.endsWith(".png") ||
                path.endsWith(".jpeg") ||
                path.endsWith("") ||
                path.endsWith(".bmp")) {
            return "image/*";
        }
        return null;
    }
    /**
     * Plain substring match over the whole URL, so a host name appearing in a query parameter also
     * counts.
     */
    private boolean isThorUrl(String url) {
        return url.contains("thor.qualator.com")
                || url.contains("thor.pre.qualator.com")
                || url.contains("thor.daily.qualator.com");
    }




    /**
     * Order matters: the registry and interceptor come first, then the file chooser and error
     * handler, then the controller that captures them, then the page manager and plugins that need
     * the WDWebView.
     */
    private void initWebView() {

        FragmentActivity activity = getActivity();
        jsBridgeRegistry = new JsCallbackRegistry();
        // Receives this fragment as a callback, so plugin-driven events such as page models arrive
        // back here.
        pluginManager = new JsBridgeInterceptor(getActivity(), this, jsBridgeRegistry);

        //初始化功能
        fileChooserHelper = new WebViewFileChooser(activity); //处理 webview确定文件选择结果
        // Keeps netErrorView so load errors can show it; refresh and onDestroy later schedule and
        // cancel its hide.
        loadingHelper = new WebViewErrorHandler(activity,netErrorView);

        // ==== 创建 WebViewManager对象 ====
        webViewManager = createWebView(activity) ;

        // ==== User Agent Info() ====
        WebViewUtil.addUserAgentInfo(getContext(), webViewManager);

        // ==== WDWebView ====
        WDWebView webView = webViewManager.getWebView() ;

        // Shared page-state holder: the share plugin and the action handler receive it, and
        // onPageFinished, share and getPageOptions read from it.
        pageController = new WebPageManager(getActivity(),webView);

        // ==== 设置插件 ====
        pluginManager.addInterceptor(new SetPageTitleJsHandler(activity, jsBridgeRegistry, this));
        // Receives both pageController and this fragment, linking JS share and option calls to the
        // page model and to fillShareInfo or openUrl style callbacks.
        pluginManager.addInterceptor(new ShareAndOptionsJsHandler(activity, jsBridgeRegistry, pageController, this));
        pluginManager.addInterceptor(new WebPageUrlJsHandler(activity, jsBridgeRegistry, webView));
        pluginManager.addInterceptor(new ImageShareDialogPlugin(activity, jsBridgeRegistry, webView));
        pluginManager.addInterceptor(new SaveImageAlbumPlugin(activity, jsBridgeRegistry));
        pluginManager.addInterceptor(new UploadImagePlugin(activity, jsBridgeRegistry));
        pluginManager.addInterceptor(new LoadingPlugin(activity, jsBridgeRegistry, webView));
        pluginManager.addInterceptor(new ImageShareJsHandler(activity, jsBridgeRegistry));


        // ==== 设置处理器 ====
        navigationHelper = new WebViewActionHandler(getActivity(), webView, pageController, this);



        // Mixed-content settings exist only from API 21; compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Disables file-URL access for pages shown in this WebView.
        getWebView().getSettings().setAllowFileAccess(false);
        getWebView().setVerticalScrollBarEnabled(false);
        getWebView().setHorizontalScrollBarEnabled(false);
        // Remote content debugging is a process-wide static switch, enabled only on API 19+ and
        // only when the app is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DeviceUtils.isDebuggable(getContext())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * No-op default so subclasses can override it.
     */
    public void onStatusChanged(boolean isOnline, String onlineTime) {}

    @Override
    public void onResume() {
        super.onResume();
        // Resume, pause, stop and destroy are forwarded to the controller's bridge in step with
        // the fragment lifecycle.
        webViewManager.getBridge().resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webViewManager.getBridge().pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webViewManager.getBridge().stop();
    }

    /**
     * Results are offered in a fixed order, and the first handler that returns true consumes them:
     * file chooser, then action handler, then plugins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理文件选择的有关回调
        if (fileChooserHelper != null && fileChooserHelper.handleFileResult(requestCode, resultCode, data)) {
            return;
        }
        //处理页面交互过程中的回调
        if (navigationHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        //插件的结果
        pluginManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPageShow() {}
    @Override
    public void onPageHide() {}

    @Override
    public void onDestroyView() {
        // rootView is cached across view recreation, so it must be removed from its old parent;
        // otherwise adding it to a new container throws IllegalStateException.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any hide that refresh scheduled, then removes the WebView from the container
        // before destroying the bridge.
        loadingHelper.cancelHide();
        webViewContainer.removeAllViews();
        webViewManager.getBridge().destroy();
        super.onDestroy();
    }



    @Override
    public void startLoadUrl(String url) {
        // Remembers the URL so refresh can reload this exact address later.
        if (!TextUtils.equals(currentUrl, url)) {
            currentUrl = url;
        }
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Delegates to the controller; the other accessors null-check this result before using it.
     */
    public final WebView getWebView() {
        return webViewManager.getWebView();
    }
    /**
     * Normalizes a missing WebView or null URL to "", so callers can rely on TextUtils.isEmpty.
     */
    public final String getCurrentUrl() {
        WebView webView = getWebView();
        String currentUrl = webView != null ? webView.getUrl() : "";
        return currentUrl == null ? "" : currentUrl;
    }
    /**
     * Reads the title from the back/forward list's current entry; returns "" when there is no
     * WebView or no current entry.
     */
    public final String getCurrentTitle() {
        WebView webView = getWebView();
        if (webView != null) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getCurrentItem() != null) {
                return backForwardList.getCurrentItem().getTitle();
            }
        }
        return "";
    }
    public final boolean canGoBack() {
        WebView webView = getWebView();
        return webView != null && webView.canGoBack();
    }
    public final void goBack() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * clearCache(false) clears the cache without disk files. Example: with baseUrl "X" and a
     * WebView URL "X/detail#tab", the recorded currentUrl is loaded again; with any other URL the
     * WebView reloads.
     */
    public final void refresh() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.clearCache(false);
            String currentUrl = webView.getUrl();

            // No URL means nothing was loaded yet, so no reload happens and no hide is scheduled.
            if (TextUtils.isEmpty(currentUrl)) {
                return;
            }

            //当前url以baseUrl开头时，重新加载记录的url
            if (!TextUtils.isEmpty(baseUrl) && currentUrl.startsWith(baseUrl)
                    && !TextUtils.isEmpty(this.currentUrl)) {
                startLoadUrl(this.currentUrl);
            } else {
                webView.reload();
            }

            // Asks the error handler to hide its view 500 ms after the reload starts.
            loadingHelper.scheduleHide(500L);

        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Each page callback is ignored once the fragment is detached, so it never touches views
        // or the activity after removal.
        if (!isAdded()) {
            return;
        }
        logger.d(String.format("WebView onPageStarted[%s]", url));
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (!isAdded()) {
            return;
        }
        logger.d(String.format("WebView onPageFinished[%s]", url));

        // Menu options are rebuilt first; the page model read next then drives the share and
        // reprint buttons through onPageModelReady.
        pageController.initMenuOptions();
        final ShareModel webPage = pageController.getCurrentPageModel();
        onPageModelReady(webPage);
    }
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

        if (!isAdded()) {
            return;
        }
        logger.d(String.format("WebView onProgressChanged[%s]", newProgress));
    }
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (!isAdded()) {
            return;
        }
        logger.d(String.format("WebView onReceivedTitle[%s]", title));
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // When the fragment is attached, every navigation is loaded into this same WebView and
        // reported as handled; when detached, false leaves it to the WebView's default handling.
        if (!isAdded()) {
            return false;
        }
        getWebView().loadUrl(url);
        return true;
    }


    @Override
    public void doUpdateVisitedHistory() {
        if (!isAdded()) {
            return;
        }
        logger.d("WebView doUpdateVisitedHistory");
        // Rebuilds menu options on history changes too, so they track back and forward navigation
        // as well as full page loads.
        pageController.initMenuOptions();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback geolocationPermissionsCallback) {
        // Each path invokes the callback once: an immediate denial when the fragment or activity
        // is gone, otherwise allow, deny or cancel from the dialog; the retain flag is always
        // false, so the choice is not remembered.
        logger.d("WebView onGeolocationPermissionsShowPrompt");
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            geolocationPermissionsCallback.invoke(origin, false, false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        geolocationPermissionsCallback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        geolocationPermissionsCallback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        geolocationPermissionsCallback.invoke(origin, false, false);
                    }
                })
                .show();
    }



    @Override
    public void onPageModelReady(ShareModel shareModel) {

        // Only the exact string "1" shows a button; any other value, including null, hides it, and
        // a null model hides both.
        if (shareModel != null) {
            if ("1".equals(shareModel.shareFlag)) {
                shareButton.setVisibility( View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            if ("1".equals(shareModel.reprintFlag)) {
                reprintButton.setVisibility(View.VISIBLE);
            } else {
                reprintButton.setVisibility(View.GONE);
            }
        } else {
            shareButton.setVisibility(View.GONE);
            reprintButton.setVisibility(View.GONE);
        }
    }


    /**
     * Used by refresh to decide between reloading the recorded URL and a plain reload.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<MTWebPageOption> getPageOptions() {
        return pageController.getCurrentPageOptions();
    }
    /**
     * Removes the handler registered under the current URL and sends it null, returning true only
     * when one existed; because of the removal, an immediate second call returns false.
     */
    public boolean dispatchJsCall() {
        String url = getCurrentUrl();
        if(TextUtils.isEmpty(url)){
            return false;
        }
        JsHandler jsHandler = jsBridgeRegistry.unregisterCallback(url);
        if (jsHandler == null) {
            return false;
        }
        jsHandler.sendJson(null);
        return true;
    }

    /**
     * Called from the error view's retry button; the reload itself happens in refresh.
     */
    public void retryLoad() {
        pageController.getCurrentPageModel();
        refresh();
    }


    private void onReprint() {

    }
    /**
     * optString returns "" for missing keys, so the emptiness checks cover both absent and blank
     * parameters.
     */
    public void share(MTWebPageOption option) {
        String url = null;
        String image = null;

        if (option != null && option.params != null) {
            url = option.params.optString("url");
            image = option.params.optString("src");
        }

        // 如果没有指定图片，则从已收集好的页面元数据中去寻找
        if (TextUtils.isEmpty(image)) {
            // Falls back to the page model's image only when the option gave none.
            final ShareModel webPage = pageController.getCurrentPageModel();
            if (webPage != null) {
                image = webPage.imageUrl;
            }
        }

        // 如果没有指定URL，那么取当前页面的URL
        if (TextUtils.isEmpty(url)){
            url = getCurrentUrl();
        }

        // The stripped URL is copied to the clipboard, and a toast appears only when copying
        // succeeds.
        url = WebViewUtil.stripTrackingParams(url);
        //复制url后弹toast
        if (!TextUtils.isEmpty(url) && UiUtils.copyToClipboard(getActivity(), url)) {
            ToastUtil.show(WDLiveApp.WDLiveAppContext, "");
        }
    }

    /**
     * Returns early for a null option, null params or an empty params object; otherwise it copies
     * each known key into a fresh ShareModel, with missing keys becoming "".
     */
    public void fillShareInfo(MTWebPageOption option) {
        if(option == null || option.params == null || option.params.length() == 0){
            final ShareModel webPage = pageController.getCurrentPageModel();
            return ;
        }
        ShareModel webPage = new ShareModel();
        webPage.setTitle(option.params.optString("title"));
        webPage.setContent(option.params.optString("content"));
        webPage.url = option.params.optString("url");
        webPage.cmd = option.params.optString("cmd");
        webPage.imageUrl = option.params.optString("src");
        webPage.contentExt = option.params.optString("content_ext");
        webPage.scene = option.params.optString("scene");
        webPage.miniId = option.params.optString("mini_id");
        webPage.miniPath = option.params.optString("mini_path");
        webPage.miniWithShareTicket = option.params.optString("mini_withShareTicket");
        webPage.momentsMode = option.params.optString("moments_mode");
        webPage.imgUrls = option.params.optString("img_urls");
        webPage.videoUrl = option.params.optString("video_url");
    }

    /**
     * newPage is true for any non-empty "newPage" value, so "0" and "false" both count as true; a
     * missing key gives "" and therefore false.
     */
    public void openUrl(MTWebPageOption option) {
        if (option != null && option.params != null) {
            openUrlInPage(option.params.optString("title"),
                    option.params.optString("url"), !"".equals(option.params.optString("newPage")));
        }
    }

    /**
     * Replies from the interceptor are delivered by loading the message string into the WebView as
     * a URL.
     */
    public boolean handleJsUrl(String url) {
        return pluginManager.handleBridgeUrl(url, new JsMessageCallback() {
            @Override
            public void sendMessage(final String message) {
                webViewManager.getWebView().loadUrl(message);

            }
        });
    }

    /**
     * Lets the action handler claim a URL; true means it was consumed.
     */
    public boolean isInterceptedUrl(String url) {
        return navigationHelper.handleBridgeUrl(url);
    }

    /**
     * Empty URLs are ignored, and bridge URLs are consumed by handleJsUrl before any navigation;
     * otherwise, when newPage is false, the URL is loaded into the current WebView.
     */
    private void openUrlInPage(String title, String url, boolean newPage) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(handleJsUrl(url)){
            return ;
        }
        if(newPage){
            Bundle bundle = new Bundle();
            bundle.putString("title",title);
            bundle.putString("url",url);
        }else{
            getWebView().loadUrl(url);
        }
    }
}
