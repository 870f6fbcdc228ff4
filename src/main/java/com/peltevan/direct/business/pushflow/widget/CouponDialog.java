/*
 * Bottom sheet that hosts the shared web fragment and loads a coupon page for the current live id
 * and status. The override of a returns without calling the superclass while a fragment with id
 * fragment_webview is already added. onStart gives the window 60% of the display height, and
 * onCreateView builds the URL, loads it and rounds the container's corners. onDestroy passes the
 * fragment back to the fragment manager, so setLiveInfo has to be called before the view is
 * created for the URL to carry real values.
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
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.config.ConfigManager;

public class CouponDialog extends BaseBottomDialog {


    @Override
    public void show(FragmentManager manager, String tag) {
        // The same fragment_webview guard as in the other web dialogs: an added fragment from any
        // of them returns early here.
        Fragment webViewFragment = manager.findFragmentById(R.id.fragment_webview);
        if (webViewFragment !=null && webViewFragment.isAdded()) {
            //如果此Fragment中存在他的实例,就不用添加了,会出问题
            return ;
        }
        super.show(manager, tag);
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

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // This sheet is 60% of the display height, the shortest of the web dialogs; for example,
        // 1920 pixels gives 1152.
        params.height = (int) (0.6 * height);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.live_bottom_dialog_coupon, container, false);
        DialogStyler.styleView(root);
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        ((MTBaseWebViewFragment) mtLiveGoodsWebViewFragment).startLoadUrl(buildUrl());
        final LinearLayout cancel = root.findViewById(R.id.dialog_coupon_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses; unlike the blacklist and draw dialogs, it does not hide
                // the keyboard.
                dismissDialog(root);
            }
        });
        View web_container = root.findViewById(R.id.webview_layout);
        web_container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,view.getWidth(), view.getHeight(), 16.0F);
            }
        });
        web_container.setClipToOutline(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As in the other web dialogs, the fragment is looked up after super.onDestroy and passed
        // to a remove transaction on the fragment manager only when present.
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (mtLiveGoodsWebViewFragment != null) {
            getFragmentManager().beginTransaction().remove(mtLiveGoodsWebViewFragment).commit();
        }
    }

    /**
     * The method picks a default address by environment name and passes it, along with the keys
     * url, h5, stream and select_coupon, to ConfigManager.getString, whose result becomes the
     * base. It then appends the id and status; for example, liveId 42 and liveStatus 1 end the URL
     * with liveId=42&liveStatus=1.
     */
    private String buildUrl() {
        String url;
        if (AppConfig.getEnv().equals("daily_env")) {
            url = "https://www.daily.live-shop.example/m/h5-live/item-coupon.html?tabTitle=2&liveId=";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            url = "https://www.pre.live-shop.example/m/h5-live/item-coupon.html?tabTitle=2&liveId=";
        } else {
            url = "https://www.live-shop.example/m/h5-live/item-coupon.html?tabTitle=2&liveId=";
        }
        url = ConfigManager.getString(WDLiveApp.WDLiveAppContext, url, "url", "h5", "stream", "select_coupon");
        // The id is appended raw, so any base returned by the config has to end ready for a value,
        // as the defaults do with liveId=.
        url += liveId;
        url += "&liveStatus=" + liveStatus;
        return url;
    }

}
