package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetSelectorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    static RecyclerView showList(AppCompatActivity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 2000));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void listAdapterBindsItemsAfterHeadersAndReportsClicks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListRecyclerAdapter<String> adapter = new ListRecyclerAdapter<>(activity,
                BottomSheetSelectorDialog.TextCenterHolder.class, new ArrayList<>(Arrays.asList("a", "b")));
        TextView header = new TextView(activity);
        adapter.getAttachmentManager().addFooter(new AttachmentViewHolder(activity, header));
        final List<String> clicked = new ArrayList<>();
        adapter.setItemClickListener(new ListRecyclerAdapter.ItemClickListener<String>() {
            @Override
            public boolean onItemClick(int position, String data) {
                clicked.add(position + data);
                return true;
            }
        });
        RecyclerView list = showList(activity, adapter);

        assertEquals(3, adapter.getItemCount());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.title);
        assertEquals("b", second.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("1b"), clicked);
        assertEquals(header, list.findViewHolderForAdapterPosition(2).itemView);
    }
}
