/*
 * Robolectric tests of the permission delegate screen. A request from the application starts that
 * screen, which asks the system with a fixed request code. The tests feed results into
 * onRequestPermissionsResult by hand, then check the callback events, that the screen finishes and
 * that the pending intent is started, along with the global permission dialog and the path to the
 * system settings.
 */
package com.fenvolin.compat.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.compat.BaseApplication;
import com.qualator.framework.FrameworkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(FrameworkTestRunner.class)
@Config(application = BaseApplication.class)
public class PermissionScreensTest {

    @Test
    public void grantedRequestOpensThePendingScreenAndTheDialogReportsTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        Intent pending = new Intent(Intent.ACTION_VIEW);
        // The test expects request to start an activity instead of asking directly; the next line
        // reads that start back from the shadow application.
        PermissionDelegateActivity.request(app, pending, new PermissionDelegateActivity.PermissionDelegateCallback() {
            public void onGranted() { events.add("granted"); }
            public void onDenied() { events.add("denied"); }
        }, Manifest.permission.CAMERA);

        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionDelegateActivity activity = Robolectric.buildActivity(PermissionDelegateActivity.class, started).setup().get();
        // Idling the main looper runs the posted work, after which the screen is expected to have
        // asked with PERMISSIONS_REQUEST_CODE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WDPermissionActivity.PERMISSIONS_REQUEST_CODE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission is granted in the shadow as well as in the result array, so the checked
        // state and the reported result agree.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(WDPermissionActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", events.get(0));
        assertTrue(activity.isFinishing());
        // The pending ACTION_VIEW intent given to request should be started by the delegate screen
        // after the grant.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The permission name is expected in the dialog title, and the callback is expected to
        // receive 0 when the confirm button is pressed.
        WDGlobalPermissionDialog.newInstance().setPermissions("相机")
                .setCallback(which -> events.add("choice " + which)).showInActivity(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its tag string, and its Dialog is then read for the
        // title and confirm views.
        Dialog dialog = ((WDGlobalPermissionDialog) host.getSupportFragmentManager()
                .findFragmentByTag("com.jalnelix.permissions.WDGlobalPermissionDialog")).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.permission_title)).getText().toString().contains("相机"));
        dialog.findViewById(R.id.permission_confirm).performClick();
        assertEquals("choice 0", events.get(1));
    }

    @Test
    public void permissionDeniedOnceIsReportedAndDeniedForGoodLeadsToTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        PermissionDelegateActivity.request(app, new Intent(Intent.ACTION_VIEW), new PermissionDelegateActivity.PermissionDelegateCallback() {
            public void onGranted() { events.add("granted"); }
            public void onDenied() { events.add("denied"); }
        }, Manifest.permission.CAMERA);
        PermissionDelegateActivity activity = Robolectric.buildActivity(PermissionDelegateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With a rationale of true, the refusal counts as an ordinary denial and is reported once
        // as denied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(WDPermissionActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied"), events);
        assertTrue(activity.isFinishing());

        // denied for good: the system asks no more, so the dialog leads to the app's settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A second result on the same screen, now with a rationale of false, is expected to bring
        // up an alert dialog.
        activity.onRequestPermissionsResult(WDPermissionActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the earlier starts lets the final assertion see only what the positive button
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button should open the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void requestSurvivesRotationAndTheNewScreenStillOpensThePendingOne() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        PermissionDelegateActivity.request(app, new Intent(Intent.ACTION_VIEW), new PermissionDelegateActivity.PermissionDelegateCallback() {
            public void onGranted() { events.add("granted"); }
            public void onDenied() { events.add("denied"); }
        }, Manifest.permission.CAMERA);
        // The controller is kept so that recreate can stand in for the configuration change.
        ActivityController<PermissionDelegateActivity> controller = Robolectric.buildActivity(
                PermissionDelegateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // rotated: the new screen asks again, which the system cancels with empty results
        PermissionDelegateActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(WDPermissionActivity.PERMISSIONS_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The callback given before recreation still reports, exactly once, from the new instance.
        assertEquals(Arrays.asList("granted"), events);
        // The new instance still holds the pending intent and starts it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
