/*
 * Bottom dialog that shows two counts and a list of assistance records taken from an
 * MTAssistanceBean. Callers create it with newInstance and must call setData before the view is
 * built, because onCreateView reads the bean and listener once; data set afterwards is not
 * displayed. onStart anchors the window to the bottom edge at full width and 80% of screen height,
 * with a transparent background. The close icon closes the dialog and then calls onHelpClose, and
 * the notice icon only calls onHelpNotice.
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

import com.fenvolin.lib.design.adapter.recycler.ViewHolderAdapter;
import com.fenvolin.lib.util.common.ScreenUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.adapter.MTAssistanceViewHolder;
import com.peltevan.direct.business.pushflow.helper.ViewHelper;
import com.peltevan.direct.business.pushflow.module.MTAssistanceBean;
import com.peltevan.direct.business.pushflow.module.MTAssistanceItem;

public class MTAssistanceDialog extends MTBaseBottomDialog {

    /**
     * Held only in this field, not in the arguments Bundle. If the system recreates the fragment,
     * the field is null and onCreateView shows the empty state.
     */
    private MTAssistanceBean assistanceBean;

    private RecyclerView recyclerView;
    private ViewHolderAdapter<MTAssistanceItem> assistanceAdapter;
    private TextView countAllIn;
    private TextView countAsk;
    private RelativeLayout noDataView;
    private LinearLayout countLayout;

    private AssistanceListener listener;

    public static MTAssistanceDialog newInstance() {
        Bundle args = new Bundle();
        MTAssistanceDialog fragment = new MTAssistanceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // For example, a 2000 px tall screen gives a 1600 px dialog; the int cast drops any
        // fraction.
        int bottomHeight = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.8);

        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = bottomHeight;

        window.setAttributes(params);
        // A fully transparent window background lets the layout's own background and shape show.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setData(MTAssistanceBean assistanceBean, AssistanceListener listener) {
        this.assistanceBean = assistanceBean;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title feature is requested here, before the view is returned and set as the dialog's
        // content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View rootView = inflater.inflate(R.layout.live_bottom_assistance, container, false);

        // Paired with ViewHelper.onViewDismissed, which closeDialog runs on the same root view.
        ViewHelper.onViewCreated(rootView);

        ImageView close = rootView.findViewById(R.id.dialog_help_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so onHelpClose runs after dismissal has begun.
                closeDialog(rootView);
                if (listener != null) {
                    listener.onHelpClose();
                }
            }
        });
        ImageView notice = rootView.findViewById(R.id.dialog_help_notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHelpNotice();
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler);
        // Each MTAssistanceItem is bound through MTAssistanceViewHolder, using the activity as
        // context.
        assistanceAdapter = new ViewHolderAdapter<MTAssistanceItem>(getActivity(), MTAssistanceViewHolder.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(assistanceAdapter);

        countAllIn = rootView.findViewById(R.id.count_allin);
        countAsk = rootView.findViewById(R.id.count_ask);
        noDataView = rootView.findViewById(R.id.nodata);
        countLayout = rootView.findViewById(R.id.count);

        // There are three display states. With no bean, only the empty view shows. With a null or
        // empty list, the counts are still written but their layout is hidden along with the list.
        // Otherwise, counts and list show.
        if (assistanceBean == null) {
            noDataView.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // String concatenation turns the counts into text before they are set.
            countAllIn.setText(assistanceBean.getMarketerCount() + "");
            countAsk.setText(assistanceBean.getInvitedCount() + "");
            if(assistanceBean.getAssistList() != null && assistanceBean.getAssistList().size() > 0) {
                noDataView.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter's own list is refilled in place. It is cleared first, so entries
                // from an earlier bind never remain.
                assistanceAdapter.getDataList().clear();
                assistanceAdapter.getDataList().addAll(assistanceBean.getAssistList());
                assistanceAdapter.notifyDataSetChanged();
            } else {
                assistanceAdapter.getDataList().clear();
                assistanceAdapter.notifyDataSetChanged();
                noDataView.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    public interface AssistanceListener {

        void onHelpNotice();

        void onHelpClose();

    }

}
