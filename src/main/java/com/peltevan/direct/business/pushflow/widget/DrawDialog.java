/*
 * Bottom sheet that hosts the shared web fragment and loads a draw page for the current live. The
 * override of a returns without calling the superclass while fragment_webview is already added.
 * onStart gives the window 90% of the display height. onCreateView passes liveId and liveStatus as
 * strings to ConsoleUrlUtil.getDrawUrl, loads the result and rounds the container's corners, and
 * onDestroy passes the fragment back to the fragment manager.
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

/**
 * 抽奖
 */
public class DrawDialog extends BaseBottomDialog {
    @Override
    public void show(FragmentManager manager, String tag) {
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
        // This sheet is 90% of the display height, the tallest of these dialogs; for example, 1920
        // pixels gives 1728.
        params.height = (int) (0.9 * height);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.live_bottom_dialog_draw, container, false);
        DialogStyler.onDialogCreated(root);
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment)getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        ((MTBaseWebViewFragment)mtLiveGoodsWebViewFragment).startLoadUrl(ConsoleUrlUtil.getDrawUrl("" + liveId, "" + liveStatus));
        LinearLayout cancel = root.findViewById(R.id.dialog_draw_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden against this root before the shared dismiss path runs.
                KeyboardUtil.hideKeyboard(getActivity(), root);
                dismissDialog(root);
            }
        });
        View web_container = root.findViewById(R.id.webview_layout);
        web_container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The container is clipped to a rounded rectangle with a 16-pixel radius, the same
                // shape the other web dialogs use.
                outline.setRoundRect(0,0,view.getWidth(), view.getHeight(), 16.0F);
            }
        });
        web_container.setClipToOutline(true);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MTBaseWebViewFragment mtLiveGoodsWebViewFragment = (MTBaseWebViewFragment)getFragmentManager().findFragmentById(R.id.fragment_webview);
        // The fragment is looked up again after super.onDestroy and handed to the fragment
        // manager's remove transaction only when it is found.
        if (mtLiveGoodsWebViewFragment != null) {
            getFragmentManager().beginTransaction().remove(mtLiveGoodsWebViewFragment).commit();
        }
    }

}
