/*
 * Shows a bottom panel that takes 90% of the display height and hosts a web fragment loading a
 * goods-selection page. show does nothing when the given manager already has an added fragment
 * with the fragment_webview id, so the page is not stacked twice. onCreateView finds the child web
 * fragment declared in the inflated layout and starts loading the URL from buildUrl. onDestroy
 * removes that child fragment again.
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
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.config.ConfigManager;

public class LiveGoodsDialog extends BaseBottomDialog {


    @Override
    public void show(FragmentManager manager, String tag) {
        // The check runs against the manager passed to show, not against this dialog's child
        // manager, so a web fragment with the same id that is already added there blocks the call.
        Fragment f = manager.findFragmentById(R.id.fragment_webview);
        if (f == null || !f.isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2000 px tall display gives a 1800 px panel; the width is not used because
        // MATCH_PARENT fills the screen.
        params.height = (int) (height * 0.9);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.live_bottom_dialog_goods, container, false);
        DialogStyler.styleView(contentView);
        // The lookup goes through the child fragment manager straight after inflation, so the
        // layout must declare an MTBaseWebViewFragment under this id for the cast and the load
        // call to succeed.
        MTBaseWebViewFragment webview = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        String url = buildUrl();
        webview.startLoadUrl(url);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MTBaseWebViewFragment webview = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webview != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved,
            // where a plain commit would throw.
            getChildFragmentManager().beginTransaction().remove(webview).commitAllowingStateLoss();
        }
    }

    private String buildUrl() {
        String WDChatAppUrl = "";
        // Only "daily_env" and "pre_env" pick their own hosts; any other environment value,
        // including an unexpected one, gets the www host.
        if (AppConfig.getEnvironment().equals("daily_env")) {
            WDChatAppUrl = "https://daily.live-app.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        } else if (AppConfig.getEnvironment().equals("pre_env")) {
            WDChatAppUrl = "https://pre.live-app.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        } else {
            WDChatAppUrl = "https://www.live-app.example/m/h5-live/send-item.html#/?tabTitle=1&liveId=";
        }
        // liveId and liveStatus are appended after the configured URL, so the URL must end
        // with "liveId=" for the first value to land in place.
        String url = ConfigManager.getString(WDLiveApp.WDLiveAppContext,WDChatAppUrl,"url","h5","stream","select_item_new") +
                liveId + "&liveStatus=" + liveStatus;
        return url;
    }

}
