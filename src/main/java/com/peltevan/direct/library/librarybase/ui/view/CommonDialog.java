/*
 * Deprecated AppCompatDialog subclass whose protected constructor leaves creation to subclasses
 * and same-package code.
 */
package com.peltevan.direct.library.librarybase.ui.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;
import com.qualator.framework.annotation.Export;

@Export
@Deprecated
public class CommonDialog extends AppCompatDialog {
    protected CommonDialog(Context context) {
        super(context);
    }
}
