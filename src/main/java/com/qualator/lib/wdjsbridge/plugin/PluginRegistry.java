/*
 * Maps bridge calls to plugin instances through one flat string key built as module, underscore,
 * action. addPlugin checks the plugin, its module name and its action list, throwing
 * IllegalArgumentException when any is null or empty, then stores the same instance once per
 * non-empty action. findPlugin rebuilds the key from a module and tag and looks it up in the same
 * map.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.contract.JsPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 插件缓存
 */
public class PluginRegistry {

    /**
     * Keys look like WDJSBridge_showToast; registering the same module and action again replaces
     * the earlier plugin.
     */
    private final Map<String, JsPlugin> plugins = new HashMap<>();

    /**
     * Iterates the map's live key set, not a copy.
     */
    public Iterator<String> getPluginKeys() {
        return plugins.keySet().iterator();
    }

    /**
     * add a plugin
     *
     * @param plugin 拓展插件
     * @throws IllegalArgumentException
     */
    public void addPlugin(JsPlugin plugin) {
        // check
        validatePlugin(plugin);
        final String module = plugin.getModuleName();
        checkModule(module);
        final List<String> identifiers = plugin.getActions();
        checkIdentifiers(identifiers);
        // add to collection
        for (String identifier : identifiers) {
            // Empty names are skipped rather than rejected, so a list holding only empty names
            // passes checkIdentifiers yet registers nothing.
            if (TextUtils.isEmpty(identifier)) {
                continue;
            }
            // For example, module WDJSBridge with action showToast gives the key
            // WDJSBridge_showToast.
            String method = String.format("%s_%s", module, identifier);
            plugins.put(method, plugin);
        }
    }

    public JsPlugin findPlugin(String module, String tag) {
        // Null or empty parts return null before a key is built, so a lookup such as "null_tag"
        // never happens.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(tag)) {
            return null;
        }
        return plugins.get(String.format("%s_%s", module, tag));
    }

    // region validations

    private void validatePlugin(JsPlugin plugin) {
        if (null == plugin) {
            throw new IllegalArgumentException("plugin cannot null");
        }
    }

    private void checkModule(String module) {
        if (TextUtils.isEmpty(module)) {
            throw new IllegalArgumentException("plugin's module cannot null or empty");
        }
    }

    private void checkIdentifiers(List<String> identifiers) {
        if (null == identifiers || identifiers.isEmpty()) {
            throw new IllegalArgumentException("plugin's identifiers cannot null or empty");
        }
    }

    // endregion
}
