/*
 * Bottom sheet that lists assistant entries under two counts. The caller creates it with
 * newInstance and supplies the data and listener through setData before the view is built;
 * onCreateView then fills in the counts and the RecyclerView, or shows the empty state. onStart
 * pins the window to the bottom at full width and 80% of the screen height, with a transparent
 * background. Both the close and notice buttons report to the listener, but only close dismisses
 * the sheet.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.common.util.ui.DisplayUtil;
import com.fenvolin.lib.design.adapter.recycler.ViewHolderAdapter;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.adapter.MTAssistanceViewHolder;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.module.MTAssistanceBean;
import com.peltevan.direct.business.pushflow.module.MTAssistanceItem;

/**
 * 小助手列表
 */
public class AssistanceDialog extends BaseBottomDialog {

    private RecyclerView recyclerView;
    private ViewHolderAdapter<MTAssistanceItem> assistanceAdapter;

    private TextView marketerCountView;
    private TextView invitedCountView;

    private RelativeLayout noDataLayout;
    private LinearLayout countLayout;

    /**
     * The argument Bundle stays empty; the data arrives through setData instead.
     */
    public static AssistanceDialog newInstance() {
        Bundle args = new Bundle();
        AssistanceDialog fragment = new AssistanceDialog();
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
        // The height is 80% of the screen height, truncated to an int; for example, a 2000-pixel
        // screen gives a 1600-pixel sheet.
        params.height = (int) (0.8 * DisplayUtil.getScreenHeight(getContext()));
        window.setAttributes(params);
        // Color 0 is fully transparent, so only the inflated layout's own background is drawn
        // behind the content.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private MTAssistanceBean assistanceBean;

    /**
     * This must run before onCreateView, because the bean is read only there; a later call still
     * changes the listener the buttons use (it is read at click time) but does not refresh the
     * displayed list.
     */
    public void setData(MTAssistanceBean assistanceBean, AssistanceListener listener) {
        this.assistanceBean = assistanceBean;
        this.listener = listener;
    }

    public interface AssistanceListener {
        void onClose();

        void onNotice();
    }

    private AssistanceListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before this method returns the content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.live_bottom_assistance, container, false);
        DialogStyler.onDialogCreated(root);
        ImageView closeButton = root.findViewById(R.id.dialog_help_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed first, and only then is the listener's onClose called; a
                // null listener just means the sheet closes silently.
                dismissDialog(root);
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        ImageView noticeButton = root.findViewById(R.id.dialog_help_notice);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notice only forwards to the listener and leaves the sheet open.
                if (listener != null) {
                    listener.onNotice();
                }
            }
        });
        recyclerView = root.findViewById(R.id.recycler);
        // The adapter builds MTAssistanceViewHolder rows from its own data list, which is replaced
        // below.
        assistanceAdapter = new ViewHolderAdapter<MTAssistanceItem>(getActivity(), MTAssistanceViewHolder.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(assistanceAdapter);

        marketerCountView = root.findViewById(R.id.count_allin);
        invitedCountView = root.findViewById(R.id.count_ask);

        noDataLayout = root.findViewById(R.id.nodata);
        countLayout = root.findViewById(R.id.count);
        // A null bean shows the empty state and hides both the count row and the list.
        if (assistanceBean == null) {
            noDataLayout.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Each count is concatenated with an empty string so setText receives text; passing a
            // bare int would make TextView treat it as a string resource id.
            marketerCountView.setText(assistanceBean.getMarketerCount() + "");
            invitedCountView.setText(assistanceBean.getInvitedCount() + "");

            // When the assist list is null or empty, the counts are still written but the count
            // row is hidden, so only the empty state is visible.
            if (assistanceBean.getAssistList() != null && assistanceBean.getAssistList().size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter list is cleared before adding so rebuilding the view does not append
                // duplicates, and notifyDataSetChanged() follows each change to the list.
                assistanceAdapter.getDataList().clear();
                assistanceAdapter.getDataList().addAll(assistanceBean.getAssistList());
                assistanceAdapter.notifyDataSetChanged();
            } else {
                assistanceAdapter.getDataList().clear();
                assistanceAdapter.notifyDataSetChanged();
                noDataLayout.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        return root;
    }

}
