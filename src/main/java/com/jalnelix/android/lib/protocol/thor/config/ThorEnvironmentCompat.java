/*
 * Resolves host names for the environment configured in ThorManager. getEnvHost fills the ${env}
 * placeholder, while getThorHost maps an environment number to one of the ThorHost gateway names.
 */
package com.jalnelix.android.lib.protocol.thor.config;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * 适配了环境变量后的域名格式化工具.
 */
public class ThorEnvironmentCompat {

    /**
     * 获取拼装环境变量后的host
     *
     * @param host 可包含${env}占位符的host
     * @return 替换环境变量后的host
     */
    public static String getEnvHost(String host) {
        int env = ThorManager.getInstance().getConfiguration().getEnv();
        if (env == ThorEnvironment.DAILY) {//daily
            return host.replace("${env}", "daily");
        } else if (env == ThorEnvironment.PRE) {//pre
            return host.replace("${env}", "pre");
        } else if (env == ThorEnvironment.ONLINE) {//online
            // Removing the placeholder leaves a doubled dot, which is then collapsed, so
            // "api.${env}.x.com" becomes "api.x.com".
            return host.replace("${env}", "").replace("..", ".");
        }
        // Any unrecognised environment value is handled like online.
        return host.replace("${env}", "").replace("..", ".");
    }

    /**
     * 获取当前环境的thor网关host
     */
    public static String getThorHost(int env) {
        if (env == ThorEnvironment.DAILY) {
            return ThorHost.DAILY;
        } else if (env == ThorEnvironment.PRE) {
            return ThorHost.PRE;
        }
        // Online, and any value other than daily or pre, falls back to the online gateway.
        return ThorHost.ONLINE;
    }
}
