/*
 * Declares a callback for handing a request code and result Intent back to a caller;
 * MTBaseCompatActivity implements it.
 */
package com.peltevan.direct.library.librarybase.ui.activity;

import android.content.Intent;

import com.qualator.framework.annotation.Export;

@Export
public interface ActivityCallback {

    void setSupportCallbackResult(int requestCode, Intent data);
}
