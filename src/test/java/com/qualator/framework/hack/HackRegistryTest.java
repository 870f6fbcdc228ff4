/*
 * Checks, in a Robolectric run under the host application, that the reflection hooks on
 * AssetManager resolve after ResourceHacks.init and that a lookup of an undeclared method throws.
 * It also checks the dex2oat switch, whose calls must follow a fixed order: turning it off first
 * returns false, while turning it on and then off both return true.
 */
package com.qualator.framework.hack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetManager;

import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.runtime.Dex2oatController;
import com.qualator.framework.runtime.InstallStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(FrameworkTestRunner.class)
@Config(application = HostApplication.class)
public class HackRegistryTest {

    @Test
    public void hacksAreCheckedWhenDeclaredAndRuntimeSwitchesHold() throws Exception {
        // init runs before anything else, because the reflected method and class asserted below
        // are expected to be set only after it.
        ResourceHacks.init();
        assertNotNull(HackRegistry.addAssetPathMethod);
        assertNotNull(HackRegistry.packageParserClass);
        AssetManager assets = ResourceHacks.newAssetManager();
        assertNotNull(assets);
        // A path to a file that does not exist is expected to give 0 rather than throw.
        assertEquals(0, ResourceHacks.addAssetPath(assets, "/no/such/bundle.apk"));
        try {
            // The HackAssertionException is the expected outcome; if control reaches fail(), the
            // unknown method was accepted.
            HackDef.getHackDeclaration(AssetManager.class).getMethod("noSuchMethod");
            fail();
        } catch (HackAssertionException expected) {
        }

        assertFalse(InstallStatus.isInstalled()); // the host is not debuggable
        assertFalse(Dex2oatController.setDex2oatEnabled(false)); // not yet known to be switchable
        assertTrue(Dex2oatController.setDex2oatEnabled(true));
        assertTrue(Dex2oatController.setDex2oatEnabled(false));
        assertFalse(Dex2oatController.isDex2oatEnabled());
    }
}
