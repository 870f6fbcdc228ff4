/*
 * Callback for a plugin bundle's creation, upgrade and destruction.
 */
package com.qualator.framework.bundle;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public interface IBundleCallback extends Serializable {

    void onCreate(PluginBundle bundle);

    void onUpgrade(PluginBundle bundle);

    void onDestroy(PluginBundle bundle);
}
