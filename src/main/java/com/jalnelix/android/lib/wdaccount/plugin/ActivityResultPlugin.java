/*
 * A file-chooser listener that also receives activity results and returns a boolean for each.
 */
package com.jalnelix.android.lib.wdaccount.plugin;

import android.content.Intent;

import com.qualator.lib.webview.external.listener.FileChooserListener;

public interface ActivityResultPlugin extends FileChooserListener {

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
