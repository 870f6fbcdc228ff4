/*
 * Shows a square dialog whose web view loads a local captcha page and reports the page's result to
 * a CodeVerifyListener. show displays the dialog, setupWebView sizes the window and builds the
 * controller with a WDJsBridgeClient, and loadCaptcha registers a WebCodeBridgePlugin and loads
 * the page. A non-Activity context makes the dialog dismiss itself with nothing loaded.
 */
package com.fenvolin.lib.webcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.widget.dialog.BaseAlertDialog;
import com.qualator.lib.webview.WebViewController;

import org.json.JSONObject;

public class WebCodeVerifyDialog extends BaseAlertDialog {


    WebViewController webViewController;
    Context context;

    /**
     * Window and web view side length in pixels. computeDialogSize sets it during show, and it is
     * sent to the page as both width and height.
     */
    int dialogSize = 0;
    String appId;

    private WDJsBridgeClient jsBridge;

    CodeVerifyListener listener;


    public WebCodeVerifyDialog(Context context, String appId) {
        super(context, 0);
        this.appId = appId;
        this.context = context;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(ResourceIds.Layout.dialogLayout, parent, false);
    }

    @Override
    public void show() {
        // Setup runs on every show, after super.show, and loadCaptcha depends on setupWebView
        // having built the controller.
        super.show();
        setupWebView();
        loadCaptcha();
    }

    /**
     * A non-Activity context dismisses the dialog and leaves webViewController and jsBridge null.
     */
    private void setupWebView(){
        dialogSize = computeDialogSize();
        if (context instanceof Activity) {
            jsBridge = new WDJsBridgeClient((Activity)context);
            // The web view is placed in the layout's web_view container at dialogSize by
            // dialogSize pixels, and the bridge client handles its JS dialog messages.
            webViewController = WebViewController.builder((Activity)context)
                    .setContainer((FrameLayout)findViewById(ResourceIds.Id.webViewId), new FrameLayout.LayoutParams(dialogSize, dialogSize))
                    .setProtocolHandler(jsBridge)
                    .build();
        }else {
            this.dismiss();
            Log.e("WebCodeVerifyDialog" , "context must be Activity !!!");
        }
    }

    private void loadCaptcha() {
        // the web view was not set up because the context is not an Activity
        if (webViewController == null) {
            return;
        }

        WebCodeBridgePlugin pluginObj = new WebCodeBridgePlugin();

        pluginObj.setListener(new WebCodeBridgePlugin.BridgeCallback() {
            @Override
            public void onMessage(String action, JSONObject params) {
                // webCodeReady only reveals the hidden web view; any other action, such as webCode
                // or webCodeError, passes its JSON to the listener and closes the dialog.
                if (action.equals("webCodeReady")) {
                    webViewController.getWebView().setVisibility(View.VISIBLE);
                }else {
                    if (listener != null)listener.onResult(params);
                    dismiss();
                }
            }
        });
        jsBridge.getBridge().registerPlugin(pluginObj);

        // The app id and the computed size reach the local page as query parameters, and appId is
        // appended exactly as given.
        String url = "file:///android_asset/captcha.html?loading=0&needFeedBack=0&app_id="+appId+
                "&width="+dialogSize+
                "&height="+dialogSize;
        webViewController.getWebView().setVisibility(View.INVISIBLE);
        webViewController.getWebView().loadUrl(url);
    }

    public int computeDialogSize() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int size;
        try {
            // Example: a 1080 by 1920 screen gives 972 pixels, which is 90% of the shorter side.
            // At density 3 the 400dp cap is 1200, so 972 is kept; at density 2 the cap is 800, and
            // that wins.
            int screenSize = (int) ((getContext().getResources().getDisplayMetrics().widthPixels < getContext().getResources().getDisplayMetrics().heightPixels ? getContext().getResources().getDisplayMetrics().widthPixels
                    : getContext().getResources().getDisplayMetrics().heightPixels)
                    * 0.9f);
            int screenMaxSize = (int) (400f * density);
            size = screenSize <= screenMaxSize ? screenSize : screenMaxSize;
        } catch (Exception e) {
            //即使拿不到屏幕的宽高，也给一个Dialog的默认值
            size = (int) (300f * density);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = size;
        params.height = size;

        getWindow().setAttributes(params);

        return size;

    }

    public void setListener(CodeVerifyListener listener) {
        this.listener = listener;
    }

    public static interface CodeVerifyListener {
        void onResult(JSONObject jsObj);
    }
}
