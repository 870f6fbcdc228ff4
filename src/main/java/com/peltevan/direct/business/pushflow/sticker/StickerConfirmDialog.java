/*
 * Shows a confirm dialog with the given title and message and wires its confirm button to a
 * runnable.
 */
package com.peltevan.direct.business.pushflow.sticker;

import android.content.Context;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;

/**
 * Asks before the stickers are edited; confirming runs onConfirm.
 */
public class StickerConfirmDialog {

    /**
     * onConfirm runs only on the confirm tap; a null runnable throws at that moment, not when the
     * dialog opens.
     */
    public static void show(Context context, String title, String message, Runnable onConfirm) {
        new SimpleDialog.SimpleDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> onConfirm.run())
                .setNegativeButton("取消", null)
                .show();
    }
}
