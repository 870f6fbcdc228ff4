/*
 * Feeds raw payloads to the push library's message handler after PushNotifier.init(), then
 * inspects what the NotificationManager shadow recorded. The first payload must produce a
 * notification titled from its "title" field. That notification's content PendingIntent must start
 * the push transfer action with JumpFrom set to "push". A second payload then checks that each
 * notification's delete intent carries its own payload in "pushData". The loops pump the main
 * looper with short sleeps because notifications appear asynchronously.
 */
package com.peltevan.direct.library.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Once push is set up (after the privacy terms), a payload shows a notification whose click goes
 * through MTPushReceiver to the push transfer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    @Test
    public void payloadShowsANotificationAndItsClickOpensTheTransfer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushNotifier.init();
        PushMessageHandler.onReceivePushData(app, PushConstants.PushType.GETUI,
                "{\"title\":\"Live\",\"description\":\"starts\",\"\":\"7\",\"sound\":\"\"}", false);
        // Up to 200 rounds of idle plus a 10 ms sleep, about two seconds.
        for (int i = 0; i < 200 && notifications(app).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Notification notification = notifications(app).get(0);
        assertEquals("Live", shadowOf(notification).getContentTitle().toString());

        // Sending the content intent and idling records the started activity on the application
        // shadow.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.peltevan.direct.action.PushTransferActivity", transfer.getAction());
        assertEquals("push", transfer.getStringExtra("JumpFrom"));

        // a second push keeps the first one's dismissal data apart
        PushMessageHandler.onReceivePushData(app, PushConstants.PushType.GETUI,
                "{\"title\":\"Sale\",\"description\":\"now\",\"\":\"7\",\"sound\":\"\"}", false);
        // Waits up to about two seconds for a second notification to be posted.
        for (int i = 0; i < 200 && notifications(app).size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (Notification shown : notifications(app)) {
            String title = shadowOf(shown).getContentTitle().toString();
            // Each delete intent's pushData must contain that notification's own title, e.g.
            // "Sale" for the second. This shows the two notifications did not end up with one
            // shared set of extras.
            assertTrue(shadowOf(shown.deleteIntent).getSavedIntent().getStringExtra("pushData").contains(title));
        }
    }

    /**
     * Returns every notification the shadowed NotificationManager has recorded.
     */
    private static List<Notification> notifications(Context app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
