package com.fenvolin.lib.link.network.heartbeat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatPolicyTest {

    private static final long BASE = 180 * 1000;

    @Test
    public void probesALongerIntervalAfterThreeWarmUpBeatsAndStartsOverOnFailure() {
        HeartBeatPolicy.getNextInterval(true);
        HeartBeatPolicy.reset();

        assertEquals(0, HeartBeatPolicy.getNextInterval(false));
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(false));
        for (int i = 0; i < 3; i++) {
            HeartBeatPolicy.onHeartBeatSucceeded();
        }
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(false));
        assertEquals(2, HeartBeatPolicy.getRetryTimes());
        HeartBeatPolicy.onHeartBeatSucceeded();
        assertEquals(BASE + 60 * 1000, HeartBeatPolicy.getNextInterval(false));

        HeartBeatPolicy.onHeartBeatFailed();
        assertEquals(0, HeartBeatPolicy.getNextInterval(false));
        assertEquals(BASE, HeartBeatPolicy.getNextInterval(true));
        HeartBeatPolicy.reset();
    }
}
