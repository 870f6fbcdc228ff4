/*
 * Holds framework start-up settings: application, context, debug flag, bundle lifecycle callbacks
 * and monitor. Instances come only from Builder, whose setters each store one value and return the
 * builder for chaining. build copies the five fields into a new config, which offers getters and
 * no setters. Fields never set stay null or false. The callbacks field keeps a reference to the
 * caller's list object, so later changes to that list show through the config.
 */
package com.qualator.framework.runtime;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.monitor.IMonitor;

import java.util.List;

@Export
public class FrameworkConfig {

    private Application application;

    private Context context;

    private boolean debuggable;

    private List<BundleManager.BundleLifecycleCallback> lifecycleCallbacks;

    private IMonitor monitor;

    /**
     * Private, so Builder.build is the only way in; fields are read from the builder at this
     * moment, so later setter calls on the same builder do not change this instance.
     */
    private FrameworkConfig(Builder builder) {
        this.application = builder.application;
        this.context = builder.context;
        this.debuggable = builder.debuggable;
        this.lifecycleCallbacks = builder.lifecycleCallbacks;
        this.monitor = builder.monitor;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public Application getApplication() {
        return application;
    }

    public List<BundleManager.BundleLifecycleCallback> getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public IMonitor getMonitor() {
        return monitor;
    }

    public static final class Builder {

        private Application application;

        private Context context;

        private boolean debuggable;

        private List<BundleManager.BundleLifecycleCallback> lifecycleCallbacks;

        private IMonitor monitor;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setContext(Context context) {
            // Stores the application context when one exists and falls back to the given context
            // otherwise; a null argument throws NullPointerException here.
            Context applicationContext = context.getApplicationContext();
            this.context = applicationContext != null ? applicationContext : context;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setLifecycleCallbacks(List<BundleManager.BundleLifecycleCallback> lifecycleCallbacks) {
            this.lifecycleCallbacks = lifecycleCallbacks;
            return this;
        }

        public Builder setMonitor(IMonitor monitor) {
            this.monitor = monitor;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new config holding the builder's current
         * values.
         */
        public FrameworkConfig build() {
            return new FrameworkConfig(this);
        }
    }
}
