/*
 * Robolectric tests for PageLoader, which adds a footer item to a list's adapter and calls back
 * for refresh and for each next page, and for PageOverlayLayout's loading overlay. The loader
 * tests lay out a tall list so the footer comes on screen, then check which callbacks ran and
 * which state the loader reached.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.utils.loader.page.PageLoadCallback;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetSelectorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void loaderAddsItsFooterAndAsksForTheNextPageAtTheEnd() {
        // Two items; building the loader adds its footer, which makes the count 3.
        ListRecyclerAdapter<String> adapter = new ListRecyclerAdapter<>(activity,
                BottomSheetSelectorDialog.TextCenterHolder.class, new ArrayList<>(Arrays.asList("a", "b")));
        final List<String> calls = new ArrayList<>();
        RecyclerView list = AdaptersTest.showList(activity, adapter);
        PageLoader loader = PageLoader.builder(list).setLoadCallback(new PageLoadCallback() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(int page) {
                calls.add("more " + page);
            }
        }).build();
        assertEquals(3, adapter.getItemCount());

        // After refresh and setLoadState(0), a 480 by 2000 px layout brings the footer into view.
        // The loader must then ask for page 1, reach state 2 and show the footer's progress view.
        loader.refresh();
        loader.setLoadState(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The load-more check runs from posted work, so the main looper is drained before the
        // calls are compared.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("refresh", "more 1"), calls);
        assertTrue(loader.isPageState(2));
        assertEquals(View.VISIBLE, loader.getFooterView().findViewById(android.R.id.progress).getVisibility());
    }

    @Test
    public void loadMoreWaitsForRefreshAndAFooterClickRetriesAfterAnError() {
        ListRecyclerAdapter<String> adapter = new ListRecyclerAdapter<>(activity,
                BottomSheetSelectorDialog.TextCenterHolder.class, new ArrayList<>(Arrays.asList("a")));
        final List<Integer> pages = new ArrayList<>();
        RecyclerView list = AdaptersTest.showList(activity, adapter);
        PageLoader loader = PageLoader.builder(list).setLoadCallback(new PageLoadCallback() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        }).build();

        // Refresh is still pending, so requesting state 2 must not reach onLoadMore yet.
        loader.refresh();
        loader.requestState(2);
        assertTrue(pages.isEmpty());

        loader.setLoadState(-1);
        loader.requestState(-1);
        // The list is notified and laid out again so that a view holder exists for the footer at
        // adapter position 1, right after the single item.
        adapter.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Clicking the footer in this state must ask for page 1 exactly once.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(1), pages);
    }

    @Test
    public void overlayLayoutShowsAndHidesItsLoadingOverlay() {
        PageOverlayLayout layout = new PageOverlayLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.secondaryLayout, "@layout/design_loading_view").build());
        activity.setContentView(layout);
        PageOverlayLayout.Overlay overlay = layout.getSecondaryOverlay();
        // Showing the overlay adds it as the layout's only child, and hideOverlay removes it
        // again, so the count goes from 1 to 0.
        overlay.show(false);
        assertTrue(overlay.isShowing());
        assertEquals(1, layout.getChildCount());
        layout.hideOverlay(overlay);
        assertEquals(0, layout.getChildCount());
    }
}
