/*
 * Robolectric tests for the builder-made alert dialogs, the text-input dialog and the loading
 * dialog. They check displayed text, button callbacks and dismissal, and what happens on back
 * press or when there is no activity to show in. Every test except the last shares the activity
 * made for the test instance.
 */
package com.fenvolin.lib.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.dialog.BaseAlertDialog;
import com.fenvolin.lib.design.widget.dialog.EditTextDialog;
import com.fenvolin.lib.design.widget.dialog.LoadingDialog;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void simpleDialogShowsTitleMessageAndDismissesOnButton() {
        final List<Integer> clicks = new ArrayList<>();
        // The builder chain returns the shown dialog, so the assertions run on a dialog that is
        // already on screen.
        BaseAlertDialog dialog = new SimpleDialog.SimpleDialogBuilder(activity)
                .setTitle("Title")
                .setMessage("Message")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                })
                .show();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());

        // The positive button must report BUTTON_POSITIVE to its listener, and the same click must
        // dismiss the dialog.
        dialog.findViewById(R.id.text_positive).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogWhoseButtonFinishesThePageStillCloses() {
        // The click listener finishes the activity; the dialog is still expected to be dismissed
        // after the click.
        BaseAlertDialog dialog = new SimpleDialog.SimpleDialogBuilder(activity)
                .setTitle("Title")
                .setPositiveButton("OK", (d, which) -> activity.finish())
                .show();
        dialog.findViewById(R.id.text_positive).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editTextDialogReadsItsInput() {
        EditTextDialog.EditTextDialogBuilder builder = new EditTextDialog.EditTextDialogBuilder(activity);
        // buildDialog creates the dialog without showing it, and the preset text must already be
        // readable before show.
        EditTextDialog dialog = builder.setTitle("Name").setText("abc").buildDialog();
        assertEquals("abc", dialog.getInputText());
        dialog.show();
        // Clearing the field must give an empty string rather than null.
        dialog.getEditText().setText("");
        assertEquals("", dialog.getInputText());
    }

    @Test
    public void loadingDialogShowsItsLayoutAndCannotBeCancelled() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back press followed by an idle looper: the loading dialog must not be cancelled, so it
        // is still showing.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void safeDialogWithoutActivityIsNotShown() {
        // The builder gets the application, not an activity. show must then leave the dialog
        // hidden instead of showing it.
        SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder(RuntimeEnvironment.getApplication());
        BaseAlertDialog dialog = builder.setTitle("t").create();
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
