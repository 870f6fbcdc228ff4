/*
 * Hands each download the web view starts to an external app through WebViewUtil.openExternalApp,
 * unless the activity is invalid; the user agent, content type, disposition and length are
 * ignored.
 */
package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;

import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.qualator.lib.webview.external.listener.DownloadHandler;

public class WebViewDownloadHandler implements DownloadHandler {

  private Activity activity;

  public WebViewDownloadHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloadStart(String url, String ua, String contentDisposition, String ct, long contentLength) {
    if (WebViewUtil.isActivityInvalid(activity)) {
      return;
    }

    WebViewUtil.openExternalApp(activity, url);
  }
}
