/*
 * Robolectric tests that put a list adapter and a group adapter into a RecyclerView laid out at a
 * fixed size. They then read the bound rows by adapter position to check item order, binding,
 * click reporting and footers placed after the data rows.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.GroupRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.adapter.recycler.group.GroupDataProvider;
import com.fenvolin.lib.design.adapter.recycler.holders.AbsViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.ChildViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.GroupViewHolder;
import com.fenvolin.lib.design.adapter.recycler.holders.provider.GroupHolderProvider;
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

    /**
     * Measures and lays out the list by hand at 480 by 2000 px, so that view holders exist at once
     * for findViewHolderForAdapterPosition; without a layout pass, those lookups could find no
     * holders.
     */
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
        // Rows use TextCenterHolder, whose title view the test reads; the backing list is a
        // mutable copy holding a and b.
        ListRecyclerAdapter<String> adapter = new ListRecyclerAdapter<>(activity,
                BottomSheetSelectorDialog.TextCenterHolder.class, new ArrayList<>(Arrays.asList("a", "b")));
        TextView header = new TextView(activity);
        // The view held in header is added through addFooter, so it comes after the two items.
        adapter.getAttachmentManager().addFooter(new AttachmentViewHolder(activity, header));
        final List<String> clicked = new ArrayList<>();
        adapter.setItemClickListener(new ListRecyclerAdapter.ItemClickListener<String>() {
            @Override
            public boolean onItemClick(int position, String data) {
                // Records the position followed by the data, so a click on the second row gives
                // 1b.
                clicked.add(position + data);
                return true;
            }
        });
        RecyclerView list = showList(activity, adapter);

        // Two items plus one footer.
        assertEquals(3, adapter.getItemCount());
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.title);
        assertEquals("b", second.getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("1b"), clicked);
        // The footer holder wraps the given view itself, so its itemView is that same object.
        assertEquals(header, list.findViewHolderForAdapterPosition(2).itemView);
    }

    /**
     * A group row holder that inflates zzkl_item_selector_text and writes the position it is bound
     * at into the title.
     */
    public static class GroupRow extends GroupViewHolder<String, String> {
        public GroupRow(Context context, RecyclerView view) {
            super(context, view, R.layout.zzkl_item_selector_text);
        }

        @Override
        public void onBindViewHolder(int position) {
            ((TextView) itemView.findViewById(android.R.id.title)).setText("group " + position);
        }
    }

    /**
     * A child row holder built on the same layout, writing the position it is bound at into the
     * title.
     */
    public static class ChildRow extends ChildViewHolder<String, String> {
        public ChildRow(Context context, RecyclerView view) {
            super(context, view, R.layout.zzkl_item_selector_text);
        }

        @Override
        public void onBindViewHolder(int position) {
            ((TextView) itemView.findViewById(android.R.id.title)).setText("child " + position);
        }
    }

    @Test
    public void groupAdapterShowsGroupAndChildRowsBeforeItsFooter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> children = Arrays.asList("x", "y");
        GroupDataProvider<String, String> data = new GroupDataProvider<String, String>() {
            // Three data rows: isGroup marks row 0 as the group, and getGroupInfo maps rows 1 and
            // 2 to child positions 0 and 1.
            public int getItemCount() { return 3; }
            public int getChildCount(int groupPosition) { return 2; }
            public String getChild(int groupPosition, int childPosition) { return children.get(childPosition); }
            public int getFlatPosition(int position) { return 0; }
            public GroupPosition getGroupInfo(int position) {
                GroupPosition p = new GroupPosition();
                p.childPosition = position - 1;
                return p;
            }
            public boolean isGroup(int position) { return position == 0; }
            public String getGroup(int position) { return "g"; }
            public List<String> getChildren(int position) { return children; }
        };
        GroupHolderProvider<String, String> holders = new GroupHolderProvider<String, String>() {
            // One view type each, so every group row is a GroupRow and every child row is a
            // ChildRow.
            public int getGroupViewType(int dataPosition, int groupPosition, String group) { return 0; }
            public int getChildViewType(int dataPosition, int groupPosition, int childPosition, String child) { return 0; }
            public Class<? extends AbsViewHolder> getGroupHolderClass(int viewType) { return GroupRow.class; }
            public Class<? extends AbsViewHolder> getChildHolderClass(int viewType) { return ChildRow.class; }
        };
        GroupRecyclerAdapter<String, String> adapter = new GroupRecyclerAdapter<>(activity, holders, data);
        TextView footer = new TextView(activity);
        adapter.getAttachmentGroup().addFooter(new AttachmentViewHolder(activity, footer));
        RecyclerView list = showList(activity, adapter);

        // The test expects five positions in all, with the footer at position 4.
        assertEquals(5, adapter.getItemCount());
        TextView group = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.title);
        assertEquals("group 0", group.getText().toString());
        // ChildRow's text shows the position handed to onBindViewHolder, which is expected here to
        // be the adapter position 2, not the child index.
        TextView child = list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.title);
        assertEquals("child 2", child.getText().toString());
        assertEquals(footer, list.findViewHolderForAdapterPosition(4).itemView);
    }
}
