/*
 * Bottom dialog with three clarity options, mapped in code to 3 for the super option, 2 for high
 * and 1 for standard. When the view is built, the option matching ClarityHelper.getCurrentClarity
 * gets the selected colour and fake bold. Tapping any option reports its code to the
 * ClarityListener and then closes the dialog. The window is placed at the bottom at full width,
 * keeps its existing height and can be cancelled by an outside tap.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.ClarityHelper;
import com.peltevan.direct.business.pushflow.util.DialogStyler;

/**
 * 清晰度设置，目前支持超清、高清、标清三种
 */

public class MTClarityBottomDialog extends MTBaseBottomDialog {

    /**
     * Set through setClarityListener. While it is null, choosing an option only closes the dialog.
     */
    private ClarityListener listener;

    public static MTClarityBottomDialog newInstance() {
        Bundle args = new Bundle();
        MTClarityBottomDialog fragment = new MTClarityBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View rootView = inflater.inflate(R.layout.live_bottom_dialog_clarity, container, false);

        DialogStyler.styleView(rootView);

        // The highlight is computed once, at creation, from ClarityHelper rather than from any
        // argument.
        bindClarityState(rootView);

        // These codes must match the ones compared in bindClarityState, or the highlighted option
        // and the reported one would disagree.
        bindClarityOption(rootView, R.id.live_clarity_super, 3);
        bindClarityOption(rootView, R.id.live_clarity_high, 2);
        bindClarityOption(rootView, R.id.live_clarity_standard, 1);

        return rootView;
    }

    private void bindClarityOption(final View rootView, int viewId, final int clarity) {
        View option = rootView.findViewById(viewId);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before closeDialog, so it receives the choice even though
                // the dialog closes right after.
                if (listener != null) {
                    listener.onClarityChanged(clarity);
                }
                closeDialog(rootView);
            }
        });
    }

    private void bindClarityState(View rootView) {
        int current = ClarityHelper.getCurrentClarity();

        TextView tvSuper = rootView.findViewById(R.id.live_clarity_super_txt);
        TextView tvHigh = rootView.findViewById(R.id.live_clarity_high_txt);
        TextView tvStandard = rootView.findViewById(R.id.live_clarity_standard_txt);

        // A current value other than 1, 2 or 3 leaves all three options unhighlighted.
        setOptionSelected(tvSuper, current == 3);
        setOptionSelected(tvHigh, current == 2);
        setOptionSelected(tvStandard, current == 1);
    }

    private void setOptionSelected(TextView textView, boolean selected) {
        // Unselected options are explicitly reset to the plain colour and normal weight, since one
        // method handles both states.
        textView.setTextColor(Color.parseColor(selected ? "#FF2347" : "#222222"));
        textView.getPaint().setFakeBoldText(selected);
    }

    public void setClarityListener(ClarityListener listener) {
        this.listener = listener;
    }

    public interface ClarityListener {

        void onClarityChanged(int clarity);

    }
}
