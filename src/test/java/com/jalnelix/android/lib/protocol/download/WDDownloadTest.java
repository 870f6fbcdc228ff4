/*
 * Robolectric tests for WDDownload over OkHttp against a MockWebServer. The single-file test
 * checks that an asynchronous download writes the body to the destination and delivers onSuccess
 * on the main looper thread. The multi-part test serves byte ranges and checks that the joined
 * file matches the source byte for byte.
 */
package com.jalnelix.android.lib.protocol.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WDDownloadTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // useOkHttp is called on the shared instance before each test, so every download below
        // goes through OkHttp.
        WDDownload.getInstance().useOkHttp();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void singleDownloadWritesTheFileAndCallsBackOnTheUiThread() throws Exception {
        server.enqueue(new MockResponse().setBody("poster bytes"));
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        // Holds the File on success or the Throwable on failure, so a single null check ends the
        // wait.
        final AtomicReference<Object> done = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        WDDownload.getInstance().singleDownloadAsync(server.url("/poster.png").toString(), dest,
                new WDSingleDownloadUICallback() {
                    public void onDownloadProgress(long cellMb, long length, float progress, long speed) {
                    }

                    public void onFail(Throwable e) {
                        done.set(e);
                    }

                    public void onSuccess(File file, long costTime) {
                        thread.set(Thread.currentThread());
                        done.set(file);
                    }
                });
        // Up to 500 rounds of 10 ms; idling the main looper runs the callback if it was posted
        // there.
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(done.get());
        // Canonical paths are compared, so a different spelling of the same file's path still
        // passes.
        assertEquals(dest.getCanonicalPath(), ((File) done.get()).getCanonicalPath());
        // The success callback must run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("poster bytes", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void multiDownloadJoinsThePartsInOrder() throws Exception {
        // The bytes repeat every 251 positions, so a part written at the wrong offset changes the
        // content and fails the array comparison.
        final byte[] content = new byte[300000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                String range = request.getHeader("Range");
                // A request without a Range header gets only the total length and Accept-Ranges:
                // bytes, which advertise that ranges can be fetched.
                if (range == null) {
                    return new MockResponse().setHeader("Content-Length", content.length).setHeader("Accept-Ranges", "bytes");
                }
                // Parses bytes=start-end. An open end such as bytes=200000- runs to the last byte,
                // 299999.
                String[] bounds = range.substring("bytes=".length()).split("-");
                int start = Integer.parseInt(bounds[0]);
                int end = bounds.length > 1 && !bounds[1].isEmpty() ? Integer.parseInt(bounds[1]) : content.length - 1;
                // For example, bytes=0-99999 returns 206 with Content-Range bytes 0-99999/300000
                // and the first 100000 bytes of the array.
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + content.length)
                        .setBody(new okio.Buffer().write(content, start, end - start + 1));
            }
        });
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.mp4");
        final AtomicReference<Object> done = new AtomicReference<>();
        // The sync call returns only when it has finished, so done is read right after it without
        // polling; three parts are requested.
        WDDownload.getInstance().multiDownloadSync(server.url("/video.mp4").toString(), 3, dest, new WDMultiDownloadCallback() {
            public void onPartSuccess(int i, File file, long downloadSize, long startOffset) {
            }

            public void onPartFail(int i, Throwable e) {
            }

            public void onPartDownloadProgress(int taskNum, long doneLen, long length, float progress, long speed) {
            }

            public void onDownloadProgress(int done, int length, float speed, long taskSpeed) {
            }

            public void onFail(Throwable e) {
                done.set(e);
            }

            public void onSuccess(File file, long costTime) {
                done.set(file);
            }
        });
        assertNotNull(done.get());
        // Checking the class rules out a Throwable stored by onFail.
        assertEquals(File.class, done.get().getClass());
        org.junit.Assert.assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
    }
}
