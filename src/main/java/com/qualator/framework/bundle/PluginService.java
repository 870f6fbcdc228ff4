/*
 * Base for services shipped in a plugin: the base context is wrapped by a ServiceDelegate before
 * the Service attaches it, and each startActivity intent passes through the delegate before the
 * normal launch.
 */
package com.qualator.framework.bundle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.qualator.framework.annotation.Export;

@Export
public abstract class PluginService extends Service {
    private ServiceDelegate helper = new ServiceDelegate(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(helper.wrapContext(newBase));
    }

    @Override
    public void startActivity(Intent intent) {
        helper.handleIntent(intent);
        super.startActivity(intent);
    }
}
