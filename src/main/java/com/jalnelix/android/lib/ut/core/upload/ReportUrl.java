package com.jalnelix.android.lib.ut.core.upload;

import com.jalnelix.android.lib.ut.WDUT;

/*
 * 没什么东西，就是用来取上传日志的 url
 */
public class ReportUrl {

    /**
     * Daily and Pre use their own hosts with no_decrypt=true, which matches the plain, unencrypted
     * body those environments send. Every other environment gets the production URL.
     */
    public static String getUploadUrl() {
        // A run or test on this machine points the upload at a local server: -Dut.report.url=...
        String url = System.getProperty("ut.report.url");
        if (url != null) {
            return url;
        }
        WDUT.Env env = WDUT.getEnv();
        if (env == WDUT.Env.Daily) {
            url = "https://logtake.daily.tracker.example/log_wt?no_decrypt=true&lodi_env=daily";
        } else if (env == WDUT.Env.Pre) {
            url = "https://logtake.pre.tracker.example/log_wt?no_decrypt=true&lodi_env=pre";
        } else {
            url = "https://logtake.tracker.example/log_wt";
        }
        return url;
    }
}
