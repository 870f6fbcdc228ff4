/*
 * Robolectric tests of HttpStackProvider.execute against a local MockWebServer. They cover
 * redirects with cookies, query and form encoding, gzip decoding, merging of identical in-flight
 * requests, and the error codes RequestFailure derives from failures. Each test enqueues canned
 * responses and fires a request with a handler. It then blocks on a latch until the handler
 * finishes and reads what the server recorded with takeRequest, in arrival order. The server is
 * started before every test and shut down after it.
 */
package com.fenvolin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvolin.net.excepiton.NetworkError;
import com.fenvolin.net.handler.DefaultResponseHandler;
import com.fenvolin.net.handler.RequestFailure;
import com.fenvolin.net.handler.TextReponseHandler;
import com.fenvolin.net.request.NetRequest;
import com.fenvolin.net.request.RequestBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpStackProviderTest {
	/**
	 * JUnit makes a new instance per test, so each test gets a fresh server with an empty response
	 * queue and request log.
	 */
	private final MockWebServer server = new MockWebServer();

	/** Collects the text callbacks of one request. */
	static class TextResult extends TextReponseHandler {
		/**
		 * Counted down only in onFinish, so await waits for the finish callback on both the
		 * success and failure paths before the fields are read.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String text;
		int status;
		/**
		 * Stays null unless onFailure runs; it is then handed to RequestFailure to classify.
		 */
		Throwable error;

		@Override
		public void onSuccess(NetRequest request, int statusCode, Header[] headers, String responseString) {
			status = statusCode;
			text = responseString;
		}

		@Override
		public void onFailure(NetRequest request, int statusCode, Header[] headers, String responseString, Throwable error) {
			status = statusCode;
			text = responseString;
			this.error = error;
		}

		@Override
		public void onFinish() {
			done.countDown();
		}

		TextResult await() throws InterruptedException {
			// Fails the test if no finish callback arrives within ten seconds, instead of hanging
			// the run.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void getFollowsRedirectWithCookieAndFormPostSendsParams() throws Exception {
		// The redirect sets a cookie, and the follow-up request to /next must send it back.
		server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/next"))
				.setHeader("Set-Cookie", "sid=42"));
		server.enqueue(new MockResponse().setBody("landed"));
		RequestBase get = new RequestBase(RuntimeEnvironment.getApplication(), server.url("/start").toString());
		// For a GET, addHeader pairs go into the query string: "a b" arrives form-encoded as q=a+b
		// on /start.
		get.addHeader("q", "a b");
		TextResult result = new TextResult();
		HttpStackProvider.execute(get, result, 0);
		assertEquals("landed", result.await().text);
		assertEquals("/start?q=a+b", server.takeRequest().getPath());
		RecordedRequest next = server.takeRequest();
		assertEquals("/next", next.getPath());
		assertEquals("sid=42", next.getHeader("Cookie"));

		// A Location given as a path is taken on the server that answered.
		server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/moved"));
		server.enqueue(new MockResponse().setBody("moved"));
		TextResult moved = new TextResult();
		HttpStackProvider.execute(new RequestBase(RuntimeEnvironment.getApplication(), server.url("/old").toString()), moved, 0);
		assertEquals("moved", moved.await().text);
		// Discards the /old request so the next take returns the redirected one.
		server.takeRequest();
		assertEquals("/moved", server.takeRequest().getPath());

		server.enqueue(new MockResponse().setBody("posted"));
		// Built with 1, the request goes out as POST with its addHeader pairs as a form body, here
		// name=shop.
		RequestBase post = new RequestBase(RuntimeEnvironment.getApplication(), 1, server.url("/form").toString());
		post.addHeader("name", "shop");
		TextResult posted = new TextResult();
		HttpStackProvider.execute(post, posted, 1);
		assertEquals("posted", posted.await().text);
		RecordedRequest form = server.takeRequest();
		assertEquals("POST", form.getMethod());
		assertEquals("name=shop", form.getBody().readUtf8());
		assertTrue(form.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));

		// A POST without params, to an address given without its scheme.
		server.enqueue(new MockResponse().setBody("bare"));
		TextResult bare = new TextResult();
		HttpStackProvider.execute(new RequestBase(RuntimeEnvironment.getApplication(), 1, server.url("/bare").toString().substring(7)), bare, 1);
		assertEquals("bare", bare.await().text);
		assertEquals("POST", server.takeRequest().getMethod());
	}

	@Test
	public void gzipBodyIsUndone() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("unzipped text".getBytes("UTF-8"));
		gzip.close();
		// The body is raw gzip bytes marked with Content-Encoding: gzip, so the handler sees
		// "unzipped text" only if the stack inflates it.
		server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(zipped.toByteArray())));
		RequestBase get = new RequestBase(RuntimeEnvironment.getApplication(), server.url("/z").toString());
		get.addDefaultHeader("Accept-Encoding", "gzip");
		TextResult result = new TextResult();
		HttpStackProvider.execute(get, result, 0);
		assertEquals("unzipped text", result.await().text);
	}

	@Test
	public void identicalRequestsInFlightAreMerged() throws Exception {
		server.enqueue(new MockResponse().setBody("once"));
		final List<Runnable> queued = new ArrayList<>();
		// Queues the work instead of running it, so the second request is submitted while the
		// first is still pending.
		Executor later = new Executor() {
			@Override
			public void execute(Runnable command) {
				queued.add(command);
			}
		};
		String url = server.url("/same").toString();
		TextResult first = new TextResult();
		TextResult second = new TextResult();
		HttpStackProvider.execute(new RequestBase(null, url), first, later);
		HttpStackProvider.execute(new RequestBase(null, url), second, later);
		// The second identical request joins the first instead of queuing a task of its own.
		assertEquals(1, queued.size());
		// Running the single task on the test thread answers both handlers from one server
		// response.
		queued.get(0).run();
		assertEquals("once", first.await().text);
		assertEquals("once", second.await().text);
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void failuresCarryTheirErrorCodes() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
		RequestBase get = new RequestBase(null, server.url("/err").toString());
		TextResult result = new TextResult();
		HttpStackProvider.execute(get, result, 0);
		result.await();
		// A 500 still reaches onFailure with its status and body kept.
		assertEquals(500, result.status);
		assertEquals("down", result.text);
		// RequestFailure maps this 500 failure to code 19.
		assertEquals(19, new RequestFailure(get, result.status, result.error).getErrorCode());

		// With the server shut down, the next request fails before any response arrives.
		server.shutdown();
		RequestBase refused = new RequestBase(null, server.url("/gone").toString());
		final CountDownLatch failed = new CountDownLatch(1);
		final Throwable[] error = new Throwable[1];
		final byte[][] body = new byte[1][];
		HttpStackProvider.execute(refused, new DefaultResponseHandler() {
			@Override
			public void onFailure(NetRequest request, int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				error[0] = e;
				body[0] = responseBody;
				failed.countDown();
			}
		}, 0);
		assertTrue(failed.await(10, TimeUnit.SECONDS));
		assertTrue(error[0] instanceof NetworkError);
		// No response came back, so no body bytes are handed to the handler.
		assertNull(body[0]);
		// More mappings: a NetworkError with status -1 gives 16, a JSONException on status 200
		// gives 21, and status 7 with a message keeps 7 as the code.
		assertEquals(16, new RequestFailure(refused, -1, error[0]).getErrorCode());
		assertEquals(21, new RequestFailure(refused, 200, new org.json.JSONException("x")).getErrorCode());
		assertEquals(7, new RequestFailure(refused, 7, "proxy").getErrorCode());
	}
}
