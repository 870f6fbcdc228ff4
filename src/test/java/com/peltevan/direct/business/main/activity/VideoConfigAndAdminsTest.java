/*
 * Robolectric tests drive two activities through LocalGateway, a rule whose answers map is filled
 * per API before a page asks and whose server's recorded requests are read back afterwards. The
 * video config test picks spinner positions, saves, and reads the stored choice back through the
 * pusher's enums. The admin tests open the admins page with a shopId, wait for its count text, and
 * add through confirmAddingTheFirstFavourite, which swaps the list answer just before confirming
 * so that the reload after an add returns the new list. request then pulls recorded requests in
 * arrival order to check what was sent.
 */
package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltevan.direct.R;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.business.pushflow.VideoBitrate;
import com.peltevan.direct.business.pushflow.VideoResolution;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The video config page saves what the pusher reads; the admins page lists the live's admins,
 * adds one from the favourite users, refuses a sixth and removes one after asking.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoConfigAndAdminsTest {

    @Rule
    public final LocalGateway gateway = new LocalGateway();

    @Test
    public void chosenResolutionAndBitrateReachThePusher() {
        // A null extras bundle is enough for this page; only the admins page below needs a shopId.
        MTVideoConfigActivity config = LocalGateway.open("MTVideoConfigPage", MTVideoConfigActivity.class, null);
        ((Spinner) config.findViewById(R.id.spinner_resolution)).setSelection(1);
        ((Spinner) config.findViewById(R.id.spinner_bitrate)).setSelection(2);
        // Runs the selection callbacks queued on the main looper, so both choices are applied
        // before save reads them.
        shadowOf(Looper.getMainLooper()).idle();
        config.findViewById(R.id.button_save).performClick();
        // The asserts pin spinner position 1 to _360P and position 2 to _1800, so reordering
        // either spinner's entries changes what is saved.
        assertEquals(VideoResolution._360P, VideoResolution.Companion.loadSavedResolution());
        assertEquals(VideoBitrate._1800, VideoBitrate.Companion.loadSavedBitrate());
    }

    /**
     * Builds the JSON array the admin list answer holds; admins(2) gives
     * [{"adminSuperUserId":"u1","adminUserName":"a1"},{"adminSuperUserId":"u2","adminUserName":"a2"}],
     * and admins(0) gives [].
     */
    private static String admins(int count) {
        StringBuilder admins = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            admins.append(i > 1 ? "," : "").append("{\"adminSuperUserId\":\"u").append(i).append("\",\"adminUserName\":\"a").append(i).append("\"}");
        }
        return admins.append("]").toString();
    }

    @Test
    public void adminsAreListedAddedLimitedAndRemoved() throws Exception {
        // With the slash, this key is not a prefix of the liveAdmin.listFavoriteUsers path, so the
        // two answers stay apart.
        gateway.answers.put("liveAdmin.list/", admins(4));
        gateway.answers.put("liveAdmin.listFavoriteUsers", "{\"userList\":[{\"userId\":\"u9\",\"nickName\":\"fan\"}]}");
        Bundle extras = new Bundle();
        extras.putString("shopId", "77");
        MTAdministratorActivity page = LocalGateway.open("MTAdministratorPage", MTAdministratorActivity.class, extras);
        TextView number = page.findViewById(R.id.administrator_number);
        // Four admins from the answer must show in the count before adding starts.
        LocalGateway.idleUntil(() -> number.getText().toString().contains("4"));

        // a fifth is added from the favourite users, and the list is fetched again
        DialogFragment add = confirmAddingTheFirstFavourite(page, admins(5));
        LocalGateway.idleUntil(() -> number.getText().toString().contains("5"));
        assertEquals("直播管理员(5)", number.getText().toString());
        // u9 is the id of the single favourite user, so the add request has to carry it.
        assertTrue(request("liveAdmin.add").getBody().readUtf8().contains("u9"));
        add.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // With five admins listed, tapping add must not open the sheet; the null lookup below is
        // the limit check.
        page.findViewById(R.id.administrator_add).performClick();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("addAdminDialog"));

        // Position 1 is the second admin in the list, u2, which is why the remove request must
        // name u2.
        page.handlerMessage("administratorDel", 1, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("titleAndContentDialog");
        ask.getDialog().findViewById(R.id.live_dialog_sure).performClick();
        // request consumes the server's queue, so this search starts after the add request already
        // taken above.
        assertTrue(request("liveAdmin.remove").getBody().readUtf8().contains("u2"));
    }

    @Test
    public void anAdminAddedAfterTheSheetIsClosedStillReloadsTheList() throws Exception {
        gateway.answers.put("liveAdmin.list/", admins(1));
        gateway.answers.put("liveAdmin.listFavoriteUsers", "{\"userList\":[{\"userId\":\"u9\",\"nickName\":\"fan\"}]}");
        Bundle extras = new Bundle();
        extras.putString("shopId", "77");
        MTAdministratorActivity page = LocalGateway.open("MTAdministratorPage", MTAdministratorActivity.class, extras);
        TextView number = page.findViewById(R.id.administrator_number);
        LocalGateway.idleUntil(() -> number.getText().toString().contains("1"));
        // The sheet is dismissed as soon as the add is confirmed, and executePendingTransactions
        // removes it at once, so the reload has to arrive after the sheet is gone.
        confirmAddingTheFirstFavourite(page, admins(2)).dismiss();
        page.getSupportFragmentManager().executePendingTransactions();
        LocalGateway.idleUntil(() -> number.getText().toString().contains("2"));
        assertEquals("直播管理员(2)", number.getText().toString());
    }

    /** Opens the add sheet, taps add on the first favourite user and confirms; the list then holds the given admins. */
    private DialogFragment confirmAddingTheFirstFavourite(MTAdministratorActivity page, String adminsAfter) throws InterruptedException {
        // The sheet opens through the fragment manager under the tag addAdminDialog, so the looper
        // is idled before it is looked up.
        page.findViewById(R.id.administrator_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("addAdminDialog");
        RecyclerView users = add.getDialog().findViewById(R.id.recycler_view);
        // The favourite users load asynchronously, so the first row exists only after the list
        // answer has come back.
        LocalGateway.idleUntil(() -> users.getChildCount() > 0);
        users.getChildAt(0).findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Replaced before confirming, so the list fetched after the add returns adminsAfter; the
        // confirm dialog lives in the sheet's child fragment manager, not the activity's.
        gateway.answers.put("liveAdmin.list/", adminsAfter);
        ((DialogFragment) add.getChildFragmentManager().findFragmentByTag("titleAndContentDialog")).getDialog().findViewById(R.id.live_dialog_sure).performClick();
        return add;
    }

    /**
     * Takes recorded requests in arrival order and drops each one whose path lacks api, so every
     * call removes the matched request and all earlier ones from the queue; each wait lasts at
     * most 10 seconds.
     */
    private RecordedRequest request(String api) throws InterruptedException {
        RecordedRequest request;
        do {
            request = gateway.server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
        } while (!request.getPath().contains(api));
        return request;
    }
}
