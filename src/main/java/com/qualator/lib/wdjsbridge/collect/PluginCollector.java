/*
 * Loads the list of CollectInfo entries by looking up a class by name and invoking its static
 * no-argument get() method. An empty name, any exception during lookup or invocation, or a null
 * result all yield null.
 */
package com.qualator.lib.wdjsbridge.collect;

import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.collect.util.ReflectHelper;

import java.util.List;

public class PluginCollector {

    /**
     * Class name that PluginLoader.createPlugins passes to fetchCollectInfos.
     */
    public static final String FORMAT_MAIN_COLLECTOR_CLASS_NAME = "com.qualator.lib.jsbridge_generate.JSBridgeMainPluginCenter";

    @SuppressWarnings("unchecked")
    public static List<CollectInfo> fetchCollectInfos(String mapClassName) {
        if (TextUtils.isEmpty(mapClassName)) {
            return null;
        }

        try {
            // calls the generated class's static get()
            List<CollectInfo> collectInfoList = ReflectHelper.forName(mapClassName).method("get", new Class[0]).invoke(null);
            if (collectInfoList != null)
                return collectInfoList;
        } catch (Exception e) {

        }
        return null;
    }
}
