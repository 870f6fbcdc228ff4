/*
 * Click handler for the QR dialog's save button: it closes the view's current QR dialog, then asks
 * the view to download and store this dialog's image.
 */
package com.peltevan.direct.business.main.view;

import android.view.View;

public class SaveClickListener implements View.OnClickListener {

    public final QrShareDialog dialog;

    public SaveClickListener(QrShareDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        // The view's qrDialog is normally this dialog, because showQrDialog stores each dialog it
        // creates.
        if (WDLiveMainListView.getQrDialog(this.dialog.listView) != null
            && WDLiveMainListView.getQrDialog(this.dialog.listView).isShowing()) {
            WDLiveMainListView.getQrDialog(this.dialog.listView).dismiss();
        }
        WDLiveMainListView.saveQrImage(this.dialog.listView, this.dialog.imageUrl);
    }
}
