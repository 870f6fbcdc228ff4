/*
 * Stores login info in the account SDK's data manager, fires the SDK's page-event onAccountStart
 * and checks that AppConfig then holds the account's fields and that the shop-selection screen
 * starts. It then checks that UnitAccountHelper.logout clears them and starts the login-entry
 * screen. next pops the next started activity from the application's shadow and gives its class
 * name.
 */
package com.peltevan.direct.businessbase.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.peltevan.direct.application.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The account SDK's login event (set up at start by AccountInitializer) stores the account for
 * the program; logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitAccountHelperTest {

    private static String next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginIsStoredAndLogoutClearsIt() {
        ACLoginInfo info = new ACLoginInfo();
        info.setUid("u1");
        info.setSid("s1");
        info.setLoginToken("t1");
        info.setPhone("13800000000");
        info.setNickname("Ann");
        // Saved before the callback fires, since the values checked in AppConfig come from this
        // saved info.
        ACDataManager.INSTANCE.saveLoginInfo(info);
        final boolean[] ran = {false};
        // ran is checked right after without running the looper, so the runnable must be run
        // within onAccountStart itself.
        WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(() -> ran[0] = true);

        assertTrue(ran[0]);
        assertTrue(AppConfig.isLoggedIn());
        assertEquals("u1", AppConfig.getUserId());
        assertEquals("s1", AppConfig.getShopId());
        assertEquals("t1", AppConfig.getToken());
        assertEquals("Ann", AppConfig.getNickName());
        assertEquals("com.peltevan.direct.business.main.activity.MTSelectShopActivity", next());

        UnitAccountHelper.logout(null);
        // Runs one second of looper time so work posted by logout completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppConfig.isLoggedIn());
        // After logout the user id reads as an empty string.
        assertEquals("", AppConfig.getUserId());
        assertEquals("com.peltevan.direct.business.main.activity.MTLoginEntraceActivity", next());
    }
}
