package com.qualator.framework.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltevan.direct.R;
import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.install.InstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(FrameworkTestRunner.class)
@Config(application = HostApplication.class)
public class HostStartTest {

    @Test
    public void hostStartSetsTheHostContextAndLoadsTheBundles() {
        HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HostContext.application);
        assertNotNull(HostContext.resources);
        assertSame(app, InstallManager.getInstance().getInitConfig().getApplication());
        BundleManager.getInstance(app).waitAllBundleLoaded();
        assertTrue(BundleManager.getInstance(app).isAllBundleLoaded());
        // resources and the host bundle come through the delegate
        assertEquals("Direct", app.getString(R.string.app_name));
        assertEquals(app.getPackageName(), HostBundle.getInstance(app).pluginInfo.packageName);
    }
}
