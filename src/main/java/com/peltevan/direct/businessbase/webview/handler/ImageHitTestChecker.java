/*
 * Acts as a view filter that accepts a WebView only when its hit-test result has type 5, which the
 * code marks as an image; every other case is rejected.
 */
package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;
import android.view.View;

import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.external.listener.ViewFilter;

@Export
public class ImageHitTestChecker implements ViewFilter {
  private Activity activity;

  public ImageHitTestChecker(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean accept(View view) {
    // With an invalid activity no hit test runs at all.
    if (WebViewUtil.isActivityInvalid(activity)) {
      return false;
    }
    // The cast throws for any view that is not a WebView; the catch turns that, and any hit-test
    // failure, into false.
    try {
      WebView.HitTestResult result = ((WebView) view).getHitTestResult();
      // 5: 图片类型
      if (result != null && result.getType() == 5) {
        return true;
      }
    } catch (Throwable e) {
      return false;
    }
    return false;
  }
}
