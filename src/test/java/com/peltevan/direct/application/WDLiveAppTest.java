/*
 * Confirms that the application Robolectric creates is WDLiveApp and that, once onCreate has run,
 * its static context field holds that same instance. Logging, image loading, the config center and
 * the WeChat API holder must all be set up by then.
 */
package com.peltevan.direct.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvolin.lib.log.LogConfig;
import com.peltevan.direct.library.wechat.WeChatApiHolder;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.lib.imagehunter.ImageHunter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's Application starts the program: its setups run in onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class WDLiveAppTest {

    @Test
    public void onCreateRunsTheSetups() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WDLiveApp);
        // assertSame checks that the static field holds this exact object, not merely an equal
        // one.
        assertSame(RuntimeEnvironment.getApplication(), WDLiveApp.WDLiveAppContext);
        assertNotNull(LogConfig.getContext());
        assertTrue(ImageHunter.isInitialized());
        assertTrue(ConfigCenter.getInstance().isInitialized());
        assertNotNull(WeChatApiHolder.getApi());
    }
}
