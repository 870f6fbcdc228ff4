/*
 * A process-wide singleton holding a list of JsPlugin instances; getPlugins returns the list
 * itself, so callers add to it or read it directly.
 */
package com.qualator.lib.wdjsbridge.core;

import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置的其它插件, 每个新的 JsBridge 都会加载
 */
public class PluginConfig {
    private static final PluginConfig INSTANCE = new PluginConfig();
    private final List<JsPlugin> plugins = new ArrayList<>();

    public static PluginConfig getInstance() {
        return INSTANCE;
    }

    public List<JsPlugin> getPlugins() {
        return plugins;
    }
}
