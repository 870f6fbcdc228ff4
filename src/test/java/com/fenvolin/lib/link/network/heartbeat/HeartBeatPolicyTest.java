/*
 * Exercises the static interval logic in HeartBeatPolicy and HeartBeatManager's success callback
 * under Robolectric. Policy state is static and carries across tests, so each test drives it to a
 * known point before asserting. The first test ends with reset to leave it clean.
 */
package com.fenvolin.lib.link.network.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatPolicyTest {

    /**
     * The base heartbeat interval in milliseconds that the policy is expected to return, 180 000.
     */
    private static final long BASE = 180 * 1000;

    @Test
    public void probesALongerIntervalAfterThreeWarmUpBeatsAndStartsOverOnFailure() {
        HeartBeatPolicy.getNextInterval(true);
        HeartBeatPolicy.reset();

        // After reset the first interval is 0, so the first beat goes out at once; every later
        // call returns the base until warm-up is over.
        assertEquals(0, HeartBeatPolicy.getNextInterval(false));
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(false));
        for (int i = 0; i < 3; i++) {
            HeartBeatPolicy.onHeartBeatSucceeded();
        }
        // Three successes are not enough to lengthen the interval, and the retry count then reads
        // 2.
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(false));
        assertEquals(2, HeartBeatPolicy.getRetryTimes());
        HeartBeatPolicy.onHeartBeatSucceeded();
        // The fourth success makes the policy try a longer interval: 180 000 + 60 000 = 240 000
        // ms.
        assertEquals(BASE + 60 * 1000, HeartBeatPolicy.getNextInterval(false));

        // One failure starts over: the interval is back to 0, and the next call, here with true,
        // gives the base again.
        HeartBeatPolicy.onHeartBeatFailed();
        assertEquals(0, HeartBeatPolicy.getNextInterval(false));
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(true));
        HeartBeatPolicy.reset();
    }

    @Test
    public void withTheScreenOffABeatThatHeldMovesTheManagerOnToProbing() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's PowerManager shadow reports the screen as off for the rest of this test.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        HeartBeatPolicy.getNextInterval(true);
        HeartBeatManager manager = HeartBeatManager.getInstance();
        manager.start(app);
        // ManagerCallback is an inner class, so it is built on the started manager instance. After
        // one success, the policy is expected to be inactive.
        manager.new ManagerCallback(app).onHeartBeatSucceeded(10);
        assertFalse(HeartBeatPolicy.isActive());
        manager.stop();
    }
}
