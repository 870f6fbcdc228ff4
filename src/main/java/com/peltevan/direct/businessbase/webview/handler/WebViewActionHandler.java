package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.peltevan.direct.businessbase.jump.JumpRouter;
import com.peltevan.direct.businessbase.webview.manager.WebPageManager;
import com.peltevan.direct.businessbase.webview.callback.PageVisibilityListener;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * 专注处理WebView中Activity回调和一些跳转动作.
 */
public class WebViewActionHandler {
  private Activity activity;
  private WebView webView;
  private WebPageManager bridgeCallback;
  private String imagePath = "";

  private PageVisibilityListener webPresenter;

  public WebViewActionHandler(Activity activity, WebView webView, WebPageManager bridgeCallback
           , PageVisibilityListener webPresenter) {
    this.activity = activity;
    this.webView = webView;
    this.bridgeCallback = bridgeCallback;
    this.webPresenter = webPresenter;
  }

  /**
   * 处理onActivityResult.
   * @return true: 本方法已经处理 false:本方法没有处理, 请调用其他方法
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 65313 is claimed whatever the result code or data, so the caller stops
    // dispatching it; any other code returns false and is left to other handlers.
    if (requestCode == 65313) {
      if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(imagePath)) {
        ArrayList<String> imgs = data.getStringArrayListExtra("imgs");
        if (imgs != null && !imgs.isEmpty()) {
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * 处理以kdbridge://开头的路由跳转.
   * @return false
   */
  public boolean handleBridgeUrl(String url) {
    if (url != null && url.startsWith("kdbridge://")) {
      JumpRouter.openFromInnerLink(url);
    }

    // The return value never shows whether the router was called.
    return false;
  }
}
