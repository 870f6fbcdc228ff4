/*
 * Robolectric tests of PermissionRequester for the camera permission, in two cases. In the first,
 * the permission is already granted and the handler fires at once. In the second, it is missing
 * and the flow runs through a rationale dialog, the system request and a denial. Both tests record
 * handler callbacks in the events list. JUnit builds a new test instance for each method, so the
 * list starts empty in every test.
 */
package com.fenvolin.lib.wdpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.wdpermission.handler.AbstractPermissionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequesterTest {

    /**
     * Holds callback names in call order, so comparing against "[granted]" checks both which
     * callback ran and that it ran once.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only onAllGranted is overridden, so any other outcome leaves events empty; the second test
     * relies on that to show a denial reported nothing.
     */
    private final AbstractPermissionHandler listener = new AbstractPermissionHandler() {
        @Override
        public void onAllGranted() {
            events.add("granted");
        }

    };

    @Test
    public void grantedPermissionsPassStraightThrough() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Granting through the application shadow before the request makes the check pass, so the
        // callback must arrive synchronously, with no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new PermissionRequester(activity).request(listener, Manifest.permission.CAMERA);
        assertEquals("[granted]", events.toString());
    }

    @Test
    public void missingPermissionShowsTheRationaleThenAsksTheSystem() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PermissionRequester(activity).request(listener, Manifest.permission.CAMERA);
        assertTrue(events.isEmpty());
        // the rationale text comes from the config centre's default entry for the camera
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_title)).getText().toString().contains("拍摄上传照片"));

        // Clicking the positive button is what hands the request to the system; the activity
        // shadow then records the requested permissions and the request code.
        dialog.findViewById(R.id.text_positive).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Passing the recorded request code back lets the requester match this denial to its own
        // request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // denied without a rationale to show: never ask again, so the settings hint shows
        assertTrue(events.isEmpty());
        assertEquals("已禁止使用权限，如需正常使用请到设置中更改", ShadowToast.getTextOfLatestToast());
    }
}
