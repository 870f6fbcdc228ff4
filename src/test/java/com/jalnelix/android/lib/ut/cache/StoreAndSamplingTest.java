/*
 * Tests the UT log stores and the sampler. The MmapLogEntryStore singleton is initialised after
 * Robolectric reports free space on the data directory. It saves entries asynchronously through a
 * callback, returns them from queryEntries and removes them asynchronously, so these tests poll
 * for up to 5 s. A LogDatabase test stores an unparseable row and a valid row and checks that the
 * valid one can still be queried. A sampling test installs per-event rates through WDUT.setConfig
 * and resets them afterwards. The find helper returns the first entry with a matching event id, or
 * null, and treats a null list as empty.
 */
package com.jalnelix.android.lib.ut.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.config.Sampling;
import com.jalnelix.android.lib.ut.bean.config.UTConfig;
import com.jalnelix.android.lib.ut.core.Sampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoreAndSamplingTest {

    private static LogEntry find(List<LogEntry> entries, int eventId) {
        for (LogEntry entry : entries == null ? new ArrayList<LogEntry>() : entries) {
            if (entry.eventId == eventId) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void mmapStoreKeepsPackedEntriesUntilRemoved() throws Exception {
        // The data directory is given 10000 blocks, all free and available, so the store sees room
        // to work.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        // The store is a process-wide singleton, so init is called again in each test that uses
        // it.
        MmapLogEntryStore store = MmapLogEntryStore.getInstance();
        store.init();
        assertTrue(store.isReady());
        LogEntry entry = new LogEntry();
        entry.eventId = 3005;
        entry.priority = 7;
        entry.log = "{\"event_id\":\"3005\",\"page\":\"p\"}";
        CountDownLatch saved = new CountDownLatch(1);
        // The callback counts down whether or not the save succeeded, so a failed save passes the
        // await and shows up in the read checks below.
        store.save(entry, (success, result) -> saved.countDown());
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        // Up to 100 entries are queried; the saved log text, priority and timestamp must come back
        // unchanged.
        LogEntry read = find(store.queryEntries(100), 3005);
        assertEquals(entry.log, read.log);
        assertEquals(7, read.priority);
        assertEquals(entry.timestamp, read.timestamp);

        store.remove(read);
        // Removal finishes asynchronously, so the query is repeated every 50 ms for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (find(store.queryEntries(100), 3005) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(null, find(store.queryEntries(100), 3005));
    }

    @Test
    public void removingAnEntryReleasesItsOwnChunk() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        MmapLogEntryStore store = MmapLogEntryStore.getInstance();
        store.init();
        // Both saves must call back before the removal is tried, one count each.
        CountDownLatch saved = new CountDownLatch(2);
        for (int eventId : new int[]{3005, 3006}) {
            LogEntry entry = new LogEntry();
            entry.eventId = eventId;
            entry.log = "{\"event_id\":\"" + eventId + "\"}";
            store.save(entry, (success, result) -> saved.countDown());
        }
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        store.remove(find(store.queryEntries(100), 3006));
        long end = System.currentTimeMillis() + 5000;
        while (find(store.queryEntries(100), 3006) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(null, find(store.queryEntries(100), 3006));
        // Removing 3006 must leave 3005 readable, which shows that removal touches only that
        // entry's own chunk.
        assertTrue(find(store.queryEntries(100), 3005) != null);
    }

    @Test
    public void databaseRowsThatCannotBeParsedDoNotHoldBackValidOnes() {
        LogDatabase database = LogDatabase.getInstance();
        LogEntry broken = new LogEntry();
        broken.eventId = 3007;
        // below the app's own rows, which may be stored meanwhile
        broken.priority = -2;
        broken.log = "not json";
        // Both saves pass a null callback, so they report nothing back.
        database.save(broken, null);
        LogEntry valid = new LogEntry();
        valid.eventId = 3008;
        valid.priority = -1;
        valid.log = "{\"event_id\":\"3008\"}";
        database.save(valid, null);

        // The first query's result is dropped. With a limit of one, the second query must still
        // reach the valid row, so the unparseable row cannot keep taking the single slot.
        database.queryEntries(1);
        assertTrue(find(database.queryEntries(1), 3008) != null);
    }

    @Test
    public void samplingFollowsTheRemoteRatesForSuccessAndFailure() {
        UTConfig config = new UTConfig();
        Sampling sampling = new Sampling();
        sampling.eventId = 3003;
        // Event 3003 gets a success rate of 0 and a failure rate of 100, so its successes are
        // never sampled and its failures always are.
        sampling.rateOfSuccess = 0;
        sampling.rateOfFailed = 100;
        config.utSampleRateList = new ArrayList<>();
        config.utSampleRateList.add(sampling);
        WDUT.setConfig(config);
        try {
            assertFalse(Sampler.shouldSample(UTEventInfo.newBuilder().setEventId(3003).setSuccess(true).build()));
            assertTrue(Sampler.shouldSample(UTEventInfo.newBuilder().setEventId(3003).setSuccess(false).build()));
            // 3004 has no entry in the list and is still sampled.
            assertTrue(Sampler.shouldSample(UTEventInfo.newBuilder().setEventId(3004).setSuccess(true).build()));
        } finally {
            WDUT.setConfig(null);
        }
    }
}
