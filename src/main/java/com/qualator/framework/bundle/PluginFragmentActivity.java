/*
 * A FragmentActivity base class with the same ActivityDelegate routing as PluginActivity: wrapped
 * base context, config applied before onCreate, theme resolution, and intent handling before
 * starts. It also ignores exceptions from back handling. The delegate is created in the
 * constructor, so it is ready before attachBaseContext.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.qualator.framework.annotation.Export;

@Export
public class PluginFragmentActivity extends FragmentActivity {

    private ActivityDelegate mPluginPresenter;

    public PluginFragmentActivity() {
        mPluginPresenter = new ActivityDelegate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context is replaced before super.attachBaseContext, so the whole fragment stack sees
        // the wrapped one.
        base = mPluginPresenter.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which restores fragments using the activity's setup.
        mPluginPresenter.applyActivityConfig();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginPresenter.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPluginPresenter.applyLaunchMode();
    }

    @Override
    public void setTheme(int resid) {
        // If resolveTheme returns 0, the requested resource id is used as given.
        int theme = mPluginPresenter.resolveTheme(resid);
        if (theme == 0) {
            theme = resid;
        }
        super.setTheme(theme);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The intent passes through handleIntent before the system resolves it.
        mPluginPresenter.handleIntent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPluginPresenter.handleIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Any Exception from the default back handling is discarded, so that press does nothing
        // instead of crashing the activity.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
        }
    }
}
