package com.fenvolin.lib.link.api;

/**
 * Lets the host app take over SDK logging by calling setLogger.
 */
public interface LogCallback {
    /**
     * 将日志调用委托
     * @param level 日志等级
     * @param tag 日志 tag
     * @param msg 日志信息
     * @param tr 异常
     */
    public void log(int level, String tag, String msg, Throwable tr);
}
