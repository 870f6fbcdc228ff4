/*
 * Robolectric tests for WDUpload over OkHttp against a MockWebServer. setUp points the upload.host
 * property at the server and writes a small text file, and request() builds a plain-HTTP document
 * upload of that file that each test adjusts as needed. The tests cover a synchronous upload and
 * its parsed result, a server error and a missing file each turned into UploadException codes, and
 * a batch upload whose results arrive in order on the main looper thread.
 */
package com.jalnelix.android.lib.protocol.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import android.os.Looper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WDUploadTest {

    private MockWebServer server;
    private Context context;
    private File file;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The property holds host and port without a scheme.
        System.setProperty("upload.host", "127.0.0.1:" + server.getPort());
        context = RuntimeEnvironment.getApplication();
        file = new File(context.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "live notes".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        // Resetting the property moves the host away from this server's port after each test.
        System.setProperty("upload.host", "localhost:9");
        server.shutdown();
    }

    /**
     * Each call builds a new request, so a test can clear or replace its file without affecting
     * other tests.
     */
    private WDUploadRequest request() {
        return WDUpload.getInstance().createRequest().context(context).scope("peltevan").file(file)
                .fileType(UploadFileType.DOC).https(false).useOkHttp(context);
    }

    @Test
    public void fileIsPostedAndTheResultParsed() throws Exception {
        // Status code 200 in the JSON body marks success, and key, state and url are read from
        // result.
        server.enqueue(new MockResponse().setBody(
                "{\"status\":{\"code\":200,\"message\":\"OK\"},\"result\":{\"key\":\"k1\",\"state\":1,\"url\":\"http://cdn/notes.txt\"}}"));
        UploadResult result = WDUpload.getInstance().uploadSync(request());
        assertEquals(200, result.getCode());
        assertEquals("k1", result.getKey());
        assertEquals("http://cdn/notes.txt", result.getUrl());

        RecordedRequest sent = server.takeRequest();
        // Only the prefix is checked, so the value that follows fileType= is not fixed by this
        // test.
        assertTrue(sent.getPath(), sent.getPath().startsWith("/upload/v3/direct?scope=peltevan&fileType="));
        assertTrue(sent.getHeader("Content-Type").startsWith("multipart/form-data"));
        // a document goes up zipped by the default transformer
        String body = sent.getBody().readUtf8();
        // PK is the signature at the start of a zip entry, and the file name appears inside the
        // archive. Together they show the form field named file holds the zipped document.
        assertTrue(body, body.contains("name=\"file\"") && body.contains("PK") && body.contains("notes.txt"));
    }

    @Test
    public void serverErrorCodeBecomesAnUploadException() throws Exception {
        // A JSON status code of 500 must surface as an UploadException carrying that code and
        // message, even though the HTTP status is 200.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":500,\"message\":\"busy\"}}"));
        try {
            WDUpload.getInstance().uploadSync(request());
            fail();
        } catch (UploadException e) {
            assertEquals(500, e.getCode());
            assertEquals("busy", e.getMessage());
        }
    }

    @Test
    public void requestWithoutAFileIsRefused() {
        try {
            // Clearing the single file must be rejected with code -200008.
            WDUpload.getInstance().uploadSync(request().file(null));
            fail();
        } catch (UploadException e) {
            assertEquals(-200008, e.getCode());
        }
    }

    @Test
    public void batchUploadReportsEveryFileOnTheUiThread() throws Exception {
        File second = new File(context.getCacheDir(), "plan.txt");
        Files.write(second.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
        // Two responses are queued in order, one per file, so the first file should get cdn/1 and
        // the second cdn/2.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":200},\"result\":{\"url\":\"http://cdn/1\"}}"));
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":200},\"result\":{\"url\":\"http://cdn/2\"}}"));
        final AtomicReference<List<UploadResult>> results = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // The single file is cleared so that only the files list is uploaded, and
        // callbackOnUI(true) is expected to deliver the batch callback on the main thread.
        WDUpload.getInstance().uploadBatchAsync(request().file(null).files(Arrays.asList(file, second)).callbackOnUI(true)
                .batchCallback(new WDUploadBatchCallback() {
                    public void onBatchSuccess(List<File> files, List<UploadResult> uploadResultList) {
                        thread.set(Thread.currentThread());
                        results.set(uploadResultList);
                    }

                    public void onBatchError(List<File> successFileList, File file, UploadException e) {
                    }

                    public void onBatchFinish(List<File> successFileList) {
                    }
                }));
        // Up to 500 rounds of 10 ms, idling the main looper so a posted batch callback can run.
        for (int i = 0; i < 500 && results.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, results.get().size());
        assertEquals("http://cdn/1", results.get().get(0).getUrl());
        assertEquals("http://cdn/2", results.get().get(1).getUrl());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        // Exactly one request per file reached the server.
        assertEquals(2, server.getRequestCount());
    }
}
