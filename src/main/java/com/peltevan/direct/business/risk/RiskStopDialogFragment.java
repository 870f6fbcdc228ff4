/*
 * Shows a non-cancellable stop notice whose confirm button counts down from ten seconds and closes
 * the dialog by itself when the count ends. newInstance packs the title, body, highlight and
 * button text into the arguments. onViewCreated reads them back, colours the highlighted part of
 * the body, starts the CountDownTimer and wires the button. Both a button click and the timer's
 * finish run dismissAndCallback, which notifies the optional DismissListener before dismissing.
 * The timer is cancelled on click and in onDestroyView, so no tick reaches a torn-down view. The
 * listener lives only in a field, so it is set with setDismissListener after the fragment is
 * created.
 */
package com.peltevan.direct.business.risk;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;

public class RiskStopDialogFragment extends DialogFragment {
    private static final Logger log = LoggerFactory.getLogger("[GMS][StopDialog]");

    /**
     * Set by startCountDown and cleared by stopCountDown, so repeated stops cancel the timer at
     * most once.
     */
    private CountDownTimer countDownTimer;
    private DismissListener dismissListener;

    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    /**
     * Kept as a field because every tick rebuilds the button label from it plus the remaining
     * seconds.
     */
    private String buttonText;

    public interface DismissListener {
        void onDismiss();
    }

    public static RiskStopDialogFragment newInstance(String title, String bodyText, String highlightText, String buttonText) {
        log.debug("newInstance title=" + title + ", bodyText=" + bodyText + ", buttonText=" + buttonText);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body_text", bodyText);
        args.putString("highlight_text", highlightText);
        args.putString("button_text", buttonText);
        // The countdown length is always 10 here; onViewCreated also falls back to 10 when the key
        // is absent.
        args.putInt("countdown_seconds", 10);
        RiskStopDialogFragment fragment = new RiskStopDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView");
        return inflater.inflate(R.layout.live_dialog_risk_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.debug("onViewCreated start");

        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the dialog closes before any view lookup
        // or timer start.
        if (args == null) {
            log.warn("onViewCreated: args is null, dismissing");
            dismiss();
            return;
        }

        String title = args.getString("title", "直播违规已停播");
        String bodyText = args.getString("body_text", "");
        String highlight = args.getString("highlight_text", "");
        buttonText = args.getString("button_text", "我已知晓");
        int seconds = args.getInt("countdown_seconds", 10);

        log.debug("onViewCreated: title=" + title + ", bodyText=" + bodyText + ", buttonText=" + buttonText + ", countdownSeconds=" + seconds);

        titleView = (TextView) view.findViewById(R.id.risk_dialog_title);
        contentView = (TextView) view.findViewById(R.id.risk_dialog_content);
        confirmButton = (TextView) view.findViewById(R.id.risk_dialog_confirm);

        log.debug("onViewCreated: titleView=" + titleView + ", contentView=" + contentView + ", confirmBtn=" + confirmButton);

        titleView.setText(title);

        // Colours only the first occurrence found by indexOf, and only when the highlight is
        // non-empty and actually inside the body. For example, body "pay 50 now" with highlight
        // "50" colours characters 4 to 6. Otherwise the body is set as plain text.
        if (!TextUtils.isEmpty(highlight) && bodyText.contains(highlight)) {
            SpannableString spannable = new SpannableString(bodyText);
            int start = bodyText.indexOf(highlight);
            spannable.setSpan(new ForegroundColorSpan(0xFFFF3B61), start, start + highlight.length(), 33);
            contentView.setText(spannable);
        } else {
            contentView.setText(bodyText);
        }

        startCountDown(seconds);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        // Once this runs, back presses cannot close the dialog; only the button or the end of the
        // countdown do.
        setCancelable(false);

        log.debug("onViewCreated done");
    }

    private void onConfirmClick(View view) {
        log.debug("confirm button clicked, stopping countdown");
        // Cancelling first keeps onFinish from running dismissAndCallback a second time after this
        // click.
        stopCountDown();
        dismissAndCallback();
    }

    private void startCountDown(int totalSeconds) {
        log.debug("startCountDown: seconds=" + totalSeconds + ", confirmBtn=" + confirmButton);

        countDownTimer = new CountDownTimer(totalSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9,400 ms left shows as 9s.
                int remaining = (int) (millisUntilFinished / 1000L);
                log.debug("onTick: remainingSeconds=" + remaining + ", confirmBtn=" + confirmButton);
                if (confirmButton != null) {
                    confirmButton.setText(buttonText + "（" + remaining + "s）");
                }
            }

            @Override
            public void onFinish() {
                log.debug("onFinish: countdown done, confirmBtn=" + confirmButton);
                if (confirmButton != null) {
                    confirmButton.setText(buttonText);
                }
                // Timing out behaves like a confirm click: the listener is called and the dialog
                // closes.
                dismissAndCallback();
            }
        };
        countDownTimer.start();
        log.debug("startCountDown: timer started");
    }

    private void stopCountDown() {
        log.debug("stopCountDown");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void dismissAndCallback() {
        log.debug("dismissAndCallback");
        // The listener is called before dismiss is requested, on both the click path and the
        // timeout path.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        log.debug("onStart");
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 82% of the screen width, as in the alert dialog, and the height wraps the
            // content.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.82f);
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // android.R.color.transparent
            window.setBackgroundDrawableResource(17170445);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log.debug("onDestroyView: stopping countdown");
        // Cancelling here stops further ticks and any late onFinish once the view is gone,
        // whichever way the dialog closed.
        stopCountDown();
    }
}
