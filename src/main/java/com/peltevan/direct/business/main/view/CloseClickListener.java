/*
 * Click handler that dismisses the QR share dialog it was given; QrShareDialog attaches it to its
 * close view.
 */
package com.peltevan.direct.business.main.view;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final QrShareDialog dialog;

    public CloseClickListener(QrShareDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
