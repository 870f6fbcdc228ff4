/*
 * Base for the bridge plugins. It keeps the Context given at construction and can unwrap it to the
 * Activity it wraps. It starts activities through that Activity when one is found, otherwise
 * through the plain context with a new-task flag.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.contract.JsPlugin;

public abstract class BasePlugin<CALLBACK extends JsHandler> implements JsPlugin<CALLBACK> {

    private Context context;

    public BasePlugin(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Follows getBaseContext down the ContextWrapper chain until it reaches an Activity. It
     * returns null if the chain ends at a non-wrapper context first, as with an application
     * context.
     */
    protected Activity getActivity(){
        Context context = this.context;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected void startActivitySafely(Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, and throws without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
