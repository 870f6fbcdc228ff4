/*
 * Wires a JS bridge into a web view. The constructor builds one JsBridge with a tracker and a
 * fixed set of plugins that share the activity and the callback registry, and more plugins can be
 * added later. Dialog calls from the page pass their URL to handleBridgeUrl, which forwards only
 * kdbridge or kdweidian URLs to the bridge, with a callback that runs reply scripts in the same
 * view. The host must also forward activity results here so that plugins which launched activities
 * receive them.
 */
package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;
import android.content.Intent;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.businessbase.webview.manager.JsCallbackRegistry;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.ActionRegistryPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.CopyTextPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.GoBackJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.MiscJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.OuterLinkPlugin;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.PopDialogWebViewJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.PopWebViewJsHandler;
import com.peltevan.direct.businessbase.webview.jsbridge.handlers.WeChatInstalledPlugin;
import com.peltevan.direct.businessbase.webview.ui.fragment.BaseWebViewFragment;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.JsDialogListener;
import com.qualator.lib.wdjsbridge.contract.JsMessageCallback;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;
import com.qualator.lib.wdjsbridge.core.BridgeUrlParser;
import com.qualator.lib.wdjsbridge.core.JsBridge;

/**
 * JSBridge的拦截器, 拦截以kdbridge或者kdweidian协议为开头的JS请求, 并转交给JSBridge统一处理
 */
@Export
public class JsBridgeInterceptor implements JsDialogListener {
  private Logger logger = LoggerFactory.getLogger("JSBridgeInterceptor");
  private JsBridge jsBridge;

  public JsBridgeInterceptor(Activity activity, BaseWebViewFragment fragment, JsCallbackRegistry bridgeRegistry) {
    // Plugins are registered one after another on the same bridge; GoBackJsHandler is the only one
    // that also receives the fragment.
    jsBridge = JsBridge.create(activity).setTracker(new BridgeParamsLogger())
            .registerPlugin(new ActionRegistryPlugin(activity, bridgeRegistry))
            .registerPlugin(new WeChatInstalledPlugin(activity, bridgeRegistry))
            .registerPlugin(new CopyTextPlugin(activity, bridgeRegistry))
            .registerPlugin(new OuterLinkPlugin(activity, bridgeRegistry))
            .registerPlugin(new PopWebViewJsHandler(activity, bridgeRegistry))
            .registerPlugin(new PopDialogWebViewJsHandler(activity, bridgeRegistry))
            .registerPlugin(new GoBackJsHandler(activity, fragment, bridgeRegistry))
            .registerPlugin(new MiscJsHandler(activity,bridgeRegistry))
    ;
  }

  /**
   * Adds a plugin to the bridge built in the constructor, so it should be called before the URLs
   * that plugin is meant to handle arrive.
   */
  public void addInterceptor(JsPlugin plugin) {
    jsBridge.registerPlugin(plugin);
  }

  @Override
  public boolean onJsDialog(WebView view, String message, String url) {
    // Replies from the bridge are delivered by loading the script into the same view that raised
    // the dialog.
    handleBridgeUrl(url, new JsMessageCallback() {
      @Override
      public void sendMessage(String script) {
        view.loadUrl(script);
      }
    });
    // Returns true whatever handleBridgeUrl decided; its result is ignored here.
    return true;
  }

  /**
   * 注入js代码
   */
  @Override
  public void bindController(WebViewController controller) {
    // Passes the bridge version string to the controller as the user agent.
    controller.setUserAgent(JsBridge.getVersion());
  }


  public boolean handleBridgeUrl(String webViewUrl, JsMessageCallback callback) {
    logger.logMessage(("handleBridgeUrl:" + webViewUrl));
    // Example: a URL in the kdweidian domain passes and goes to the bridge, while a plain https
    // URL returns false and the bridge is never called. The same two domains are passed to
    // handleUrl below, so the two lists must stay in step.
    boolean isKdBridgeUrl = BridgeUrlParser.isBridgeUrlInDomains(webViewUrl, "kdbridge", "kdweidian");
    if (!isKdBridgeUrl) {
      return false;
    }
    jsBridge.handleUrl(webViewUrl, callback, "kdbridge", "kdweidian");
    return true;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    logger.logMessage(("requestCode:" + requestCode + "--resultCode:" + resultCode + "--data:" + data));
    // Every result is forwarded to the bridge, whatever its request code.
    jsBridge.onActivityResult(requestCode, resultCode, data);
  }
}
