/*
 * Reacts to web view load failures. Resource and page errors for the URL currently shown choose an
 * error tip from the network state and the error code. SSL errors ask the user in a dialog whether
 * to proceed or cancel. A Handler runs a delayed hide of the loading view: scheduleHide posts it,
 * cancelHide removes it, and the pending hide is also removed before an error tip is chosen.
 */
package com.peltevan.direct.businessbase.webview.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.businessbase.webview.util.WebViewUtil;
import com.peltevan.direct.library.network.NetworkUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.ErrorListener;

public class WebViewErrorHandler implements ErrorListener {
  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * this object, and that thread must have a looper.
   */
  private Handler handler = new Handler();
  private Activity activity;
  private View loadingView;

  /**
   * 延时隐藏loading状态
   */
  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      hideLoadingView();
    }
  };

  public WebViewErrorHandler(Activity activity, View loadingView) {
    this.activity = activity;
    this.loadingView = loadingView;
  }

  @Override
  public void onReceivedResourceError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
    // Without the request or the error there is no URL or code to report, so nothing happens.
    if (webResourceError == null || request == null) {
      return;
    }

    // A null description becomes an empty string, so onReceivedError always receives a non-null
    // one.
    String description = webResourceError.getDescription() == null ? "" : webResourceError.getDescription().toString();
    // Resource errors go down the same path as page errors, so the URL filter there applies to
    // them too. For example, a failed image on a page is ignored because its URL differs from the
    // page URL.
    onReceivedError(webView, webResourceError.getErrorCode(), description, request.getUrl().toString());
  }

  @Override
  public void onPageReset() {

  }

  /*错误监听*/
  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    if (WebViewUtil.isActivityInvalid(activity)) {
      return;
    }

    // Only a failure of the page URL itself counts; an empty URL, or one that differs from
    // webView.getUrl(), is dropped.
    if (TextUtils.isEmpty(failingUrl) || !failingUrl.equals(webView.getUrl())) {
      return;
    }

    // -2: 域名解析失败, -6: 连接失败, -8: 超时
    if (NetworkUtil.isNetworkAvailable(WDLiveApp.WDLiveAppContext)
            && errorCode != -2
            && errorCode != -6
            && errorCode != -8) {
      // -12: 非法地址
      if (errorCode == -12) {
        // Example: with the network up and code -12, the illegal-address tip is shown without a
        // reload button. With the network up and any other code except -2, -6 or -8, nothing is
        // shown and the pending hide stays scheduled.
        handler.removeCallbacks(hideRunnable);
        showErrorTip(R.drawable.ac_webview_ic_net_address_tip, activity.getString(R.string.webview_net_illegal_address)
                , activity.getString(R.string.webview_net_check_address), false);
      }
    } else {
      //网络环境较差
      handler.removeCallbacks(hideRunnable);
      // Reached when the network is unavailable or the code is -2, -6 or -8; unlike the address
      // tip, this tip asks for a reload button.
      showErrorTip(R.drawable.ac_webview_ic_net_state_tip, activity.getString(R.string.webview_net_slowly)
              , activity.getString(R.string.webview_net_error), true);
    }
  }

  /**
   * 网页SSL错误, 由用户选择继续或取消
   */
  @Override
  public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
    if (WebViewUtil.isActivityInvalid(activity)) {
      return;
    }

    // The primary error code chooses the specific text for the dialog title.
    int sslErrorCode = sslError.getPrimaryError();
    String msg = getSslErrorString(sslErrorCode, activity);
    // The continue-anyway prompt is appended after a full-width comma.
    msg += "，" + activity.getString(R.string.webview_warn_continue_anyway);

    SimpleDialog.SimpleDialogBuilder dialogBuilder = new SimpleDialog.SimpleDialogBuilder(activity);
    dialogBuilder.setMessage(R.string.webview_warn_ssl_error);
    // The specific error text becomes the title and the generic SSL warning the body.
    dialogBuilder.setTitle(msg);
    dialogBuilder.setPositiveButton(R.string.webview_continue, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        sslErrorHandler.proceed();
      }
    });
    dialogBuilder.setNegativeButton(R.string.webview_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        sslErrorHandler.cancel();
      }
    });

    // If showing the dialog throws, the request is cancelled on the handler.
    try {
      dialogBuilder.show();
    } catch (Exception e) {
      sslErrorHandler.cancel();
    }
  }

  /**
   * 取消隐藏掉loading状态
   */
  public void cancelHide() {
    // Removes a hide posted by scheduleHide that has not run yet; if none is pending, the call
    // does nothing.
    handler.removeCallbacks(hideRunnable);
  }

  /**
   * 延时隐藏loading状态
   * @param delayTime 停多久
   */
  public void scheduleHide(long delayTime) {
    // Posting again without cancelHide queues a second run of the same runnable.
    handler.postDelayed(hideRunnable, delayTime);
  }

  private static String getSslErrorString(int statusCode, Context context) {
    String retMsg = null;
    // Any code not listed falls back to the generic SSL warning.
    switch (statusCode) {
      case 2: // SSL_IDMISMATCH
        retMsg = context.getString(R.string.webview_warn_ssl_idmismatch);
        break;
      case 1: // SSL_EXPIRED
        retMsg = context.getString(R.string.webview_warn_ssl_expired);
        break;
      case 4: // SSL_DATE_INVALID
        retMsg = context.getString(R.string.webview_warn_ssl_date_invalid);
        break;
      case 0: // SSL_NOTYETVALID
        retMsg = context.getString(R.string.webview_warn_ssl_notyetvalid);
        break;
      case 3: // SSL_UNTRUSTED
        retMsg = context.getString(R.string.webview_warn_ssl_untrusted);
        break;
      default:
        retMsg = context.getString(R.string.webview_warn_ssl_error);
        break;
    }
    return retMsg;
  }

  /**
   * @param errImage 错误图片资源id
   * @param errTip 错误提示字样
   * @param btnText 按钮文字
   * @param showReload 是否显示按钮
   */
  private void showErrorTip(int errImage, String errTip, String btnText, boolean showReload) {
    View errorView = loadingView;
  }

  /**
   * 隐藏loading状态
   */
  private void hideLoadingView() {
    // Skips views that are missing or already gone, so repeated hides are harmless.
    if (loadingView != null && loadingView.getVisibility() != View.GONE) {
      loadingView.setVisibility(View.GONE);
    }
  }
}
