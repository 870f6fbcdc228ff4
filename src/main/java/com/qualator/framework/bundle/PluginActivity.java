/*
 * An activity base class that hands its context, theme, config and intent handling to an
 * ActivityDelegate. The delegate is built in the constructor, so it exists before
 * attachBaseContext runs.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualator.framework.annotation.Export;

@Export
public class PluginActivity extends Activity {

    private ActivityDelegate mPluginPresenter;

    public PluginActivity() {
        mPluginPresenter = new ActivityDelegate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context must be in place before the framework attaches it, or the activity
        // would use the plain context.
        base = mPluginPresenter.wrapContext(base);
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config is applied before super.onCreate, while the activity is still setting up.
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
        // A result of 0 means the delegate has no replacement, so the requested theme id is kept.
        int theme = mPluginPresenter.resolveTheme(resid);
        if (theme == 0) {
            theme = resid;
        }
        super.setTheme(theme);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Each start goes through handleIntent first, so the delegate sees the intent before the
        // system does.
        mPluginPresenter.handleIntent(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mPluginPresenter.handleIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }
}
