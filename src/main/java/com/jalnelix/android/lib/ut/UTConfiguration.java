/*
 * Holds the settings that WDUT.init copies into its static fields and passes to the service.
 * Instances come only from ConfigurationBuilder, whose build hands the builder to the private
 * constructor, which copies each field. When init is given null, it uses getDefaultConfiguration
 * instead.
 */
package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.ut.core.MemoryType;

/**
 * UT SDK配置类
 */
public class UTConfiguration {
    /**
     * 管理UT全局是否开启
     */
    public boolean enable;
    /**
     * 埋点的app key
     */
    public String appKey;
    /**
     * SDK是否打印日志
     */
    public boolean debug;
    /**
     * SDK环境
     */
    public WDUT.Env env;
    /**
     * Selects how the SDK stores logs. The builder defaults it to DATABASE and has no setter for
     * it.
     */
    public MemoryType memoryType;

    /**
     * These three fields have no builder setters; they are filled by assigning the builder's
     * public fields before build. WDUT returns them from getPermissionsKey, getGrantedState and
     * getRefuseState.
     */
    public String permissionsKey;
    public String grantedState;  //已授权状态
    public String refuseState;   //拒绝授权状态

    private UTConfiguration(ConfigurationBuilder builder) {
        this.enable = builder.enable;
        this.appKey = builder.appKey;
        this.debug = builder.debug;
        this.env = builder.env;
        this.memoryType = builder.memoryType;
        this.permissionsKey = builder.permissionsKey;
        this.grantedState = builder.grantedState;
        this.refuseState = builder.refuseState;
    }

    /**
     * Uses an empty app key, debug off, enabled and the Online env. The memory type keeps the
     * builder default DATABASE, and the three permission fields stay null.
     */
    public static UTConfiguration getDefaultConfiguration() {
        return newBuilder()
                .setAppKey("")
                .setDebug(false)
                .setEnable(true)
                .setEnv(WDUT.Env.Online)
                .build();
    }

    public static ConfigurationBuilder newBuilder() {
        return new ConfigurationBuilder();
    }

    public static final class ConfigurationBuilder {
        private boolean enable = true;
        private String appKey;
        private boolean debug;
        /**
         * Stays null unless setEnv is called, and WDUT.init copies it into its env field as is.
         */
        private WDUT.Env env;
        private MemoryType memoryType = MemoryType.DATABASE;
        public String permissionsKey;
        public String grantedState;
        public String refuseState;

        private ConfigurationBuilder() {
        }

        public ConfigurationBuilder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public ConfigurationBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ConfigurationBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ConfigurationBuilder setEnv(WDUT.Env env) {
            this.env = env;
            return this;
        }

        public UTConfiguration build() {
            return new UTConfiguration(this);
        }
    }
}
