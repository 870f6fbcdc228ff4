/*
 * Shows a bottom sheet that lists assistance entries from an MTAssistanceBean, with two counts
 * above the list, or an empty-state view when there is nothing to list. The caller passes the bean
 * and an AssistanceCallback through setData before the view is created, because onCreateView reads
 * both once. It uses them to fill the counts, choose between the list and the empty view, and wire
 * the close and notice icons. onStart then pins the window to the bottom at full width and 80% of
 * screen height. The close icon dismisses through BaseBottomDialog.dismissDialog, which also
 * restores the DialogStyler styling applied when the view was built.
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

import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.adapter.MTAssistanceViewHolder;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.module.MTAssistanceBean;
import com.peltevan.direct.business.pushflow.module.MTAssistanceItem;

/**
 * Description：直播助力列表
 */
public class AssistanceDialogFragment extends BaseBottomDialog {

    private RecyclerView recyclerView;
    private ListRecyclerAdapter<MTAssistanceItem> adapter;
    private TextView allInCountText, askCountText;
    private RelativeLayout emptyView;
    private LinearLayout countLayout;
    /**
     * Both are set only by setData. If setData is never called, both stay null: onCreateView then
     * shows the empty view, and the close icon still dismisses but no callback runs.
     */
    private MTAssistanceBean bean;
    private AssistanceCallback callback;

    /**
     * The argument Bundle stays empty, so the data never travels through arguments and must be
     * supplied with setData.
     */
    public static AssistanceDialogFragment newInstance() {
        Bundle args = new Bundle();
        AssistanceDialogFragment dialog = new AssistanceDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Runs once the dialog window exists, so its layout params can be changed here. On a 2000 px
     * tall screen the height becomes (int) (2000 * 0.8) = 1600 px. The zero-alpha ColorDrawable
     * makes the window background transparent, so the layout's own background is what shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;//强制为屏幕宽度
        attributes.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.8);//动态获取屏幕高度
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only stores the values. Views are filled in onCreateView alone, so calling this after the
     * view is built changes nothing on screen.
     */
    public void setData(MTAssistanceBean leaderBoardDialog, AssistanceCallback callback) {
        this.bean = leaderBoardDialog;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Drops the dialog's title bar before the returned view becomes the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View contentView = inflater.inflate(R.layout.live_bottom_assistance, container, false);
        // Paired with DialogStyler.restoreView, which runs in dismissDialog when the close icon is
        // tapped.
        DialogStyler.styleView(contentView);

        ImageView closeImg = contentView.findViewById(R.id.dialog_help_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the optional callback.
                dismissDialog(contentView);
                if (callback != null) {
                    callback.onClose();
                }
            }
        });


        ImageView helpImg = contentView.findViewById(R.id.dialog_help_notice);

        // Only notifies the callback; the dialog stays open.
        helpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNotice();
                }
            }
        });

        recyclerView = contentView.findViewById(R.id.recycler);
        // The adapter builds rows with MTAssistanceViewHolder and keeps its items in its own list,
        // reached through getItems().
        adapter = new ListRecyclerAdapter<>(getActivity(), MTAssistanceViewHolder.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        allInCountText = contentView.findViewById(R.id.count_allin);
        askCountText = contentView.findViewById(R.id.count_ask);
        emptyView = contentView.findViewById(R.id.nodata);
        countLayout = contentView.findViewById(R.id.count);
        // With no bean at all, only the empty view shows; the counts row is hidden together with
        // the list.
        if (bean == null) {
            emptyView.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Concatenating with "" turns each count into text. The counts are written even if the
            // list turns out empty, although the counts row is then hidden.
            allInCountText.setText(bean.getMarketerCount() + "");
            askCountText.setText(bean.getInvitedCount() + "");
            // A null list and a list of size zero are both treated as empty.
            if (bean.getAssistList() != null && bean.getAssistList().size() > 0) {
                emptyView.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // 刷新列表
                adapter.getItems().clear();
                // Items are copied into the adapter's existing list rather than replacing it, and
                // notifyDataSetChanged then redraws every row.
                adapter.getItems().addAll(bean.getAssistList());
                adapter.notifyDataSetChanged();
            } else {
                // Clearing here means no rows from earlier data remain behind the empty view.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        return contentView;
    }

    /**
     * onClose fires after the close icon has dismissed the dialog; onNotice fires when the notice
     * icon is tapped, without closing.
     */
    public interface AssistanceCallback {
        void onClose();

        void onNotice();
    }

}
