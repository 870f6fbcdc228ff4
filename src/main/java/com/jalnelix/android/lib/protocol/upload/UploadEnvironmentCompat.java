/*
 * Maps an UploadEnvironment value to two hosts: the one that upload requests connect to and the
 * one written into the request header. Values other than DAILY and PRE resolve to the online host.
 */
package com.jalnelix.android.lib.protocol.upload;

class UploadEnvironmentCompat {

    static String HOST_DAILY = "media.daily.example";
    static String HOST_PRE = "media.pre.example";
    static String HOST_ONLINE = "media.example";

    static String HEADER_HOST_DAILY = "media.daily.example";
    static String HEADER_HOST_PRE = "media.pre.example";
    static String HEADER_HOST_ONLINE = "media.example";

    public static String getUploadHost(int env) {
        // A setting points uploads at another host (and port), e.g. a test server.
        String host = System.getProperty("upload.host");
        if (host != null && host.length() > 0) {
            return host;
        }
        if (env == UploadEnvironment.DAILY) {
            return HOST_DAILY;
        } else if (env == UploadEnvironment.PRE) {
            return HOST_PRE;
        } else if (env == UploadEnvironment.ONLINE) {
            return HOST_ONLINE;
        } else { // 方法缺省就认为是线上环境
            return HOST_ONLINE;
        }
    }

    /**
     * This ignores the upload.host property, so with an override set, requests go to the override
     * while the header still names the environment's host.
     */
    public static String getUploadHostForHeader(int env) {
        if (env == UploadEnvironment.DAILY) {
            return HEADER_HOST_DAILY;
        } else if (env == UploadEnvironment.PRE) {
            return HEADER_HOST_PRE;
        } else if (env == UploadEnvironment.ONLINE) {
            return HEADER_HOST_ONLINE;
        } else { // 方法缺省就认为是线上环境
            return HEADER_HOST_ONLINE;
        }
    }

}
