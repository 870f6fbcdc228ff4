/*
 * Checks the risk alert manager and the stop notice on a plain FragmentActivity under Robolectric.
 * The alert test shows that show returns true only for an event id not yet shown or confirmed, and
 * finds the dialog under the tag "risk_alert_" plus the id. The stop-notice tests advance the
 * looper clock to see the countdown in the confirm button's label, the dismiss listener firing,
 * and the notice being gone after it ends while the activity is stopped.
 */
package com.peltevan.direct.business.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.peltevan.direct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A risk alert shows once until confirmed; the stop notice closes itself when its count ends.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskDialogsTest {

    @Test
    public void alertShowsOnceAndAConfirmedOneNeverAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RiskAlertEvent event = new RiskAlertEvent("e1", "直播违规提示", "请整改");
        assertTrue(RiskAlertManager.getInstance().show(activity.getSupportFragmentManager(), event));
        // Runs the dialog's commit so the fragment can be found by tag below.
        shadowOf(Looper.getMainLooper()).idle();
        // The same event is refused while its alert is still up.
        assertFalse(RiskAlertManager.getInstance().show(activity.getSupportFragmentManager(), event));

        RiskAlertDialogFragment dialog = (RiskAlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("risk_alert_e1");
        assertEquals("请整改", ((TextView) dialog.getView().findViewById(R.id.risk_dialog_content)).getText().toString());
        dialog.getView().findViewById(R.id.risk_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the same event id is still refused.
        assertFalse(RiskAlertManager.getInstance().show(activity.getSupportFragmentManager(), event));
        // A different id is accepted, so refusal is per event id.
        assertTrue(RiskAlertManager.getInstance().show(activity.getSupportFragmentManager(), new RiskAlertEvent("e2", "t", "c")));
    }

    @Test
    public void stopNoticeCountsDownAndClosesItself() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RiskStopDialogFragment dialog = RiskStopDialogFragment.newInstance("直播违规已停播", "违规内容", "违规", "我已知晓");
        // An array so the lambda can set the flag.
        final boolean[] dismissed = {false};
        dialog.setDismissListener(() -> dismissed[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "stop");
        // After 3 s the label has the button text followed by a full-width opening bracket, where
        // the count is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView button = dialog.getView().findViewById(R.id.risk_dialog_confirm);
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("我已知晓（"));
        // 13 s in all have passed here, and the dismiss listener has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dismissed[0]);
    }

    @Test
    public void stopNoticeEndingInTheBackgroundIsGoneOnReturn() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RiskStopDialogFragment.newInstance("直播违规已停播", "违规内容", "违规", "我已知晓").show(controller.get().getSupportFragmentManager(), "stop");
        shadowOf(Looper.getMainLooper()).idle();
        // State is saved and the activity stopped before the count ends, so the notice finishes
        // while the fragment manager has saved state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After returning, no fragment is left under the "stop" tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("stop"));
    }
}
