package com.peltevan.direct.business.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevan.direct.library.librarybase.util.PageRouter;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local gateway for the screens' tests (the thor.host setting points at it): each API whose name
 * a request path contains answers its given result, any other a success without data. Pages are
 * opened by their names, as the program does. The upload server is local too (see startUploadServer).
 */
public class LocalGateway extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    public final Map<String, String> answers = new ConcurrentHashMap<>();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String result = "{}";
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getPath().contains(answer.getKey())) {
                        result = answer.getValue();
                    }
                }
                return new MockResponse().setBody("{\"status\":{\"code\":0},\"result\":" + result + "}");
            }
        });
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        // answers still on their way reach this test's main looper, not the next test's
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("thor.host", "http://localhost:9");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /**
     * A local upload server for a test class (@ClassRule; the upload.host setting points at it). It
     * speaks HTTPS with a certificate made here, which the JVM is told to trust (the JDK's own TLS
     * serves both ends, so the test class runs with Conscrypt off).
     */
    public static class UploadServer extends ExternalResource {

        public final MockWebServer server = new MockWebServer();

        @Override
        protected void before() throws Throwable {
            File dir = Files.createTempDirectory("tls").toFile();
            File keys = new File(dir, "keys.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(0, keytool.waitFor());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new FileInputStream(keys), "secret".toCharArray());
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("local", keyStore.getCertificate("local"));
            File trust = new File(dir, "trust.p12");
            try (FileOutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, "secret".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, "secret".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            server.useHttps(tls.getSocketFactory(), false);
            server.start();
            System.setProperty("upload.host", "127.0.0.1:" + server.getPort());
        }

        @Override
        protected void after() {
            System.setProperty("upload.host", "localhost:9");
            try {
                server.shutdown();
            } catch (Exception ignored) {
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the page by its name and starts the activity the router asked for. */
    public static <T extends Activity> T open(String page, Class<T> type, android.os.Bundle extras) {
        PageRouter.open(app(), page, extras);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The class name of the next activity started, or null. */
    public static String nextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /**
     * The views of a shown tree that the code listens to and that are on screen but have no size, or
     * show neither a word nor an image; the touch areas around a sheet only need a size. Given the
     * part of the window below a top bar, the views with an app's id (those the code looks up) count
     * too, as does any of them that lies outside that part.
     */
    public static List<String> blankControls(View view, Rect belowBar) {
        List<String> blank = new ArrayList<>();
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        boolean lookedUp = belowBar != null && view.getId() >>> 24 == 0x7f;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if ((view.hasOnClickListeners() || lookedUp) && view.isShown() && (view.getWidth() == 0 || view.getHeight() == 0
                || lookedUp && !belowBar.contains(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight())
                || view.hasOnClickListeners() && !name.equals("touch_outside") && !showsSomething(view))) {
            blank.add(name);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            blank.addAll(blankControls(((ViewGroup) view).getChildAt(i), belowBar));
        }
        return blank;
    }

    private static boolean showsSomething(View view) {
        boolean shows = view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        for (int i = 0; !shows && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            shows = child.getVisibility() == View.VISIBLE && showsSomething(child);
        }
        return shows;
    }

    /** The part of the window below the bar that holds the given top bar. */
    public static Rect belowTheBar(View topbar) {
        View bar = (View) topbar.getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        return new Rect(0, at[1] + bar.getHeight(), bar.getRootView().getWidth(), bar.getRootView().getHeight());
    }
}
