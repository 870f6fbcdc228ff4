/*
 * Bottom dialog that shows a goods-selection web page in a web view fragment and fills most of the
 * screen height. onCreateView inflates the layout, finds the fragment with id fragment_webview and
 * starts it loading the URL from buildUrl; onDestroy finds it again and runs a transaction on it.
 * The override of show calls super.show only when no fragment with that id is found or it is not added.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peltevan.direct.R;
import com.peltevan.direct.application.AppState;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.ViewHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.util.UrlBuilder;

public class MTGoodsBottomDialog extends MTBaseBottomDialog  {

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment preFragment = manager.findFragmentById(R.id.fragment_webview);
        // A fragment already found and added under fragment_webview means super.show is skipped.
        if (preFragment == null || !preFragment.isAdded()) {
            super.show(manager, tag);
        } 
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchored at the bottom with full width; example: heightPixels 2000 gives a height of
        // 1800.
        lp.height = (int) (height * 0.9);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.live_bottom_dialog_goods, container, false);
        ViewHelper.setup(rootView);
        // Looked up through getFragmentManager() by id; the cast requires it to be an
        // MTBaseWebViewFragment, and no null check is made here.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) (getFragmentManager().findFragmentById(R.id.fragment_webview));
        webViewFragment.startLoadUrl(buildUrl());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MTBaseWebViewFragment webViewFragment =  (MTBaseWebViewFragment) (getFragmentManager().findFragmentById(R.id.fragment_webview));
        // The null check makes this a no-op when no fragment is found under that id.
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction().remove(webViewFragment).commit();
        }
    }

    private String buildUrl() {
        String url;
        String envName = AppState.getEnvName();
        // daily_env and pre_env select their own base URL; any other value uses the last one, and
        // envName must not be null for equals.
        if (envName.equals("daily_env")) {
            url = "https://www.daily.shop.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        } else if (envName.equals("pre_env")) {
            url = "https://www.pre.shop.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        } else {
            url = "https://www.shop.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        }
        url = UrlBuilder.build(WDLiveApp.WDLiveAppContext, url, "url", "h5", "stream", "select_item_new");
        // liveId and liveStatus are appended after UrlBuilder.build, so they are not part of what
        // build receives.
        return url + liveId + "&liveStatus=" + liveStatus;
    }
}
