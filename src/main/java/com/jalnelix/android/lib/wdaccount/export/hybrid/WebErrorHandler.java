/*
 * Shows an error panel inside a caller-supplied loading view when the webview's current page fails
 * to load, and hides that view on a timer. Both error callbacks drop a failure when the activity
 * is gone or when the failing URL is not the webview's current URL, so broken subresources leave
 * the page alone. showError chooses between a network-error panel with a refresh control and a
 * load-failed panel without one; codes outside its lists change nothing. The host schedules hiding
 * with hideDelayed and cancels it with cancelHide, and showing an error cancels any pending hide
 * by itself.
 */
package com.jalnelix.android.lib.wdaccount.export.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;
import com.qualator.lib.webview.external.listener.ErrorListener;

public class WebErrorHandler implements ErrorListener {
    private Activity activity;
    private View loadingView;
    /**
     * The Handler is bound to the Looper of the thread that constructs this object. Because
     * hideRunnable is one shared instance, removeCallbacks cancels every hide posted by
     * hideDelayed.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

    public WebErrorHandler(Activity activity, View loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (UiUtils.isActivityDead(activity)) {
            return;
        }
        // An empty failing URL, or one that differs from the page URL (such as a subframe or
        // image), shows nothing.
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(webView.getUrl())) {
            showError(errorCode);
        }
    }

    @Override
    public void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
        int errorCode = error.getErrorCode();
        String failingUrl = request.getUrl().toString();
        if (UiUtils.isActivityDead(activity)) {
            return;
        }
        if (TextUtils.isEmpty(failingUrl) || !failingUrl.equals(view.getUrl())) {
            return;
        }
        showError(errorCode);
    }

    @Override
    public void onPageReset() {

    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The load is cancelled on any SSL error, and no error panel is shown.
        sslErrorHandler.cancel();
    }


    /**
     * Lack of network takes precedence: with no connection, any code, even -12, gets the
     * network-error panel with its refresh control.
     */
    private void showError(int errorCode) {
        // -1 未知错误, -2 域名解析失败, -6 连接失败, -8 超时
        if (!UiUtils.isNetworkAvailable(ACCoreConfig.getInstance().getContext())
                || errorCode == -1
                || errorCode == -2
                || errorCode == -6
                || errorCode == -8) {
            // Cancelling first keeps an earlier hideDelayed from hiding the panel that is about to
            // be shown.
            handler.removeCallbacks(hideRunnable);
            showErrorView(AppResources.DrawableIds.networkError, activity.getString(AppResources.StringIds.networkErrorTitle),
                    activity.getString(AppResources.StringIds.networkErrorMessage), true);
        } else if (errorCode == -12) {
            // -12 URL 无效
            handler.removeCallbacks(hideRunnable);
            showErrorView(AppResources.DrawableIds.loadFailed, activity.getString(AppResources.StringIds.loadFailedTitle),
                    activity.getString(AppResources.StringIds.loadFailedMessage), false);
        }
    }


    /**
     * Does nothing without a loadingView. Otherwise all four widget ids are expected inside it,
     * and ifShowAction toggles only the refresh control.
     */
    private void showErrorView(int imgId, String title, String message, boolean ifShowAction) {
        if (loadingView != null) {
            ImageView errorViewImg = loadingView.findViewById(AppResources.WidgetIds.errorImage);
            TextView errorViewText = loadingView.findViewById(AppResources.WidgetIds.errorTitle);
            TextView errorViewMessage = loadingView.findViewById(AppResources.WidgetIds.errorMessage);
            View viewRefresh = loadingView.findViewById(AppResources.WidgetIds.refresh);
            loadingView.setVisibility(View.VISIBLE);
            errorViewText.setVisibility(View.VISIBLE);
            errorViewMessage.setVisibility(View.VISIBLE);
            if (ifShowAction) {
                viewRefresh.setVisibility(View.VISIBLE);
            } else {
                viewRefresh.setVisibility(View.GONE);
            }
            errorViewImg.setImageResource(imgId);
            errorViewText.setText(title);
            errorViewMessage.setText(message);
        }
    }

    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Each call posts another run. Repeated runs are harmless because hideView only acts while the
     * view is not GONE.
     */
    public void hideDelayed(long delayMillis) {
        handler.postDelayed(hideRunnable, delayMillis);
    }

    private void hideView() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
