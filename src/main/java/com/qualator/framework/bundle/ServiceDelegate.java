/*
 * Ties an Android service to the bundle its class loader resolves to, fixed at construction.
 * wrapContext gives a service the host declares, and whose loader maps to the host bundle, a
 * HostAppContext; every other service gets a BundleContext over its bundle's plugin info.
 * handleIntent lets BundleRouter redirect any intent it claims.
 */
package com.qualator.framework.bundle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostContext;

@Export
public final class ServiceDelegate {
    private BaseBundle          bundle;
    private Service          service;


    public ServiceDelegate(Service service) {
        bindService(service);

    }

    public Context wrapContext(Context context) {
        if (isPluginService()) {
            return new HostAppContext(context);
        }
        return new BundleContext(context, getBundle().pluginInfo);
    }

    private void bindService(Service service) {
        this.service = service;
        bundle = BaseBundle.getBundle(this.service);
    }


    public void handleIntent(Intent intent) {
        if (BundleRouter.shouldHandleIntent(service, intent)) {
            BundleRouter.redirectIntent(service, intent);
        }
    }

    public BaseBundle getBundle() {
        return bundle;
    }

    public boolean isPluginService() {
        return bundle instanceof HostBundle && isHostService();

    }

    private boolean isHostService() {
        HostBundle host = HostBundle.getInstance(HostContext.application);
        return host.hasClass(service.getClass().getName());
    }

}
