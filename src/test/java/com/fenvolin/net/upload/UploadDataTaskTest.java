/*
 * Robolectric tests of UploadDataTask sending a 600 KiB image file in parts to a MockWebServer.
 * Each part is a multipart POST whose "param" field holds JSON describing the split. The server
 * answers each part, and the last answer carries the image URLs. The upload helper runs a task
 * with the BLOCK policy and waits for the listener's success or failure; param pulls the JSON back
 * out of a recorded request. The second test checks that a failed upload, retried for the same
 * path, resumes at the failed part under the same seq_id.
 */
package com.fenvolin.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolin.net.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadDataTaskTest {
	private final MockWebServer server = new MockWebServer();
	private File file;

	/** Keeps the outcome of one upload task. */
	static class Outcome implements UploadListener {
		/**
		 * Counted down by either onSuccess or onFailure, so the wait ends on whichever outcome
		 * comes.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		MediaType.UploadResult result;
		Throwable error;
		long progress;
		/**
		 * Fraction from the latest onProgress call; above 0.99 once the whole file has gone up.
		 */
		double share;

		public void onStart() {
		}

		public void onFailure(String filePath, Throwable error) {
			this.error = error;
			done.countDown();
		}

		public void onSuccess(String filePath, MediaType.UploadResult result) {
			this.result = result;
			done.countDown();
		}

		public void onProgress(long percent, long total) {
			progress = percent;
			// The double cast keeps the fraction; integer division would give 0 until the very
			// last call.
			share = (double) percent / total;
		}
	}

	@Before
	public void setUp() throws Exception {
		server.start();
		// The field is static, so every later image upload in the process goes to this test's
		// server.
		UploadUrls.imageUploadUrl = server.url("/image").toString();
		// A new path each test: the upload caches are kept by path for the whole process.
		file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		// 600 × 1024 = 614400 bytes, which the task splits into two parts (split_num 2 below).
		byte[] data = new byte[600 * 1024];
		Arrays.fill(data, (byte) 7);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private Outcome upload() throws Exception {
		Outcome outcome = new Outcome();
		new UploadDataTask(RuntimeEnvironment.getApplication(), file.getPath(), new ImageMediaType(),
				UploadDataHelper.UploadPolicy.BLOCK, null, null, outcome).run();
		assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
		return outcome;
	}

	private static JSONObject param(RecordedRequest request) throws Exception {
		String body = request.getBody().readUtf8();
		int start = body.indexOf("name=\"param\"");
		start = body.indexOf("{", start);
		// Takes the text from the first "{" after the part name up to the end of that line, so the
		// JSON must be written on one line.
		return new JSONObject(body.substring(start, body.indexOf("\r\n", start)));
	}

	@Test
	public void fileGoesUpInPartsAndGivesImageUrls() throws Exception {
		// The first answer only acknowledges part 1; the second, with all_succuss and the URLs,
		// completes the upload.
		server.enqueue(new MockResponse().setBody("{\"result\":{\"ret_code\":\"0\"}}"));
		server.enqueue(new MockResponse().setBody("{\"result\":{\"ret_code\":\"0\",\"all_succuss\":\"2\",\"big\":\"http://b/1.jpg\",\"small\":\"http://s/1.jpg\"}}"));
		Outcome outcome = upload();
		ImageMediaType.ImageResult urls = (ImageMediaType.ImageResult) outcome.result;
		assertEquals("http://b/1.jpg", urls.bigUrl);
		assertEquals("http://s/1.jpg", urls.smallUrl);
		JSONObject first = param(server.takeRequest());
		JSONObject second = param(server.takeRequest());
		assertEquals("2", first.getString("split_num"));
		// Part indices start at 1.
		assertEquals(1, first.getInt("cur_idx"));
		assertEquals(2, second.getInt("cur_idx"));
		assertEquals(first.getString("seq_id"), second.getString("seq_id"));
		assertEquals(NetUtils.md5OfFile(file), first.getString("md5_all"));
		// md5_cur is computed for each part, and the test expects the two parts to give different
		// values.
		assertNotEquals(first.getString("md5_cur"), second.getString("md5_cur"));
		assertEquals(".jpg", first.getString("extend"));
		assertTrue(outcome.share > 0.99);
	}

	@Test
	public void failedUploadResumesUnderTheSameSeqId() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"result\":{\"ret_code\":\"0\"}}"));
		// Part 2 is rejected with ret_code 9, and its ret_msg becomes the failure message.
		server.enqueue(new MockResponse().setBody("{\"result\":{\"ret_code\":\"9\",\"ret_msg\":\"busy\"}}"));
		Outcome failed = upload();
		assertEquals("busy", failed.error.getMessage());
		// The task records its seq_id on its own thread right after the failure callback returns.
		Thread.sleep(500);
		String seqId = param(server.takeRequest()).getString("seq_id");
		server.takeRequest();

		// Only one answer is queued, because the retry sends only part 2 now that part 1 has gone
		// through.
		server.enqueue(new MockResponse().setBody("{\"result\":{\"ret_code\":\"0\",\"all_succuss\":\"2\",\"big\":\"b\",\"small\":\"s\"}}"));
		assertEquals("b", ((ImageMediaType.ImageResult) upload().result).bigUrl);
		JSONObject resumed = param(server.takeRequest());
		assertEquals(seqId, resumed.getString("seq_id"));
		// The upload resumes at part 2 instead of starting over.
		assertEquals(2, resumed.getInt("cur_idx"));
	}
}
