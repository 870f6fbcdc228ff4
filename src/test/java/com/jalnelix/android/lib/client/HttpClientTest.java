/*
 * Tests the HTTP client abstraction against a local MockWebServer, for both the OkHttp-backed and
 * the HttpURLConnection-backed clients from the factory provider. setUp starts a new server and
 * tearDown shuts it down. Each test queues canned responses, drives the client, and then reads
 * back what the server recorded. The tests cover URL rewriting and header interceptors on a form
 * POST, multipart uploads, downloads with progress for known and chunked lengths, refusal to
 * overwrite a file whose lock another process holds, ByteBuffer bodies, and cancelling an async
 * call by tag. The lock test runs this class's main in a second JVM.
 */
package com.jalnelix.android.lib.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnelix.android.lib.client.core.FormBody;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.HttpClientFactory;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.callback.DownloadCallback;
import com.jalnelix.android.lib.client.core.callback.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Each test has its own server, and takeRequest returns recorded requests in the order they
     * arrived.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static HttpClient client(String factory) {
        // Chooses the backend by its factory key. The second argument is passed as null.
        return HttpClientFactory.PROVIDER.getHttpClientFactory(factory, null).getHttpClient();
    }

    @Test
    public void okhttpPostsAFormThroughRewritersAndHeaderInterceptors() throws Throwable {
        HttpClient client = client(HttpClientFactory.OKHTTP);
        // The rewriter turns /old/form into /new/form before sending, which the recorded path
        // checks.
        client.getInterceptorManager().addGlobalUrlRewriter(url -> url.replace("/old", "/new"));
        client.getInterceptorManager().addGlobalRequestHeaderInterceptor((url, headers) -> headers.put("x-token", "t1"));
        // This adds x-seen to the headers the caller gets back. The server never sends it.
        client.getInterceptorManager().addGlobalResponseHeaderInterceptor((url, headers) -> headers.put("x-seen", "yes"));
        server.enqueue(new MockResponse().setBody("done").addHeader("X-Trace-Id", "abc"));

        Request request = new Request(server.url("/old/form").toString());
        request.setMethod("POST");
        request.setBody(client.createRequestBody(FormBody.create().add("name", "a b").add("k", "&")));
        Response response = client.execute(request);

        RecordedRequest recorded = server.takeRequest();
        assertEquals("/new/form", recorded.getPath());
        assertEquals("t1", recorded.getHeader("x-token"));
        // Form encoding sends a space as '+' and '&' as %26, and keeps the pairs in the order they
        // were added.
        assertEquals("name=a+b&k=%26", recorded.getBody().readUtf8());
        assertEquals(200, response.getStatusCode());
        // The server sends X-Trace-Id but it is read as x-trace-id, and x-seen is read as X-Seen,
        // so header lookup ignores case.
        assertEquals("abc", response.getHeader("x-trace-id"));
        assertEquals("yes", response.getHeader("X-Seen"));
        // The mock server sends neither x-client-identity nor x-sent-millis, so the client adds
        // both to every response it returns.
        assertEquals("okhttp", response.getHeader("x-client-identity"));
        assertNotNull(response.getHeader("x-sent-millis"));
        assertEquals("done", response.getBody().string());

        File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ok.txt");
        Files.write(upload.toPath(), "okhttp-part".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse());
        // The response is closed at once because only the recorded multipart body is checked.
        client.easyUpload(server.url("/old/up").toString(), "doc", "ok.txt", upload).close();
        String multipart = server.takeRequest().getBody().readUtf8();
        assertTrue(multipart.contains("Content-Disposition: form-data; name=\"doc\"; filename=\"ok.txt\""));
        assertTrue(multipart.contains("okhttp-part"));
    }

    @Test
    public void httpUrlConnectionUploadsMultipartFileAndDownloadsWithProgress() throws Throwable {
        HttpClient client = client(HttpClientFactory.HTTPURLCONNECTION);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File upload = new File(dir, "up.txt");
        Files.write(upload.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("ok"));

        Response uploaded = client.easyUpload(server.url("/upload").toString(), "avatar", "up.txt", upload);

        String body = server.takeRequest().getBody().readUtf8();
        assertEquals(200, uploaded.getStatusCode());
        assertEquals("httpurlconnection", uploaded.getHeader("x-client-identity"));
        assertTrue(body.contains("Content-Disposition: form-data; name=\"avatar\"; filename=\"up.txt\""));
        assertTrue(body.contains("file-content"));

        // A repeating 0..255 byte pattern, so any dropped, repeated or reordered block shows up in
        // the array comparison.
        byte[] payload = new byte[50000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(payload)));
        File target = new File(dir, "down.bin");
        // download returns the last progress count, so it must reach the full 50000 bytes.
        assertEquals(50000L, download(client, "/file", target));
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadOfUnknownLengthEndsWithTheWrittenSize() throws Throwable {
        // A chunked body in 4-byte chunks has no Content-Length. "chunked-content" is 15 bytes, so
        // the final progress must equal the bytes actually written.
        server.enqueue(new MockResponse().setChunkedBody("chunked-content", 4));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chunked.txt");
        assertEquals(15L, download(client(HttpClientFactory.OKHTTP), "/chunked", target));
    }

    @Test
    public void downloadFailsAndKeepsTheFileWhileAnotherProcessHoldsItsLock() throws Throwable {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "locked.txt");
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // Starts a second JVM on the same class path running this class's main. It locks target
        // path plus ".lock", which is the file the client must respect.
        Process holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), getClass().getName(), target.getPath() + ".lock").start();
        try {
            // Blocks until the child prints "locked", so the lock is certainly held before the
            // download starts.
            assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
            server.enqueue(new MockResponse().setBody("new"));
            try {
                client(HttpClientFactory.OKHTTP).easyDownloadFile(server.url("/locked").toString(), target);
                fail("written under another process's lock");
            } catch (IOException expected) {
            }
            // The failed download must leave the earlier content "old" untouched.
            assertEquals("old", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        } finally {
            // destroy ends the child, which would otherwise sleep for 60 seconds. The OS lock is
            // released when the process ends.
            holder.destroy();
        }
    }

    /** Run as a second process by the test above: holds the lock on args[0] until it is ended. */
    public static void main(String[] args) throws Exception {
        // FileOutputStream creates or truncates the file, and lock() takes an exclusive lock on
        // the whole channel. The stream is never closed, so the lock lasts until the process
        // exits.
        new FileOutputStream(args[0]).getChannel().lock();
        // Printed only after lock() has returned. The parent waits for this exact line.
        System.out.println("locked");
        Thread.sleep(60000);
    }

    /** Downloads the path into target and gives the last progress reported. */
    private long download(HttpClient client, String path, File target) throws InterruptedException {
        // Only onSuccess releases the latch. A failure just prints its trace, so the 10-second
        // await then times out and the assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        // AtomicReference because progress callbacks may run on another thread than the one that
        // reads the result.
        AtomicReference<Long> lastProgress = new AtomicReference<>(0L);
        client.easyDownloadFileAsync(server.url(path).toString(), target, new DownloadCallback() {
            @Override
            public void onSuccess(Response response, File out) {
                done.countDown();
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onDownloadProgress(long downloaded, long totalBytes, float percent, long speed) {
                lastProgress.set(downloaded);
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return lastProgress.get();
    }

    @Test
    public void byteBufferBodyIsSentAndCancelByTagFailsTheCall() throws Throwable {
        HttpClient client = client(HttpClientFactory.OKHTTP);
        server.enqueue(new MockResponse().setBody("echo"));
        ByteBuffer buffer = ByteBuffer.wrap("xxpayload".getBytes(StandardCharsets.UTF_8));
        // Position 2 skips "xx", so only the remaining "payload" may be sent. This shows the body
        // uses the bytes from the buffer's position onward.
        buffer.position(2);
        Request post = new Request(server.url("/bytes").toString());
        post.setMethod("PUT");
        post.setBody(client.createRequestBody("application/octet-stream", buffer));
        client.execute(post).close();
        RecordedRequest recorded = server.takeRequest();
        assertEquals("payload", recorded.getBody().readUtf8());
        assertEquals("application/octet-stream", recorded.getHeader("content-type"));

        // Headers are delayed 3 seconds, so the call is still waiting when it is cancelled. The
        // 2-second await below would expire before a normal response could arrive.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        Request slow = new Request(server.url("/slow").toString());
        slow.setMethod("GET");
        slow.setTag("slow-tag");
        CountDownLatch failed = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        client.executeAsync(slow, new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
            }

            @Override
            public void onFail(Throwable e) {
                error.set(e);
                failed.countDown();
            }
        });
        // takeRequest blocks until the server has the request, so the cancel reaches a call that
        // is already in flight.
        server.takeRequest();
        client.cancel("slow-tag");
        assertTrue(failed.await(2, TimeUnit.SECONDS));
        assertTrue(error.get() instanceof java.io.IOException);
        // Cancelling by tag must also mark the Request object itself as canceled.
        assertTrue(slow.isCanceled());
    }
}
