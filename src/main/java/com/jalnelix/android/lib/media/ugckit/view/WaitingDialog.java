/*
 * Shows the waiting progress layout in a transparent window. When a receives
 * Lifecycle.Event.ON_DESTROY, it calls b with this dialog on the owning FragmentActivity's
 * lifecycle and then dismisses. onDismiss makes the same b call whenever it is invoked.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalnelix.android.lib.media.ugckit.R;

class WaitingDialog extends Dialog implements DialogInterface.OnDismissListener, LifecycleEventObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a transparent window background, only the content of the progress layout is drawn.
        getWindow().setBackgroundDrawableResource(R.color.wdv_transparent);
        setContentView(R.layout.ugckit_layout_wating_progressbar);
    }

    // Lifecycle callback: on destroy, stop observing and dismiss the dialog
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Any exception from removeObserver or dismiss is printed and swallowed, so it never propagates out
            // of the lifecycle callback.
            try {
                Context context = getContext();
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().removeObserver(this);
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The removeObserver call is made only when the dialog's context is a FragmentActivity; any other
        // context is skipped.
        try {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).getLifecycle().removeObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected WaitingDialog(Context context) {
        super(context);
    }
}
