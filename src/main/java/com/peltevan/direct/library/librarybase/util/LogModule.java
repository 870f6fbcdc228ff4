/*
 * Labels for app sections, from the launch page to settings; each constant keeps a lowercase text
 * that getText returns.
 */
package com.peltevan.direct.library.librarybase.util;

import com.qualator.framework.annotation.Export;

@Export
public enum LogModule {
    //启动页
    LAUNCH("launch"),
    //首页
    HOME("home"),
    //直播间
    STREAM("stream"),
    //设置页
    SETTING("setting"),
    //未知
    UNKNOWN("unknown");
    public String text;

    LogModule(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
