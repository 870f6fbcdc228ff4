/*
 * Shows a non-cancellable alert dialog for one risk event. The dialog is built from the event's
 * id, title and content, which are stored in the fragment arguments so they are still there when
 * the fragment is recreated. The confirm button passes the event id to
 * RiskAlertManager.acknowledge and then dismisses. Whenever the view is destroyed, by any path,
 * the same id goes to RiskAlertManager.release. So every shown dialog ends with a release call,
 * and a confirmed one also has an acknowledge call before it.
 */
package com.peltevan.direct.business.risk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.peltevan.direct.R;

public class RiskAlertDialogFragment extends DialogFragment {

    /**
     * Copies only the three strings out of the event; the event object itself is not kept by the
     * fragment.
     */
    public static RiskAlertDialogFragment newInstance(RiskAlertEvent event) {
        Bundle args = new Bundle();
        args.putString("event_id", event.getEventId());
        args.putString("title", event.getTitle());
        args.putString("content", event.getContent());
        RiskAlertDialogFragment fragment = new RiskAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops back presses from dismissing the dialog; outside touches are blocked separately in
        // onStart.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature only takes effect before the dialog's content is set, so it
            // runs before the view is inflated and returned.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.live_dialog_risk_alert, container, false);

        Bundle args = getArguments();
        // Missing arguments give an empty id and built-in default texts rather than a crash.
        final String eventId = args != null ? args.getString("event_id", "") : "";
        String title = args != null ? args.getString("title", "直播违规提示") : "直播违规提示";
        String content = args != null ? args.getString("content", "因直播内容涉嫌违规，平台将暂停本场直播，请完成整改后继续直播。") : "因直播内容涉嫌违规，平台将暂停本场直播，请完成整改后继续直播。";

        ((TextView) rootView.findViewById(R.id.risk_dialog_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.risk_dialog_content)).setText(content);
        rootView.findViewById(R.id.risk_dialog_confirm).setOnClickListener(v -> onConfirmClick(eventId, v));

        return rootView;
    }

    private void onConfirmClick(String eventId, View view) {
        RiskAlertManager.getInstance().acknowledge(eventId);
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            android.view.Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Width is 82% of the screen width, truncated to an int; for example, 1080 px gives
            // 885.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.82f);
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroyView() {
        Bundle args = getArguments();
        // Reads the id from the arguments again, because onCreateView kept it only as a local
        // captured by the click listener.
        String eventId = args != null ? args.getString("event_id", "") : "";
        RiskAlertManager.getInstance().release(eventId);
        super.onDestroyView();
    }
}
