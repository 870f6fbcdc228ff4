/*
 * Moves a page's HTML5 video into a fullscreen layout when the web view asks for a custom view,
 * and moves it back when the view is hidden. onShowCustomView adds the supplied frame to the
 * holder's video container and hides the title view. It then hooks the end of playback, either
 * through a VideoView's MediaPlayer listeners or through an injected script, and tells the inner
 * window controller to go fullscreen. onHideCustomView reverses these steps and clears the shared
 * state; onCompletion and exitFullscreen both route into it. When the WDWebView is not on the
 * system core, show and hide defer to the parent client.
 */
package com.qualator.lib.webview.internal;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.qualator.lib.webview.ResIds;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WebViewController;
import com.qualator.lib.webview.external.LoadStateListener;

public class FullscreenChromeClient extends WDChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private View titleView;
    private FrameLayout fullscreenContainer;
    private ViewGroup videoContainer;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * True only between a handled onShowCustomView and the matching onHideCustomView, so
     * exitFullscreen and onHideCustomView never try to remove a view that was never added.
     */
    private boolean inCustomView;
    private View loadingView;
    private LoadStateListener windowController;

    public FullscreenChromeClient(WebViewController config, WebViewController.ViewHolder holder) {
        super(config);
        bindViewHolder(holder);
    }

    /**
     * The title view, video container and window are read from the holder once, at construction,
     * and kept as references from then on.
     */
    private void bindViewHolder(WebViewController.ViewHolder holder) {
        inCustomView = false;
        titleView = holder.getTitleView();
        videoContainer = holder.getParent();
        // Uses the holder's content view as the loading view if present, else inflates one with
        // the title view's context, so titleView must be non-null here when no content view is
        // given.
        loadingView = holder.getContentView() != null ? holder.getContentView()
                : LayoutInflater.from(titleView.getContext()).inflate(
                ResIds.Layout.layoutId,
                null);
        // The controller toggles flags on the holder's window, so getWindow() must return the
        // window that hosts the web view.
        windowController = new FullscreenWindowController(holder.getWindow());
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Falls back to the parent when the WDWebView is not on the system core, or when there is
        // no title view or video container to swap out.
        if ((config.getWebView() != null && !config.getWebView().isSystemCore()) || titleView == null || videoContainer == null) {
            super.onShowCustomView(view, callback);
            return;
        }

        // Only a FrameLayout custom view is handled; any other view is ignored, the callback is
        // not stored and no window flags change.
        if (view instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) view;
            // The focused child decides how the end of playback is detected: a VideoView gets
            // MediaPlayer listeners, and any other view gets a script.
            View focusedChild = frame.getFocusedChild();
            this.inCustomView = true;
            this.fullscreenContainer = (FrameLayout) view;
            this.customViewCallback = callback;
            // INVISIBLE rather than GONE keeps the title view's space in the layout while the
            // video is shown.
            this.titleView.setVisibility(View.INVISIBLE);

            this.videoContainer.addView(fullscreenContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.videoContainer.setVisibility(View.VISIBLE);

            if (focusedChild instanceof VideoView) {
                final VideoView vv = (VideoView) focusedChild;
                vv.setOnPreparedListener(this);
                vv.setOnCompletionListener(this);
                vv.setOnErrorListener(this);
            } else {
                // Handle HTML5 video ended event
                if (config.getWebView() != null) {
                    injectVideoEndListener(focusedChild);
                }
                if (config.getSystemWebView() != null) {
                    injectVideoEndListenerSystem(focusedChild);
                }

            }

            // Passing true turns on the fullscreen and keep-screen-on flags.
            if (windowController != null) {
                windowController.onLoadStateChanged(true);
            }
        }
    }

    /**
     * Runs only when JavaScript is enabled and the focused child is a SurfaceView. The script
     * takes the first video element and adds an 'ended' listener that calls notifyVideoEnd on the
     * page's _VideoEnabledWebView object. Redeclaring the _last var keeps its earlier value, so a
     * second injection on the same element adds no second listener.
     */
    private void injectVideoEndListener(View view) {
        WDWebView webView = config.getWebView();

        if (webView != null && webView.getSettings().getJavaScriptEnabled() && view instanceof SurfaceView) {
            String js = "javascript:";
            js += "var _ytrp_html5_video_last;";
            js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
            js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
            js += "_ytrp_html5_video_last = _ytrp_html5_video;";
            js += "function _ytrp_html5_video_ended() {";
            js += "_VideoEnabledWebView.notifyVideoEnd();";
            js += "}";
            js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
            js += "}";
            // Loading a javascript: URL runs the script in the current page without navigating
            // away.
            webView.loadUrl(js);
        }
    }

    /**
     * Sends the same script as injectVideoEndListener, but to the platform WebView held by config.
     */
    private void injectVideoEndListenerSystem(View view) {
        WebView webView = config.getSystemWebView();

        if (webView != null && webView.getSettings().getJavaScriptEnabled() && view instanceof SurfaceView) {
            String js = "javascript:";
            js += "var _ytrp_html5_video_last;";
            js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
            js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
            js += "_ytrp_html5_video_last = _ytrp_html5_video;";
            js += "function _ytrp_html5_video_ended() {";
            js += "_VideoEnabledWebView.notifyVideoEnd();";
            js += "}";
            js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
            js += "}";
            webView.loadUrl(js);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is dropped, so both overloads share one path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Mirrors the gate in onShowCustomView. The title view and container checks are not needed
        // here, because inCustomView is set only after they pass.
        if (config.getWebView() != null && !config.getWebView().isSystemCore()) {
            super.onHideCustomView();
            return;
        }

        if (this.inCustomView) {
            this.videoContainer.setVisibility(View.INVISIBLE);
            this.videoContainer.removeView(fullscreenContainer);
            this.titleView.setVisibility(View.VISIBLE);

            // The callback is not told the view is hidden when its class name contains
            // ".chromium."; any other callback is told.
            if (this.customViewCallback != null && !this.customViewCallback.getClass().getName().contains(".chromium.")) {
                this.customViewCallback.onCustomViewHidden();
            }

            // Resetting inCustomView makes a second hide a no-op, for example when onCompletion
            // and exitFullscreen both fire.
            this.inCustomView = false;
            this.fullscreenContainer = null;
            this.customViewCallback = null;

            if (windowController != null) {
                windowController.onLoadStateChanged(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Returns the same view on every call and makes it visible; onPrepared hides it again once
        // a hooked VideoView's player is ready.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When a hooked VideoView reaches its end, fullscreen is left the same way the page would
        // leave it.
        onHideCustomView();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the custom (fullscreen) view if shown; returns whether it was.
     */
    public boolean exitFullscreen() {
        if (inCustomView) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    /**
     * Adds or clears the fullscreen and keep-screen-on flags together on one window, with
     * isLoading true meaning entering fullscreen.
     */
    public class FullscreenWindowController implements LoadStateListener {

        private Window window;

        public FullscreenWindowController(Window window) {
            this.window = window;
        }

        @Override
        public void onLoadStateChanged(boolean isLoading) {
            if (isLoading) {
                //取消状态栏
                WindowManager.LayoutParams params = window.getAttributes();
                // Changes only these bits of the current attributes; setAttributes is needed to
                // apply the change.
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.setAttributes(params);
            } else {
                WindowManager.LayoutParams params = window.getAttributes();
                // Both flags are cleared on exit, even if they were already set before fullscreen
                // was entered.
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                params.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                window.setAttributes(params);
            }
        }
    }
}
