/*
 * Shows a RecyclerView list inside the bottom sheet. createContentView swaps in the selector
 * layout, and onCreate finds the RecyclerView after the base has added that layout, then attaches
 * a linear layout manager and the adapter given to the constructor. Two item holders bind String
 * items to a TextView and differ only in the item layout they inflate.
 */
package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;

/**
 * BottomSheetセレクター画面
 */
public class BottomSheetSelectorDialog extends BottomSheetDialogBase {

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Created once and reused; subclasses can override this to supply another manager.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        return layoutManager;
    }

    private ListRecyclerAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the base's onCreate adds the content layout and recyclerView can
        // only be found after that.
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getLayoutManager());
        // The adapter is read only here, so it must be passed through the constructor before the
        // dialog is created.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Replaces the base's layoutResId inflation; the base adds the returned view to the
        // content area.
        return inflater.inflate(R.layout.zzkl_layout_bottom_selector_content, container, false);
    }

    /**
     * The list shows the given adapter's items; a null adapter leaves it empty.
     */
    protected BottomSheetSelectorDialog(Context context, ListRecyclerAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    public static class TextCenterHolder extends ItemViewHolder<String> {

        public TextCenterHolder(Context context, RecyclerView view) {
            super(context, view, R.layout.zzkl_item_selector_text);
        }

        protected TextCenterHolder(Context context, RecyclerView view, int layoutResId) {
            super(context, view, layoutResId);
        }

        protected TextView text;

        @Override
        protected void onViewCreated(View itemView) {
            // Looks up android.R.id.title, so every item layout used with this holder needs a
            // TextView with that id.
            text = (TextView) itemView.findViewById(android.R.id.title);
        }

        @Override
        protected void onBindViewHolder(int position, String data) {
            text.setText(data);
        }
    }

    public static class TextLeftHolder extends TextCenterHolder {

        public TextLeftHolder(Context context, RecyclerView view) {
            // Binds the same way as TextCenterHolder; only the inflated item layout differs.
            super(context, view, R.layout.zzkl_item_selector_text_left);
        }
    }
}
