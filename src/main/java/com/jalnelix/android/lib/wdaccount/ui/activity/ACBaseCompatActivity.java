/*
 * Builds each page's view tree: a base layout whose PageLayout receives the subclass content,
 * given an app bar scrolling behavior, and, unless isNeedAppbar returns false, an app bar inflated
 * from the theme or a default layout. A Topbar found in that app bar becomes the support action
 * bar, and its navigation click goes through onClickNavigation, which defaults to back.
 * setContentView runs only after the content and app bar are attached.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;

public abstract class ACBaseCompatActivity extends AppCompatActivity {

    private Topbar mTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent; it becomes the content view at the end of onCreate.
        View baseView = inflater.inflate(AppResources.LayoutIds.baseActivity, null, false);
        PageLayout pageLayout = baseView
                .findViewById(AppResources.WidgetIds.pageLayout);

        View content = onCreateContentView(inflater, pageLayout, savedInstanceState);
        setLayoutParamsBehavior(content);
        pageLayout.addView(content);

        if (isNeedAppbar()) {
            AppBarLayout appBarLayout = onCreateAppBar(inflater, pageLayout, savedInstanceState, content);
            if (appBarLayout != null) {

                // An override may already have attached the app bar; adding it again would throw,
                // since a view can have only one parent.
                if (appBarLayout.getParent() == null) {
                    pageLayout.addView(appBarLayout);
                }

                mTopbar = appBarLayout.findViewById(AppResources.WidgetIds.topbar);
                if (mTopbar != null) {
                    setSupportActionBar(mTopbar);
                    mTopbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickNavigation();
                        }
                    });
                }
            }
        }

        setContentView(baseView);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View contentView) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(AppResources.AttrIds.appBarLayout, value, true);
        int appBarLayoutId = value.resourceId;
        // resourceId is 0 when the theme does not set the attribute to a layout, so the default
        // app bar is used; it is inflated without attaching, and onCreate adds it.
        if (value.resourceId == 0) {
            appBarLayoutId = AppResources.LayoutIds.defaultAppBar;
        }
        return (AppBarLayout) inflater.inflate(appBarLayoutId, container, false);
    }

    /**
     * Sets the app bar scrolling behavior on the content view's layout params
     *
     * @param contentView View for setting the behavior
     */
    protected void setLayoutParamsBehavior(View contentView) {
        if (contentView == null) {
            return;
        }

        // The cast requires any existing params to be CoordinatorLayout params; missing params are
        // created, and a behavior that is already set is kept.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
        if (lp == null) {
            lp = PageLayout.getCoordinatorParams(contentView);
            contentView.setLayoutParams(lp);
        }
        if (lp.getBehavior() == null) {
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
    }

    protected Topbar getTopbar() {
        return mTopbar;
    }

    protected void onClickNavigation() {
        onBackPressed();
    }

    protected boolean isNeedAppbar(){
        return true;
    }
}
