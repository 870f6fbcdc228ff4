/*
 * Checks the static retry counter in ReconnectManager.RetryPolicy. The backoff delay starts near
 * ten seconds and is near five minutes after three retries. After twelve retries none are left and
 * the delay is about an hour. The counter is static, so the test resets it before and after use.
 */
package com.fenvolin.lib.link.network.connect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReconnectManagerTest {

    @Test
    public void backOffGrowsFromTenSecondsToAnHourAndStopsAfterTwelveRetries() {
        ReconnectManager.RetryPolicy.resetRetry();
        // With no retries counted, the delay is expected to be 10 000 ms plus at most 2 999 ms of
        // spread.
        assertDelay(10 * 1000, ReconnectManager.RetryPolicy.nextDelay());
        for (int i = 0; i < 3; i++) {
            ReconnectManager.RetryPolicy.incrementRetry();
        }
        assertDelay(5 * 60 * 1000, ReconnectManager.RetryPolicy.nextDelay());
        // This loop performs nine more increments, taking the count from 3 to 12, and a retry must
        // still be left before each of them.
        for (int i = 3; i < 12; i++) {
            assertTrue(ReconnectManager.RetryPolicy.hasRetriesLeft());
            ReconnectManager.RetryPolicy.incrementRetry();
        }
        assertFalse(ReconnectManager.RetryPolicy.hasRetriesLeft());
        assertDelay(60 * 60 * 1000, ReconnectManager.RetryPolicy.nextDelay());
        ReconnectManager.RetryPolicy.resetRetry();
    }

    /**
     * Accepts any delay in the half-open range from base to base plus 3 000 ms. For example, base
     * 300 000 accepts 300 000 to 302 999 and rejects 303 000.
     */
    private static void assertDelay(long base, long delay) {
        assertTrue(delay + " after " + base, delay >= base && delay < base + 3000);
    }
}
