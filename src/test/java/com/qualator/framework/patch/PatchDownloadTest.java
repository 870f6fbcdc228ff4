/*
 * Feeds a fake successful download into PatchDownloadCallback under a custom host application
 * whose monitor writes patch events into a shared list. The callback is expected to move the
 * downloaded file into patch storage, report it as applied with its md5, and save patch info that
 * is not dex-opted. The test then marks the saved info for removal and expects the next
 * PatchManager.apply to delete both the saved info and the stored file.
 */
package com.qualator.framework.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.monitor.ExtendedMonitor;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.monitor.NoOpMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(FrameworkTestRunner.class)
@Config(application = PatchDownloadTest.App.class)
public class PatchDownloadTest {

    static final List<String> reports = new CopyOnWriteArrayList<>();

    public static class App extends HostApplication {
        @Override
        protected IMonitor getMonitor() {
            return new Recorder();
        }
    }

    /**
     * Only applied (with its md5), failure, rollback and deleted events are recorded; notices and
     * warnings are dropped, and all other monitor calls fall through to NoOpMonitor.
     */
    static class Recorder extends NoOpMonitor implements ExtendedMonitor {
        public void reportPatchApplied(PatchManager.PatchInfo patchInfo) { reports.add("applied " + patchInfo.md5); }
        public void reportPatchFailure(PatchManager.PatchInfo patchInfo, String error) { reports.add("failure"); }
        public void reportPatchRollback(PatchManager.PatchInfo patchInfo) { reports.add("rollback"); }
        public void reportPatchDeleted(PatchManager.PatchInfo patchInfo) { reports.add("deleted"); }
        public void reportPatchNotice(String message) { }
        public void reportPatchWarning(String message) { }
    }

    @Test
    public void downloadedPatchIsStoredCheckedAndRemovedAtStartWhenRolledBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PatchManager.PatchServerInfo info = new PatchManager.PatchServerInfo();
        info.md5 = "0123";
        File downloaded = new File(app.getCacheDir(), "patch.download");
        // A two-byte file that is not a signed patch, which is why the saved info checked below is
        // expected not to be dex-opted.
        Files.write(downloaded.toPath(), new byte[]{'P', 'K'});
        // The delegate calls onDownloadSuccess synchronously, so all of the callback's work has
        // finished when downloadFile returns and the checks need no waiting.
        IDownloadDelegate delegate = (parameters, callback) -> callback.onDownloadSuccess(downloaded);

        delegate.downloadFile(new Bundle(), new PatchDownloadCallback(info, app));

        File patchFile = new File(PatchStorage.getPatchFile(app, info));
        assertTrue(patchFile.exists());
        // The download is gone, which shows the callback moved the file into storage rather than
        // copying it.
        assertFalse(downloaded.exists());
        assertEquals("applied 0123", reports.get(0));
        PatchManager.PatchInfo saved = PatchStorage.getPatchInfo(app);
        assertEquals("0123", saved.md5);
        assertFalse(saved.dexOpted); // an unsigned patch is not installed

        // Saving the info with shouldRemove set is what makes the next apply at start delete the
        // patch and its info.
        saved.shouldRemove = true;
        PatchStorage.savePatchInfo(app, saved);
        PatchManager.getInstance(app).apply();
        assertNull(PatchStorage.getPatchInfo(app));
        assertFalse(patchFile.exists());
    }
}
