/*
 * Opens the engineer page through LocalGateway's router, with the gateway rule answering its
 * requests, and drives three rows in sequence on one page instance. The login flag is set first so
 * the environment switch can be seen clearing it. The debug switch is read back from the same LIVE
 * storage. The address typed into the dialog must reach the web page as its url extra.
 */
package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvolin.lib.design.widget.dialog.EditTextDialog;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.business.main.LocalGateway;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The engineer page switches the environment (the saved login goes with it), flips its debug
 * switches on a long press and opens any page address in the web page.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginnerActivityTest {

    /**
     * The rule starts the local gateway before each test and points thor.host at it, so the page's
     * requests stay on this machine.
     */
    @Rule
    public final LocalGateway gateway = new LocalGateway();

    @Test
    public void envSwitchDebugSwitchAndPageAddress() {
        MTSharedStorage live = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE);
        live.edit().putBoolean("sp_key_islogin", true).commit();
        MTEnginnerActivity page = LocalGateway.open("MTLiveEnginnerPage", MTEnginnerActivity.class, null);

        // Choosing the pre-release row changes the environment before any confirmation; the saved
        // login is dropped only after the dialog's positive button.
        page.findViewById(R.id.pre_item_view).performClick();
        assertEquals("pre_env", AppConfig.getEnv());
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        assertFalse(live.getBoolean("sp_key_islogin", true));

        // A long press, not a click, flips the debug switch.
        page.findViewById(R.id.live_debug_view).performLongClick();
        assertTrue(live.getBoolean("sp_key_debugSwitch", false));

        page.findViewById(R.id.live_h5_view).performClick();
        EditTextDialog address = (EditTextDialog) ShadowDialog.getLatestDialog();
        address.getEditText().setText("https://pages.example/help.html");
        // Confirming the address dialog starts the base web page with the typed text as its url
        // extra.
        address.findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        Intent web = shadowOf(LocalGateway.app()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity", web.getComponent().getClassName());
        assertEquals("https://pages.example/help.html", web.getStringExtra("url"));
    }
}
