/*
 * Factory that builds an ActivityResultPlugin bound to a given Activity.
 */
package com.jalnelix.android.lib.wdaccount.plugin;

import android.app.Activity;

public interface PluginProvider {

    ActivityResultPlugin createPlugin(Activity activity);
}
