/*
 * Runs the feedback page against a plain-HTTP MockWebServer that serves both thor.host and
 * upload.host; setUp points both settings at it and tearDown points them back at localhost:9. The
 * test writes one log file into the app's external files dir, taps the upload card, and checks
 * that the zip is written next to the log folder. It then polls the main looper until a toast
 * appears and checks that it is the upload-error text.
 */
package com.peltevan.direct.business.main.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltevan.direct.R;
import com.peltevan.direct.library.librarybase.util.PageRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The feedback page zips the stream SDK's log folder and uploads it. The upload goes over HTTPS,
 * which the local server does not speak, so the page reports the upload error.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * A fresh server for each test instance: started in setUp, shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        System.setProperty("upload.host", "127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("thor.host", "http://localhost:9");
        System.setProperty("upload.host", "localhost:9");
        server.shutdown();
    }

    @Test
    public void logFolderIsZippedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PageRouter.open(app, "MTFeedbackPage");
        Intent intent = shadowOf(app).getNextStartedActivity();
        MTFeedbackActivity feedback = Robolectric.buildActivity(MTFeedbackActivity.class, intent).setup().get();

        // The page reads its logs from log/liteav under the external files dir and writes
        // liteav.zip beside that folder.
        File logs = new File(feedback.getExternalFilesDir(""), "log/liteav");
        logs.mkdirs();
        Files.write(new File(logs, "push.log").toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        feedback.findViewById(R.id.cv_log_upload).performClick();

        // The zip is checked without idling, so it must be written by the time the click returns.
        assertTrue(new File(logs.getParentFile(), "liteav.zip").length() > 0);
        // Polls at most 200 times, each round 50 ms of looper time plus 100 ms of real sleep
        // (about 30 s in all), waiting for the upload thread's toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(100);
        }
        // The toast text is passed as the failure message, so it is printed if the prefix check
        // fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上传出错("));
    }
}
