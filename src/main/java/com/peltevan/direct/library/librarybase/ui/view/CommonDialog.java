package com.peltevan.direct.library.librarybase.ui.view;

import com.fenvolin.lib.design.widget.dialog.e;
import com.qualator.framework.annotation.Export;

@Export
@Deprecated
public class CommonDialog extends e {
    /**
     * Protected, so only subclasses or this package can create instances.
     */
    protected CommonDialog() {
        super(null);
    }
}
