/*
 * Shows a centred error dialog, 75% of the screen wide and as tall as its content, with a message
 * and two buttons. Each button notifies the optional ErrorActionListener and then closes the
 * dialog. Touches outside the dialog do not close it, so the buttons are the only way out. message
 * is read only when the view is created.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltevan.direct.R;

public class MTErrorCenterDialog extends MTBaseBottomDialog {

    private String message;
    private TextView errorText;
    private TextView sureButton;
    private TextView cancelButton;
    private ErrorActionListener listener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorActionListener(ErrorActionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();
        // With outside touches ignored, the user has to pick sure or cancel.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // For example, a 1080 px wide display gives a 810 px wide dialog.
        params.width = (int)(width*0.75);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.live_centre_dialog_error, parent, false);
        errorText = (TextView) root.findViewById(R.id.live_error_text);

        // A null message leaves the text the layout already defines.
        if (message != null) {
            errorText.setText(message);
        }

        sureButton = (TextView) root.findViewById(R.id.live_error_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before closeDialog; with no listener the button only closes
                // the dialog.
                if(listener != null){
                    listener.onSure(view);
                }
                closeDialog(view);
            }
        });

        cancelButton = (TextView) root.findViewById(R.id.live_error_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onCancel(view);
                }
                closeDialog(view);
            }
        });

        return root;
    }

    /**
     * Both callbacks receive the button view that was clicked.
     */
    public interface ErrorActionListener{
        void onSure(View view);
        void onCancel(View view);
    }
}
