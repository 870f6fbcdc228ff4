/*
 * Shows a web page from PushFlowHelper.getDrawListUrl for the current live in a bottom dialog at
 * 90% of screen height. onCreateView loads that URL into the child web-view fragment with the id
 * fragment_webview. It then wires the cancel row to hide the keyboard and dismiss, and rounds the
 * corners of the web container. show skips when the given manager already holds an added fragment
 * with that id. onDestroy removes such a fragment through the parent manager.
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

import com.fenvolin.wdutils.UiUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.businessbase.webview.ui.fragment.MTBaseWebViewFragment;

public class DrawDialogFragment extends BaseBottomDialog {

    @Override
    public void show(FragmentManager manager, String tag) {
        //防止重复弹出
        Fragment oldFragment = manager.findFragmentById(R.id.fragment_webview);
        // A fragment under that id only blocks showing once it is added.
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
        // The tallest of these dialogs: a 2000 px screen gives (int) (2000 * 0.9) = 1800 px.
        attributes.height = (int) (height * 0.9);//动态获取屏幕高度
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.live_bottom_dialog_draw, container, false);
        DialogStyler.styleView(contentView);

        // Loads before the view is returned, so liveId and liveStatus must already be set through
        // setLiveInfo.
        initH5();

        LinearLayout cancelLayout = contentView.findViewById(R.id.dialog_draw_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for this view, then dismisses and restores the DialogStyler
                // styling.
                UiUtils.hideKeyboard(getActivity(),contentView);
                dismissDialog(contentView);
            }
        });

        //设置圆角
        View view = contentView.findViewById(R.id.webview_layout);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is 16 pixels and covers the view's full current width and height.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 16);
            }
        });
        // 设置显示边界为outline
        view.setClipToOutline(true);
        return contentView;
    }

    private void initH5() {
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_webview);
        // Both values are turned into strings by concatenation; for example, liveId 123 and
        // liveStatus 1 are passed as "123" and "1".
        webViewFragment.startLoadUrl(PushFlowHelper.getDrawListUrl(liveId + "", liveStatus + ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the parent fragment manager, not the child one from initH5, and removes any
        // fragment found there.
        MTBaseWebViewFragment webViewFragment = (MTBaseWebViewFragment) getFragmentManager().findFragmentById(R.id.fragment_webview);
        if (webViewFragment != null) {
            getFragmentManager().beginTransaction().remove(webViewFragment).commit();
        }
    }
}
