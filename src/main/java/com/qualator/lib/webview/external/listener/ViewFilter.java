/*
 * Decides with a boolean whether a given View is accepted.
 */
package com.qualator.lib.webview.external.listener;

import android.view.View;

public interface ViewFilter {
    boolean accept(View v);
}
