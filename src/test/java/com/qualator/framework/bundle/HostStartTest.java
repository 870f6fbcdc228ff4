/*
 * Checks what HostApplication sets up when Robolectric creates it under FrameworkTestRunner: the
 * static HostContext fields, InstallManager's config, bundle loading, resource access and the host
 * bundle. It then gives waitForInit a task with a 100 ms budget and pumps until the task has run.
 */
package com.qualator.framework.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltevan.direct.R;
import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(FrameworkTestRunner.class)
@Config(application = HostApplication.class)
public class HostStartTest {

    @Test
    public void hostStartSetsTheHostContextAndLoadsTheBundles() throws Exception {
        HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();
        // HostContext's fields are already set when the test body starts, so application creation
        // filled them.
        assertSame(app, HostContext.application);
        assertNotNull(HostContext.resources);
        assertSame(app, InstallManager.getInstance().getInitConfig().getApplication());
        BundleManager.getInstance(app).waitAllBundleLoaded();
        assertTrue(BundleManager.getInstance(app).isAllBundleLoaded());
        // resources and the host bundle come through the delegate
        assertEquals("Direct", app.getString(R.string.app_name));
        assertEquals(app.getPackageName(), HostBundle.getInstance(app).pluginInfo.packageName);
        // with no bundle installed, init does not finish; a task waiting for it runs once its budget is spent
        final boolean[] ran = {false};
        // The second argument is the budget in milliseconds.
        app.waitForInit(() -> ran[0] = true, 100);
        // Each round sleeps 20 ms and advances the main looper 20 ms, for at most 50 rounds, about
        // one second.
        for (int i = 0; i < 50 && !ran[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(ran[0]);
    }
}
