/*
 * Fallback monitor whose every method discards its input, so reporting code can run unchanged when
 * the host configures no monitor. Monitor caches an instance of it as its delegate in that case.
 * It implements only IMonitor and not ExtendedMonitor, so Monitor's patch-event reports are
 * skipped entirely rather than reaching these empty methods. Each override takes its arguments and
 * returns at once, so null or any other value is accepted without effect.
 */
package com.qualator.framework.monitor;

import android.content.Intent;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.PluginInfo;

@Export
public class NoOpMonitor implements IMonitor {
    @Override
    public void reportCode(int code) {
    }

    @Override
    public void reportDuration(long duration) {

    }

    @Override
    public void reportIntent(Intent intent) {

    }

    @Override
    public void reportPlugin(PluginInfo bundleInfo) {

    }

    @Override
    public void reportSpace(SpaceType type, int size) {

    }

    @Override
    public void reportVerifyError(VerifyErrorType type, PluginInfo bundleInfo) {

    }

    @Override
    public void reportMessage(String message) {

    }

    @Override
    public void reportPluginDuration(String preFix, long cost, PluginInfo bundleInfo) {

    }

    @Override
    public void reportPluginMessage(String message, PluginInfo bundleInfo) {

    }

    @Override
    public void reportException(String message, Exception e) {

    }

    @Override
    public void reportPair(String message, String value) {

    }

    @Override
    public void reportThrowable(String message, Throwable e) {

    }

    @Override
    public void reportWarning(String message) {

    }

    @Override
    public void reportPluginWarning(String message, PluginInfo bundleInfo) {

    }

    @Override
    public void reportDebug(String message) {

    }

    @Override
    public void reportInfo(String message) {

    }

    @Override
    public void reportError(String message) {

    }

    @Override
    public void reportVerbose(String message) {

    }

    @Override
    public void reportTrace(String message) {

    }

    @Override
    public void reportNotice(String message) {

    }

    @Override
    public void reportFatal(String message) {

    }
}
