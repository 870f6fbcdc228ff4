/*
 * Drives the update library end to end under Robolectric. A MockWebServer serves the update check
 * replies, apks and patches, and the tests read what the library produced: started activities,
 * requested permissions, toasts, scheduled jobs and log output. setUp builds a signed and an
 * unsigned apk once per JVM from a fresh keytool key. It makes the shadow package report that
 * key's certificate as the app's signature and resets the shared UpdateContext singleton, so each
 * test starts from the same state. Downloads finish on other threads and post to the main looper,
 * so tests poll through waitFor, which idles that looper between checks.
 */
package com.jalnelix.wdupdate.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvolin.lib.log.AppenderRegistry;
import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.log.appender.ConsoleLogAppender;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.supdate.MergeConfig;
import com.jalnelix.android.lib.supdate.MergeResultService;
import com.jalnelix.android.lib.supdate.MergeService;
import com.jalnelix.android.lib.supdate.MergeTest;
import com.jalnelix.wdupdate.impl.HunterImageLoader;
import com.jalnelix.wdupdate.impl.MonitorEventTracker;
import com.jalnelix.wdupdate.impl.UtEventTracker;
import com.jalnelix.wdupdate.lib.ui.UpdateActivity;
import com.jalnelix.wdupdate.lib.ui.UpdateListener;
import com.jalnelix.wdupdate.lib.update.UpdateResponse;
import com.jalnelix.wdupdate.lib.util.AppUtils;
import com.jalnelix.wdupdate.lib.util.Md5Utils;
import com.jalnelix.wdupdate.lib.util.UpdateStatReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Filled once by makeApks and kept for every test in the JVM; setUp reads signingCert, and the
     * tests serve the two apks.
     */
    private static byte[] signedApk;
    private static byte[] unsignedApk;
    /**
     * Encoded certificate of the key that signed signedApk.
     */
    private static byte[] signingCert;

    private Application app;
    /**
     * A new server for each test; enqueued replies answer requests in arrival order, and response
     * points apkUrl at this server.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        // Must run before the next statement, which needs signingCert.
        makeApks();
        // The running app is signed with the test key, so an apk signed with it passes the check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(signingCert)};
        // init with true selects the debug setup, MonitorEventTracker, as the first test shows;
        // debug mode is then switched off separately.
        UpdateContext.getInstance().init(app, true);
        UpdateContext.getInstance().setDebugMode(false);
        // the app's UpdateHelper turns autoInstall off on the shared context; the library's default is on
        UpdateContext.getInstance().setAutoInstall(true);
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // UpdateContext is a singleton that outlives each test, so a UI listener set by one test
        // is cleared here before the next test runs.
        UpdateContext.getInstance().setUpdateUi(null);
    }

    @Test
    public void setupPicksTheTrackerByDebugAndCreatesTheDownloadChannel() {
        // init is called twice on the same singleton to show the tracker is chosen again on each
        // call: false gives UtEventTracker and true gives MonitorEventTracker.
        UpdateContext.getInstance().init(app, false);
        assertTrue(UpdateContext.getInstance().getServiceHolder().getTracker() instanceof UtEventTracker);
        UpdateContext.getInstance().init(app, true);
        assertTrue(UpdateContext.getInstance().getServiceHolder().getTracker() instanceof MonitorEventTracker);
        assertTrue(UpdateContext.getInstance().getServiceHolder().getImageLoader() instanceof HunterImageLoader);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the full name of the download observer class; finding it shows init
        // created the channel.
        assertNotNull(nm.getNotificationChannel("com.jalnelix.wdupdate.lib.download.observer.NotifyObserver"));
    }

    @Test
    public void aCheckOpensTheScreenForANewerVersionOnlyAndReports500WhenTheGatewayFails() throws Exception {
        // Points the gateway host at the mock server; the finally block moves it to port 9 so no
        // later test reaches this server.
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        ThorManager.getInstance().init(app, ThorConfiguration.newBuilder()
                .json(1).apm(-1).httpdns(false).thorClient("okhttp").build());
        // The installed version 3.1.0 is the baseline: 3.2.0 is newer and 3.0.9 is older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
        final List<Integer> codes = new ArrayList<>();
        UpdateContext.getInstance().setUpdateListener(new com.jalnelix.wdupdate.lib.update.UpdateListener() {
            public void onResult(int resultCode, UpdateResponse response) {
                // Each result must arrive on the main thread, even though the request ran
                // elsewhere.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                codes.add(resultCode);
            }
        });
        try {
            // Three replies are queued in order: a newer version, an older version, then a
            // connection dropped at start.
            for (String version : new String[]{"3.2.0", "3.0.9"}) {
                server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":{\"updateType\":1,"
                        + "\"versionName\":\"" + version + "\",\"apkUrl\":\"http://127.0.0.1/full.apk\"}}"));
            }
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            // Each check waits for its own result before the next starts, so the codes line up
            // with the replies: 3.2.0 gives 1, 3.0.9 gives 0, the dropped connection gives 500.
            for (int i = 1; i <= 3; i++) {
                UpdateContext.getInstance().checkUpdate(true);
                final int count = i;
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return codes.size() == count;
                    }
                });
            }
        } finally {
            System.setProperty("thor.host", "http://localhost:9");
            UpdateContext.getInstance().setUpdateListener(null);
        }
        assertEquals(Arrays.asList(1, 0, 500), codes);
        // takeRequest returns the first recorded request, showing the gateway path the check used.
        assertEquals("/houtu/grey.getUpdateInfo/1.0", server.takeRequest().getPath());
        // Only the 3.2.0 check opened UpdateActivity, with the response under the data extra; the
        // second call returns null because no other check started an activity.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("3.2.0", ((UpdateResponse) screen.getSerializableExtra("data")).versionName);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDownloadsInPlaceWithBackDisabledAndInstallsOnceAllowed() throws Exception {
        // updateType 2 is the forced update this test drives.
        UpdateResponse response = response(2, signedApk);
        server.enqueue(new MockResponse().setBody(new Buffer().write(signedApk)));
        ActivityController<UpdateActivity> screen = openScreen(response);
        final UpdateActivity activity = screen.get();
        TextView title = activity.findViewById(R.id.update_title);
        // The title joins the response title, V and the versionName 99.0.0.
        assertEquals("新版 V99.0.0", title.getText().toString());
        assertEquals("立即更新", ((TextView) activity.findViewById(R.id.ok_btn)).getText().toString());
        // forced on a mobile network and not configured as forced: the close button shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_btn).getVisibility());

        // onKeyDown returns true, so back is consumed on a forced update and does not close the
        // screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // OK starts the download inside the screen instead of finishing the activity.
        activity.findViewById(R.id.ok_btn).performClick();
        assertFalse(activity.isFinishing());
        // The download is done when the progress bar is gone and OK shows again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE
                        && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
            }
        });
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_txt)).getText().toString());
        // Installing first asks for REQUEST_INSTALL_PACKAGES; Robolectric records this both as a
        // permission request and as a started ACTION_REQUEST_PERMISSIONS activity.
        assertEquals(android.Manifest.permission.REQUEST_INSTALL_PACKAGES,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // The grant is delivered with request code 1000, and the install intent follows it.
        activity.onRequestPermissionsResult(1000, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallIntent(shadowOf(app).getNextStartedActivity());
        // The downloaded apk stays on disk, marked ready for this apkUrl.
        assertTrue(AppUtils.isUpdateFileReady(response.apkUrl));
    }

    @Test
    public void closingOverWifiDownloadsSilentlyWithoutInstalling() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is the case in which closing the screen still downloads in the
        // background.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A one-element array lets the anonymous listener record the cancel call.
        final boolean[] cancelled = new boolean[1];
        UpdateContext.getInstance().setUpdateUi(new UpdateListener() {
            public void onConfirm() {
            }

            public void onCancel() {
                cancelled[0] = true;
            }
        });
        final UpdateResponse response = response(1, signedApk);
        server.enqueue(new MockResponse().setBody(new Buffer().write(signedApk)));
        UpdateActivity activity = openScreen(response).get();
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(cancelled[0]);
        assertTrue(activity.isFinishing());
        // Polls until the background download has written a ready file for apkUrl.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppUtils.isUpdateFileReady(response.apkUrl);
            }
        });
        assertEquals("/apk/full.apk", server.takeRequest().getPath());
        // Nothing was launched: the file was downloaded but not installed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void manualUpdateFallsBackFromAPatchForAnotherApkToTheFullApkAndInstalls() throws Exception {
        UpdateResponse response = response(1, signedApk);
        // The patch is fetched first; its patchSourceMd5 is the md5 of the bytes {9}, not of the
        // installed apk, so the library then falls back to apkUrl, and two replies are queued for
        // those two requests.
        response.patchUrl = server.url("/apk/update.df").toString();
        response.patchMd5 = md5(new byte[]{1, 2, 3});
        response.patchSourceMd5 = md5(new byte[]{9});
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
        server.enqueue(new MockResponse().setBody(new Buffer().write(signedApk)));
        AppUtils.startUpdate(response, false);
        Intent install = waitForStartedActivity();
        assertEquals("/apk/update.df", server.takeRequest().getPath());
        assertEquals("/apk/full.apk", server.takeRequest().getPath());
        assertInstallIntent(install);
    }

    @Test
    public void aPatchForTheInstalledApkIsMergedAndTheMergedApkInstalls() throws Exception {
        byte[] installed = "installed apk".getBytes("UTF-8");
        // Writes a small file as the installed apk and points sourceDir at it, so patchSourceMd5,
        // the md5 of installed, matches the base the library reads.
        File source = new File(app.getFilesDir(), "base.apk");
        Files.write(source.toPath(), installed);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = source.getPath();
        // MergeTest.patch builds a patch that turns installed into signedApk.
        byte[] patch = MergeTest.patch(installed, signedApk);
        UpdateResponse response = response(1, signedApk);
        response.patchUrl = server.url("/apk/update.df").toString();
        response.patchMd5 = md5(patch);
        response.patchSourceMd5 = md5(installed);
        server.enqueue(new MockResponse().setBody(new Buffer().write(patch)));
        AppUtils.startUpdate(response, false);
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The test waits until job 1000 is pending, which shows the patch was downloaded and the
        // merge scheduled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return jobs.getPendingJob(1000) != null;
            }
        });
        // The job scheduler holds the merge work; it and the result service run here as the
        // system would run them.
        File patchFile = AppUtils.getUpdateFile(true);
        // Builds the merge work by hand from the paths the library uses: getUpdateFile(true) for
        // the patch and getUpdateFile(false) for the merged apk.
        Intent work = new Intent().putExtra("merge_config", new MergeConfig.Builder().setOldFilePath(source.getPath())
                .setNewFilePath(AppUtils.getUpdateFile(false).getPath()).setPatchPath(patchFile.getPath())
                .setPatchMD5(response.patchMd5).build());
        run(Robolectric.buildService(MergeService.class).create().get(), "onHandleWork", work);
        // MergeService reports its outcome by starting a service; that intent is taken from the
        // shadow and handled the same way.
        Intent result = shadowOf(app).getNextStartedService();
        run(Robolectric.buildIntentService(MergeResultService.class, result).create().get(), "onHandleIntent", result);
        assertInstallIntent(waitForStartedActivity());
        // Only the patch was requested; the full apk was never fetched.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void anApkNotSignedWithTheAppKeyIsRefused() throws Exception {
        // The unsigned apk carries no signature matching the app's, so the download ends with the
        // failure toast, nothing is launched and no ready file is left.
        final UpdateResponse response = response(1, unsignedApk);
        server.enqueue(new MockResponse().setBody(new Buffer().write(unsignedApk)));
        AppUtils.startUpdate(response, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppUtils.isUpdateFileReady(response.apkUrl));
    }

    @Test
    public void statisticsGoToTheMonitorAgent() throws Exception {
        // Logging is enabled with a console appender so monitor events reach the Android log,
        // where ShadowLog captures them.
        LogConfig.setContext(app);
        LogConfig.setEnabled(true);
        AppenderRegistry.register(new ConsoleLogAppender("append_console"));
        ShadowLog.clear();
        try {
            // The second argument, "1", appears in the logged event as monitorType=1.
            UpdateStatReporter.reportUpdateError(response(1, signedApk), "1");
            String logged = ShadowLog.getLogsForTag("monitor").get(0).msg;
            assertTrue(logged, logged.contains("event[WdUpdate]"));
            assertTrue(logged, logged.contains("apkVersion=99.0.0"));
            assertTrue(logged, logged.contains("monitorType=1"));
        } finally {
            // Clears the logging context so later tests run without it.
            LogConfig.setContext(null);
        }
    }

    /**
     * Builds an update response whose md5 and size match the given apk and whose apkUrl is
     * /apk/full.apk on the mock server; each test passes the update type and may add patch fields.
     */
    private UpdateResponse response(int updateType, byte[] apk) throws Exception {
        UpdateResponse response = new UpdateResponse();
        response.updateType = updateType;
        response.title = "新版";
        response.description = "修复问题";
        response.versionName = "99.0.0";
        response.apkUrl = server.url("/apk/full.apk").toString();
        response.md5 = md5(apk);
        response.apkSize = apk.length;
        return response;
    }

    /**
     * Goes through showUpdateDialog and builds the activity from the intent it started, so the
     * screen gets exactly the extras the library set.
     */
    private ActivityController<UpdateActivity> openScreen(UpdateResponse response) {
        UpdateContext.getInstance().showUpdateDialog(response);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup();
    }

    /**
     * An install is an ACTION_VIEW with the apk MIME type on the FileProvider URI of update.apk
     * under the update_apk root of the app's own authority.
     */
    private void assertInstallIntent(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://" + app.getPackageName() + ".wdupdate.fileprovider/update_apk/update.apk",
                install.getData().toString());
    }

    /**
     * Polls until some activity has been started and returns it; reading it also removes it from
     * the shadow's queue.
     */
    private Intent waitForStartedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Downloads run on the update pool and post to the main thread, which this thread runs.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; each pass runs posted main-thread work, checks the condition, then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails the test once the deadline has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void run(Object service, String method, Intent intent) throws Exception {
        // getDeclaredMethod finds only methods declared on the service's own class that take a
        // single Intent; setAccessible lets invoke call one that is not public.
        Method handler = service.getClass().getDeclaredMethod(method, Intent.class);
        handler.setAccessible(true);
        handler.invoke(service, intent);
    }

    /**
     * Md5Utils computes from a file, so the bytes are first written to a temp file.
     */
    private static String md5(byte[] bytes) throws Exception {
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), bytes);
        return Md5Utils.computeMd5(file);
    }

    /**
     * One key made with the JDK's keytool; the same zip is kept unsigned and signed with it.
     */
    private static synchronized void makeApks() throws Exception {
        // With synchronized, the key and zips are made once per JVM; signedApk is assigned last,
        // so this guard returns only after all three fields are set.
        if (signedApk != null) {
            return;
        }
        File dir = Files.createTempDirectory("apk").toFile();
        File keystore = new File(dir, "test.p12");
        // Runs keytool from the running JDK to make a 2048-bit RSA key in a PKCS12 store.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret",
                "-alias", "app", "-dname", "CN=app", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650")
                .inheritIO().start();
        // A non-zero keytool exit fails setUp before any test body runs.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "secret".toCharArray());
        }
        Certificate[] chain = ks.getCertificateChain("app");
        File unsigned = new File(dir, "unsigned.apk");
        // The apk is a zip with one short classes.dex entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex\n035".getBytes("UTF-8"));
            zip.closeEntry();
        }
        // JarSigner signs with the stored key and its certificate chain, writing the signed copy
        // into memory.
        JarSigner signer = new JarSigner.Builder((PrivateKey) ks.getKey("app", "secret".toCharArray()),
                CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain))).build();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(unsigned)) {
            signer.sign(zip, signed);
        }
        unsignedApk = Files.readAllBytes(unsigned.toPath());
        // The first certificate in the chain belongs to the signing key; setUp installs it as the
        // app's signature.
        signingCert = chain[0].getEncoded();
        signedApk = signed.toByteArray();
    }
}
