/*
 * Builds an update patch in memory from two byte strings, writes the old file and the patch into
 * the app's files directory, and checks that MergeLauncher.tryStartMerge returns false for a
 * config whose patch MD5 is not the patch file's digest but true for the real one. It then hands
 * the same config to MergeService.onHandleWork directly, as the job scheduler would, and compares
 * the merged file byte for byte with the new bytes. Last, it runs the MergeResultService intent
 * that the merge started, and checks that the stored result is cleared and that the final
 * broadcast carries a result of 1.
 */
package com.jalnelix.android.lib.supdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Test
    public void aPatchMadeFromTwoFilesMergesInTheServiceAndTheResultIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every file in this test lives under the app's private files directory, so no storage
        // permission is involved.
        File dir = app.getFilesDir();
        byte[] oldBytes = "live tool 1.0 old body".getBytes("UTF-8");
        byte[] newBytes = "live tool 2.0 new body with more".getBytes("UTF-8");
        File oldFile = write(new File(dir, "old.apk"), oldBytes);
        File patch = write(new File(dir, "update.df"), patch(oldBytes, newBytes));
        // The target sits in an apk subdirectory that this test never creates.
        File target = new File(dir, "apk/update.apk");
        // The MD5 is computed from the patch file as written to disk, so it matches exactly the
        // bytes the service will read.
        MergeConfig config = new MergeConfig.Builder().setOldFilePath(oldFile.getPath())
                .setNewFilePath(target.getPath()).setPatchPath(patch.getPath())
                .setPatchMD5(SmartUtils.computeFileMd5(patch)).build();

        // This config differs from the real one only in its MD5, so the false result shows that
        // the digest is checked before any job is scheduled.
        assertFalse(MergeLauncher.tryStartMerge(app, new MergeConfig.Builder().setOldFilePath(oldFile.getPath())
                .setNewFilePath(target.getPath()).setPatchPath(patch.getPath()).setPatchMD5("0").build()));
        assertTrue(MergeLauncher.tryStartMerge(app, config));

        // The job scheduler holds the work; the service runs it as the system would.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000));
        // The service gets the config under the same merge_config extra key, so onHandleWork reads
        // the identical object that was scheduled.
        Intent work = new Intent(app, MergeService.class).putExtra("merge_config", config);
        MergeService service = Robolectric.buildService(MergeService.class).create().get();
        service.onHandleWork(work);
        assertArrayEquals(newBytes, Files.readAllBytes(target.toPath()));

        // The merge reports its outcome by starting MergeResultService, and that started intent is
        // picked up here.
        Intent result = shadowOf(app).getNextStartedService();
        assertEquals(MergeResultService.class.getName(), result.getComponent().getClassName());
        // A stored result is seeded first, so the null check below shows that handling the intent
        // removes it.
        MergeResultStore.saveMergeResult(app, "update.df|2");
        Robolectric.buildIntentService(MergeResultService.class, result).create().get().onHandleIntent(result);
        assertNull(MergeResultStore.getMergeResult(app));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is inspected, because other broadcasts may come before
        // it.
        Intent merged = broadcasts.get(broadcasts.size() - 1);
        assertEquals(app.getPackageName() + ".MERGE_RESULT", merged.getAction());
        assertEquals(1, ((MergeResult) merged.getSerializableExtra("result_extra")).result);
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // mkdirs creates missing parents such as the apk directory and does nothing when they
        // already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * One control triple: add the common length from the diff block, copy the rest from the
     * extra block, no seek.
     */
    public static byte[] patch(byte[] oldBytes, byte[] newBytes) throws Exception {
        // For these inputs the old string has 22 bytes and the new one 32, so common is 22 and the
        // control triple is 22, 10, 0.
        int common = Math.min(oldBytes.length, newBytes.length);
        ByteArrayOutputStream ctrl = new ByteArrayOutputStream();
        DataOutputStream ctrlOut = new DataOutputStream(ctrl);
        // DataOutputStream writes each value as a 4-byte big-endian int, so the control block is
        // exactly 12 bytes before compression.
        ctrlOut.writeInt(common);
        ctrlOut.writeInt(newBytes.length - common);
        ctrlOut.writeInt(0);
        byte[] diff = new byte[common];
        for (int i = 0; i < common; i++) {
            // The subtraction wraps modulo 256 when cast to byte, so adding the old byte back
            // restores the new one; at index 10, '2' minus '1' gives 1, and identical bytes give
            // 0.
            diff[i] = (byte) (newBytes[i] - oldBytes[i]);
        }
        // The extra block holds the tail of the new bytes past the old length: 10 bytes here. It
        // is empty when the new data is no longer than the old.
        byte[] extra = new byte[newBytes.length - common];
        System.arraycopy(newBytes, common, extra, 0, extra.length);
        byte[] ctrlZ = gzip(ctrl.toByteArray());
        byte[] diffZ = gzip(diff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Layout: an 8-byte magic, then three 8-byte big-endian lengths (compressed control,
        // compressed diff, full new size), then the three gzip blocks. The extra block's length is
        // not stored, so it runs to the end.
        data.write("BSDIFF40".getBytes("UTF-8"));
        data.writeLong(ctrlZ.length);
        data.writeLong(diffZ.length);
        data.writeLong(newBytes.length);
        data.write(ctrlZ);
        data.write(diffZ);
        data.write(gzip(extra));
        return out.toByteArray();
    }

    private static byte[] gzip(byte[] bytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so toByteArray is read only after the try
        // block ends.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(bytes);
        }
        return out.toByteArray();
    }
}
