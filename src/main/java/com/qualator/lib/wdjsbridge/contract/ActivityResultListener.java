/*
 * Plugin contract that also receives results forwarded from the host activity.
 */
package com.qualator.lib.wdjsbridge.contract;

import android.content.Intent;

public interface ActivityResultListener extends JsPlugin {
    /**
     * 转发主Activity的onActivityResult
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
