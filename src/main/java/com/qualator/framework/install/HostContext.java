package com.qualator.framework.install;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * The host's application, its base context and the host's own resources, set while the host
 * application attaches and read by the framework afterwards.
 */
public final class HostContext {

    public static Application application;

    public static Context context;

    public static Resources resources;
}
