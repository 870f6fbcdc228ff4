/*
 * Exercises the app's shared screen behaviour under Robolectric. Most tests build a real web-view
 * activity through open(), drive it (error overlay, page closing, logout broadcast, dialog) and
 * check what is visible or finishing. Two further tests feed the response log store and the custom
 * toast directly. After a close call or a broadcast, the tests idle the main looper so that
 * anything those calls posted has run before the asserts.
 */
package com.peltevan.direct.library.librarybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltevan.direct.business.launch.MTCommonWebviewActivity;
import com.peltevan.direct.library.librarybase.ui.view.CommonDialog;
import com.peltevan.direct.library.librarybase.util.MTCustomToast;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.network.logging.LogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The base activity's page states and app-wide broadcasts, and the utilities beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * setup() takes the activity through create, start and resume. The "url" extra is about:blank,
     * so the web view gets a page that needs no network.
     */
    private static MTCommonWebviewActivity open() {
        return Robolectric.buildActivity(MTCommonWebviewActivity.class, new Intent().putExtra("url", "about:blank")).setup().get();
    }

    @Test
    public void errorOverlayShowsItsTextAndHidesTheContent() {
        MTCommonWebviewActivity activity = open();
        // shows() then has to find this exact text inside getPageOverlayLayout() and see it
        // visible. After hideError the same search must fail, whether the view was hidden or
        // removed.
        activity.showError("加载失败");
        assertTrue(shows(activity.getPageOverlayLayout(), "加载失败"));
        activity.hideError();
        assertFalse(shows(activity.getPageOverlayLayout(), "加载失败"));
    }

    /**
     * Depth-first search over the view tree. It returns true only for a TextView whose text equals
     * the given string and whose View.isShown() is true, which also requires every ancestor to be
     * visible. For example, a hidden overlay container makes a VISIBLE TextView inside it count as
     * not shown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void closePagesKeepsOnlyTheNamedPagesAndLogoutBroadcastLogsOut() {
        MTCommonWebviewActivity activity = open();
        // The list names this activity's own page, so closePages must leave it running. Idling
        // lets any finish it posted run before the check.
        PageRouter.closePages(new String[]{PageRouter.getPageName(activity)});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // A list naming only some other page now excludes this activity, so it must be finishing.
        PageRouter.closePages(new String[]{"MTLiveMainPage"});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A second activity is opened because the first one is already finishing. The logout
        // broadcast must start the login entry screen while leaving this one unfinished.
        MTCommonWebviewActivity other = open();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.peltevan.direct.action.LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity hands back the start intent that the application shadow recorded.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.business.main.activity.MTLoginEntraceActivity", next.getComponent().getClassName());
        assertFalse(other.isFinishing());
    }

    @Test
    public void logStoreKeepsTheLatestHundredResponses() {
        // Runs 101 times (i = 0 through 100), one more than the hundred records kept. The oldest
        // record, trace0, must therefore be gone while trace100 is still found by a fragment of
        // its url.
        for (int i = 0; i <= 100; i++) {
            LogStore.getInstance().addRecord("trace" + i, "https://gw/shop/get/" + i + "/", "{}");
        }
        assertNull(LogStore.getInstance().findRecord("/get/0/"));
        assertEquals("trace100", LogStore.getInstance().findRecord("/get/100/").getTrackId());
    }

    @Test
    public void customToastShowsItsMessage() {
        // The toast's custom view is read back through ShadowToast; its toast_message TextView
        // must hold the given text.
        MTCustomToast.INSTANCE.makeToast(RuntimeEnvironment.getApplication(), "已复制").show(null);
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("已复制", ((TextView) view.findViewById(com.peltevan.direct.R.id.toast_message)).getText().toString());
    }

    @Test
    public void commonDialogShowsOnItsScreen() {
        // An empty anonymous subclass is built on a freshly opened activity, and show() must leave
        // it showing.
        CommonDialog dialog = new CommonDialog(open()) {};
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
