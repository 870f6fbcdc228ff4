/*
 * Defines the reporting contract that the host supplies through its init config, covering codes,
 * durations, intents, plugin events, space usage, verification failures, exceptions and leveled
 * log messages. Monitor looks up one implementation and forwards every static call to it, falling
 * back to NoOpMonitor when none is configured.
 */
package com.qualator.framework.monitor;

import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.PluginInfo;

/**
 * 监控服务
 */
@Export
public interface IMonitor {

    void reportCode(int code);

    void reportDuration(long duration);

    void reportIntent(Intent intent);

    void reportPlugin(PluginInfo bundleInfo);

    /**
     * Monitor.reportSpace passes this size already converted from bytes to whole megabytes.
     */
    void reportSpace(SpaceType type, int size);

    /**
     * The type tells which check failed for the given plugin: its signature or its dependencies.
     */
    void reportVerifyError(VerifyErrorType type, PluginInfo bundleInfo);

    // 文本信息上报
    void reportMessage(String message);

    void reportPluginDuration(String preFix, long cost, PluginInfo bundleInfo);

    void reportPluginMessage(String message, PluginInfo bundleInfo);

    void reportException(String message, Exception e);

    void reportPair(String message, String value);

    void reportThrowable(String message, Throwable e);

    void reportWarning(String message);

    void reportPluginWarning(String message, PluginInfo bundleInfo);

    /**
     * 上报日志
     */
    void reportDebug(String message);

    void reportInfo(String message);

    void reportError(String message);

    void reportVerbose(String message);

    void reportTrace(String message);

    void reportNotice(String message);

    void reportFatal(String message);

    @Export
    enum VerifyErrorType {
        SIGN,
        DEPENDENCIES
    }

    @Export
    enum SpaceType {
        DISK,
        MEMORY
    }
}
