/*
 * Builds live plugin instances from the list that PluginCollector fetches from the generated
 * class. createPlugins hands that list to instantiatePlugins, which chooses a constructor by type.
 * BasePlugin subclasses get a Context constructor. Other JsPlugin types try a no-argument
 * constructor, then a Context one, then an Activity one. Null entries, classes of neither type,
 * and classes for which every attempt fails are left out of the result, and only the last two
 * cases are logged.
 */
package com.qualator.lib.wdjsbridge.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qualator.lib.wdjsbridge.collect.CollectInfo;
import com.qualator.lib.wdjsbridge.collect.PluginCollector;
import com.qualator.lib.wdjsbridge.collect.util.ReflectHelper;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;
import com.qualator.lib.wdjsbridge.plugin.BasePlugin;

import java.util.ArrayList;
import java.util.List;

public class PluginLoader {

    public static List<JsPlugin> createPlugins(Context context) {
        List<CollectInfo> collectInfoList = PluginCollector.fetchCollectInfos(PluginCollector.FORMAT_MAIN_COLLECTOR_CLASS_NAME);
        return instantiatePlugins(context, collectInfoList);
    }

    private static List<JsPlugin> instantiatePlugins(Context context, List<CollectInfo> collectInfoList) {
        List<JsPlugin> jsPlugins = new ArrayList<>();
        // A null list (the fetch failed) or an empty one gives an empty, non-null list, so callers
        // can iterate without a check.
        if (collectInfoList == null || collectInfoList.size() == 0) {
            return jsPlugins;
        }

        for (CollectInfo collectInfo : collectInfoList) {
            if (collectInfo == null) {
                continue;
            }

            JsPlugin plugin = null;
            Class pluginClass = collectInfo.clazz;

            // Checked first, so a class matching both types only ever tries the Context
            // constructor.
            if (isAssignable(BasePlugin.class, pluginClass)) {
                plugin = ReflectHelper.forClass(pluginClass).constructor(new Class[]{Context.class}).newInstance(context);
            } else if (isAssignable(JsPlugin.class, pluginClass)) {
                // try the no-arg constructor first, then Context, then Activity
                plugin = ReflectHelper.forClass(pluginClass).defaultConstructor().create();
                // Each fallback runs only when the previous attempt produced null.
                if (plugin == null)
                    plugin = ReflectHelper.forClass(pluginClass).constructor(new Class[]{Context.class}).newInstance(context);
                if (plugin == null)
                    plugin = ReflectHelper.forClass(pluginClass).constructor(new Class[]{Activity.class}).newInstance(context);
            }

            // A class that is neither a BasePlugin nor a JsPlugin also ends up in the logging
            // branch, because plugin is still null.
            if (plugin != null) {
                jsPlugins.add(plugin);
            } else {
                Log.e("JSBridgeCollector", String.format("Failed To Create '%s' Plugin Instance!!!", collectInfo));
            }
        }

        return jsPlugins;
    }

    /**
     * A null child class makes isAssignableFrom throw a NullPointerException; the catch turns that
     * into false, so such an entry is skipped.
     */
    private static boolean isAssignable(Class parent, Class child) {
        try {
            return parent.isAssignableFrom(child);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
