/*
 * Bottom sheet that hosts a web fragment declared in its layout and points it at the blacklist
 * page. The override of a returns without calling the superclass while a fragment with id
 * fragment_webview is already added to the given manager. onStart sizes the window to the full
 * width and 80% of the display height, onCreateView loads the page and rounds the web container's
 * corners, and onDestroy looks the fragment up again and passes it to the fragment manager.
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

import com.fenvolin.common.util.ui.KeyboardUtil;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.ConsoleUrlUtil;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class BlacklistDialog extends BaseBottomDialog {

    private View rootView;

    @Override
    public void show(FragmentManager manager, String tag) {
        // The Coupon and Draw dialogs use the same fragment_webview id, so an added fragment left
        // by any of them also stops this one.
        Fragment webViewFragment = manager.findFragmentById(R.id.fragment_webview);
        if (webViewFragment != null && webViewFragment.isAdded()) {
            //如果此Fragment中存在他的实例,就不用添加了,会出问题
            return;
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
        // The height is 80% of the default display's height in pixels; for example, 1920 gives
        // 1536.
        params.height = (int) (0.8 * height);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.live_bottom_dialog_blacklist, container, false);
        DialogStyler.onDialogCreated(rootView);
        // The layout must declare fragment_webview, because the lookup result is cast and used
        // without a null check.
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        ((MTBaseWebViewFragment) mtLiveGoodsWebViewFragment).startLoadUrl(ConsoleUrlUtil.getBlacklistUrl());
        LinearLayout cancel = rootView.findViewById(R.id.dialog_blacklist_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike CouponDialog, cancel here hides the soft keyboard for rootView before
                // dismissing.
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                dismissDialog(rootView);
            }
        });
        View web_container = rootView.findViewById(R.id.webview_layout);
        web_container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline covers the view's full bounds with a 16-pixel corner radius;
                // setClipToOutline below makes the web content clip to those rounded corners.
                outline.setRoundRect(0,0,view.getWidth(), view.getHeight(), 16.0F);
            }
        });
        web_container.setClipToOutline(true);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is looked up again after super.onDestroy; only when it is found does it go
        // through a remove transaction on the fragment manager.
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (mtLiveGoodsWebViewFragment != null) {
            getFragmentManager().beginTransaction().remove(mtLiveGoodsWebViewFragment).commit();
        }
    }
}
