/*
 * Builds the plugin list on demand, one CollectInfo per plugin class, in a fixed order: loading,
 * open link, phone call and SMS.
 */
package com.qualator.lib.jsbridge_generate;

import com.qualator.lib.wdjsbridge.collect.CollectInfo;
import com.qualator.lib.wdjsbridge.plugin.LoadingPlugin;
import com.qualator.lib.wdjsbridge.plugin.OpenLinkPlugin;
import com.qualator.lib.wdjsbridge.plugin.PhoneCallPlugin;
import com.qualator.lib.wdjsbridge.plugin.SmsPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin registry that PluginLoader loads by name: the plugins that JsBridge does not add itself.
 */
public class JSBridgeMainPluginCenter {
    public static List<CollectInfo> get() {
        // A new list on each call, so a caller can change it without affecting later calls.
        List<CollectInfo> list = new ArrayList<>();
        list.add(CollectInfo.create(LoadingPlugin.class));
        list.add(CollectInfo.create(OpenLinkPlugin.class));
        list.add(CollectInfo.create(PhoneCallPlugin.class));
        list.add(CollectInfo.create(SmsPlugin.class));
        return list;
    }
}
