/*
 * Robolectric tests that show bottom-sheet dialogs on a fully set-up activity and check their
 * title, content, button row, behaviour and adapter through view ids. Each test builds its own
 * activity. The base dialogs ask a subclass for their body through createContentView, so each test
 * supplies a small subclass first.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;

import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetAlertDialog;
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetDialogBase;
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetSelectorDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest {

    /**
     * Smallest concrete sheet: the base dialog calls createContentView for its body, and a single
     * text view is enough to let it show.
     */
    static class Sheet extends BottomSheetDialogBase {
        Sheet(Context context) {
            super(context);
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container) {
            TextView text = new TextView(getContext());
            text.setText("content");
            return text;
        }
    }

    @Test
    public void sheetShowsTitleAndContentAndClosesFromItsButton() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Sheet sheet = new Sheet(activity);
        sheet.setTitle("Pick");
        // The hideable flag is read back later from the BottomSheetBehavior attached to the
        // design_bottom_sheet container, so it must be set before show.
        sheet.setHideable(true);
        sheet.show();

        assertEquals("Pick", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // No action buttons were configured, so the action-button row is expected to be gone
        // rather than empty.
        assertEquals(View.GONE, sheet.findViewById(R.id.ac_buttons).getVisibility());
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        assertTrue(BottomSheetBehavior.from(bottomSheet).isHideable());

        sheet.findViewById(R.id.btn_close).performClick();
        // The dismiss from the close button is only checked after the main looper has run its
        // pending work.
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void alertSheetShowsItsTitleAndContent() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Anonymous subclass so the alert sheet has a content view to place; an empty text view is
        // enough here.
        BottomSheetAlertDialog sheet = new BottomSheetAlertDialog(activity) {
            @Override
            protected View createContentView(LayoutInflater inflater, ViewGroup container) {
                return new TextView(getContext());
            }
        };
        sheet.setTitle("Pick");
        sheet.show();

        assertEquals("Pick", ((TextView) sheet.findViewById(R.id.text_title)).getText().toString());
        // The alert sheet's close icon has a different id from the base sheet's close button, and
        // its dismissal is checked straight after the click, without idling the looper.
        sheet.findViewById(R.id.iv_close).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void selectorSheetListsItsAdapterItems() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListRecyclerAdapter<String> adapter = new ListRecyclerAdapter<>(activity,
                BottomSheetSelectorDialog.TextCenterHolder.class, new ArrayList<>(Arrays.asList("a", "b")));
        // The sheet must put this exact adapter instance on its recyclerView, not a copy or a
        // wrapper.
        BottomSheetSelectorDialog sheet = new BottomSheetSelectorDialog(activity, adapter) { };
        sheet.show();

        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        assertEquals(adapter, list.getAdapter());
    }
}
