package com.jalnelix.android.lib.ut.core.manager;

import com.jalnelix.android.lib.ut.bean.config.UTConfig;

/**
 * Holds the tracking settings that the service sets (user, channel, app key, remote UT config) and
 * the builders, samplers and reporters read.
 */
public final class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private final Config config = new Config();

    public static ConfigManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        public volatile String appKey;
        public volatile String bizCode;
        public volatile String channel;
        public volatile String formatUserId;
        public volatile String longitude;
        public volatile String latitude;
        public volatile String userId;
        public volatile UTConfig utConfig;
    }
}
