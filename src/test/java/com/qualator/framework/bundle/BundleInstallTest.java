/*
 * Installs a bundle built during the test and follows it through loading, class lookup, local
 * services, bundle screens, stub-activity routing and uninstall. The test zips DemoService's class
 * file and lists it in plugins.cfg in the plugins directory, together with two entries that must
 * be refused. It then calls startLoading. FrameworkTestRunner keeps the demo package and
 * ILocalService with the parent loader, so the bundle's loader returns the same DemoService class
 * the test sees. The later steps all use the bundle that startLoading installed.
 */
package com.qualator.framework.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.peltevan.direct.R;
import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.bundle.demo.DemoService;
import com.qualator.framework.service.ILocalService;
import com.qualator.framework.service.LocalServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(FrameworkTestRunner.class)
@Config(application = HostApplication.class)
public class BundleInstallTest {

    @Test
    public void installedBundleLoadsItsClassesAndServesItsLocalService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BundleManager manager = BundleManager.getInstance(app);
        manager.waitAllBundleLoaded(); // the start's own loading, with nothing installed yet
        String cls = DemoService.class.getName();
        // The bundle file lives in the cache dir and holds only DemoService.class.
        File bundleFile = new File(app.getCacheDir(), "demo.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundleFile));
             InputStream in = DemoService.class.getResourceAsStream("DemoService.class")) {
            // The entry name is the class name with dots turned into slashes plus ".class", e.g.
            // com/qualator/framework/bundle/demo/DemoService.class.
            zip.putNextEntry(new ZipEntry(cls.replace('.', '/') + ".class"));
            zip.write(in.readAllBytes());
        }
        // packageList ties the demo package to this bundle, and localServices maps the name "demo"
        // to DemoService. The two other entries reuse the same file, so only their config decides
        // that they are refused.
        String config = "{\"bundle\":[{\"packageName\":\"com.demo\",\"verName\":\"1.0\",\"isDynamic\":true,\"filePath\":\""
                + bundleFile.getAbsolutePath() + "\",\"packageList\":\"com.qualator.framework.bundle.demo\","
                + "\"localServices\":[{\"name\":\"demo\",\"value\":\"" + cls + "\"}]},"
                // a static bundle the assets no longer list, and one whose dependency is missing
                + "{\"packageName\":\"com.stale\",\"verName\":\"1.0\",\"filePath\":\"" + bundleFile.getAbsolutePath() + "\"},"
                + "{\"packageName\":\"com.orphan\",\"verName\":\"1.0\",\"isDynamic\":true,\"filePath\":\"" + bundleFile.getAbsolutePath()
                + "\",\"dependentBundles\":[{\"name\":\"com.missing\",\"version\":\"1.0\"}]}]}";
        File installed = new File(BundleManager.getPluginsDir(app), "plugins.cfg");
        Files.write(installed.toPath(), config.getBytes(StandardCharsets.UTF_8));

        // The checks below follow without any waiting, so the loading they rely on has finished
        // when startLoading returns.
        manager.startLoading();

        PluginBundle bundle = manager.getBundle("com.demo");
        assertNotNull(bundle);
        assertNull(manager.getBundle("com.stale"));
        assertNull(manager.getBundle("com.orphan"));
        assertEquals(PluginInfo.Status.INSTALLED, bundle.pluginInfo.status);
        // findBundles maps a class name to the bundles whose packageList covers it.
        assertTrue(BundlePackageIndex.findBundles(cls).contains(bundle));
        assertTrue(bundle.getClassLoader() instanceof BundleClassLoader);
        // assertSame shows the bundle loader returned the parent's DemoService rather than a
        // second copy.
        assertSame(DemoService.class, bundle.loadClass(cls));
        // the installed config is written back with the bundle's state
        assertTrue(new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8).contains("\"status\":" + PluginInfo.Status.INSTALLED.getValue()));

        ILocalService service = LocalServiceRegistry.getLocalService(app, "demo");
        assertTrue(service instanceof DemoService);
        // A second lookup must return the same instance, not a new service.
        assertSame(service, LocalServiceRegistry.getLocalService(app, "demo"));

        // a bundle screen runs on a bundle context whose resources merge the bundles' and the host's
        PluginActivity screen = Robolectric.buildActivity(PluginActivity.class).setup().get();
        assertTrue(screen.getBaseContext() instanceof BundleContext);
        assertTrue(screen.getResources() instanceof SafeResources);
        // "Direct" comes from the host's app_name, read through the bundle screen's resources.
        assertEquals("Direct", screen.getString(R.string.app_name));

        // a bundle's activity is started through a stub activity of the host, which maps back to it
        String activity = "com.qualator.framework.bundle.demo.DemoActivity";
        // Registering an ActivityInfo under the demo activity's name is what lets the start below
        // be redirected; no such class has to exist.
        bundle.pluginInfo.putActivityInfo(activity, new ActivityInfo());
        app.startActivity(new Intent().setClassName(app, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        String stub = shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName();
        // The first stub handed out is the package name plus ".A00".
        assertEquals(app.getPackageName() + ".A00", stub);
        assertEquals(activity, BundleRouter.getRealActivityName(stub));

        // an uninstalled bundle is stopped: its services leave the registry
        manager.uninstallBundle(bundle.pluginInfo);
        // After uninstall, a lookup of "demo" must return null.
        assertNull(LocalServiceRegistry.getLocalService(app, "demo"));
    }
}
