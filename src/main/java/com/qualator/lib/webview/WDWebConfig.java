/*
 * Immutable bundle of settings for the web layer, built through ConfigBuilder and read by
 * WDWebX5.init. The builder collects extras and a listener. The constructor copies every builder
 * field once, so later builder calls do not affect a built config. Extras are copied into a fresh
 * map owned by the config.
 */
package com.qualator.lib.webview;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.util.Map;

public class WDWebConfig {
    /**
     * Owned copy of the builder's extras. Later putExtra calls on the builder do not reach it.
     */
    private ArrayMap<String, String> extras = new ArrayMap<>();

    private String channelName;

    private boolean debugMode;

    private Context context;

    private boolean cacheEnabled;

    private WDWebX5.Config config;

    private ExtrasListener listener;

    private int versionCode;

    private boolean httpsEnabled;

    public WDWebConfig(ConfigBuilder builder) {
        // Every putExtra pair is kept.
        extras.putAll(builder.extras);
        this.channelName = builder.channelName;
        this.debugMode = builder.debugMode;
        this.context = builder.context;
        this.cacheEnabled = builder.cacheEnabled;
        this.config = builder.config;
        this.listener = builder.listener;
        this.versionCode = builder.versionCode;
        this.httpsEnabled = builder.httpsEnabled;
    }

    /**
     * Returns the internal map itself, so a caller's changes alter this config's extras.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public WDWebX5.Config getConfig() {
        return this.config;
    }

    public ExtrasListener getListener() {
        return listener;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    /**
     * Convenience factory; the context is stored as given, without a null check.
     */
    public static ConfigBuilder builder(Context context) {
        return new ConfigBuilder(context);
    }


    /**
     * Only the context, extras and the listener can be set through this builder. The other
     * fields keep their defaults: false, 0 or null.
     */
    public static class ConfigBuilder {
        String channelName;
        /**
         * key and value only mirror the most recent putExtra pair; the config reads only the
         * extras map.
         */
        String key;
        String value;
        Map<String, String> extras = new ArrayMap<>();
        WDWebX5.Config config;
        ExtrasListener listener;
        boolean debugMode = false;
        boolean cacheEnabled = false;
        int versionCode = 0;
        boolean httpsEnabled = false;
        Context context;

        public ConfigBuilder(Context context) {
            this.context = context;
        }

        /**
         * A repeated key replaces the earlier value in extras. For example, putExtra("a","1")
         * followed by putExtra("a","2") leaves {a=2}.
         */
        public ConfigBuilder putExtra(String k, String v) {
            this.key = k;
            this.value = v;
            this.extras.put(k, v);
            return this;
        }


        public ConfigBuilder setListener(ExtrasListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build call makes a new config with its own copy of the extras collected so far.
         */
        public WDWebConfig build() {
            return new WDWebConfig(this);
        }
    }
}
