/*
 * Bottom dialog, 60% of screen height, that hosts a web view fragment showing an H5 page tied to
 * the current live stream. onCreateView finds the fragment with id fragment_webview and loads a
 * URL built from an environment-specific base page, UrlBuilder parameters, and the liveId and
 * liveStatus set through setLiveInfo. onDestroy hands that fragment to a transaction on the
 * fragment manager. As in MTBlackListDialog, the override of a calls the superclass only while no
 * added fragment with that id exists.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peltevan.direct.R;
import com.peltevan.direct.application.AppState;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.helper.ViewHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.url.UrlBuilder;

public class MTCouponBottomDialog extends MTBaseBottomDialog {

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment oldFragment = manager.findFragmentById(R.id.fragment_webview);
        // Only a missing fragment, or one that is not added, lets the call reach the superclass.
        if (oldFragment == null || !oldFragment.isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager wm = window.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWdith = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // For example, heightPixels of 2000 gives a 1200 px dialog.
        int bottomHeight = (int) (screenHeight * 0.6);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = bottomHeight;

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.live_bottom_dialog_coupon, container, false);

        ViewHelper.onViewCreated(rootView);

        // setLiveInfo must be called before this point, because buildUrl reads liveId and
        // liveStatus now; otherwise both stay 0.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        webViewFragment.startLoadUrl(buildUrl());

        // Same rounded 16 px clipping as the blacklist dialog, applied to the web view container.
        View webviewFragment = rootView.findViewById(R.id.webview_layout);
        webviewFragment.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,
                        view.getWidth(), view.getHeight(), 16f);
            }
        });
        webviewFragment.setClipToOutline(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        // Skips the transaction when no fragment with that id is registered.
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(webViewFragment)
                    .commit();
        }
    }

    private String buildUrl() {
        String h5Url;
        // The environment name selects one of three base pages. Any value other than daily_env or
        // pre_env falls back to the last one.
        if (AppState.getEnv().equals("daily_env")) {
            h5Url = "https://daily.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        } else if (AppState.getEnv().equals("pre_env")) {
            h5Url = "https://pre.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        } else {
            h5Url = "https://www.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        }

        // The base page and the four string arguments are passed to UrlBuilder with the app
        // context held in WDLiveApp.WDLiveAppContext.
        String url = UrlBuilder.build(WDLiveApp.WDLiveAppContext,
                h5Url,
                "url", "h5", "stream", "select_coupon_new");

        // The live values are appended to UrlBuilder's result by plain concatenation, without
        // encoding. For example, liveId 42 and liveStatus 1 append "42&liveStatus=1".
        url = url + liveId + "&liveStatus=" + liveStatus;

        return url;
    }
}
