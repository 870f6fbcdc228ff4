/*
 * Shows a coupon web page for the current live in a bottom dialog at 60% of screen height.
 * onCreateView loads a URL into the child web-view fragment. The URL is built from a default
 * chosen by environment, which a config value can replace, followed by the live id and status set
 * through BaseBottomDialog. Like the other web dialogs, it guards against showing twice, rounds
 * the web container, and on destroy removes a fragment with the web-view id from the parent
 * manager.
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
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;
import com.peltevan.direct.library.config.ConfigManager;

public class CouponDialogFragment extends BaseBottomDialog {

    @Override
    public void show(FragmentManager manager, String tag) {
        //防止重复弹出
        Fragment oldFragment = manager.findFragmentById(R.id.fragment_webview);
        // Showing is skipped only when a fragment with the web-view id is both found and added.
        if (oldFragment != null && oldFragment.isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;//强制为屏幕宽度
        // A 2000 px screen gives (int) (2000 * 0.6) = 1200 px, shorter than the blacklist and draw
        // dialogs.
        attributes.height = (int) (height * 0.6);//动态获取屏幕高度
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.live_bottom_dialog_coupon, container, false);
        DialogStyler.styleView(contentView);
        // liveId and liveStatus must be set through setLiveInfo before the view is created;
        // otherwise the URL carries their field defaults of 0.
        initH5();

        //设置圆角
        View view = contentView.findViewById(R.id.webview_layout);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounds all four corners with a 16 px radius over the view's current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16);
            }
        });
        // 设置显示边界为outline
        view.setClipToOutline(true);
        return contentView;
    }

    private void initH5() {
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        webViewFragment.startLoadUrl(buildCouponUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Searches the parent fragment manager rather than the child manager used in initH5.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction().remove(webViewFragment).commit();
        }
    }

    /**
     * Chooses the default base from AppConfig.getEnv(): "daily_env" and "pre_env" each get their
     * own host, and any other value gets the last one. With liveId 123, liveStatus 1 and no config
     * override, the result is the chosen base followed by "123&liveStatus=1".
     */
    private String buildCouponUrl() {
        StringBuilder sb = new StringBuilder();
        String url;
        if (AppConfig.getEnv().equals("daily_env")) {
            url = "https://www.daily.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        } else if (AppConfig.getEnv().equals("pre_env")) {
            url = "https://www.pre.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        } else {
            url = "https://www.shop.example/m/h5-live/send-item.html#/?tabTitle=2&liveId=";
        }
        // The configured URL, or this default, comes before liveId. liveId is added directly after
        // the base, so the result only works if that URL ends at "liveId=".
        String baseUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, url,
                "url", "h5",
                "stream", "select_coupon_new");
        // Whatever ConfigManager returns for the keys url, h5, stream and select_coupon_new is
        // used as is, with no further checks.
        sb.append(baseUrl);
        sb.append(liveId);
        sb.append("&liveStatus=").append(liveStatus);

        return sb.toString();
    }
}
