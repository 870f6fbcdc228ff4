/*
 * Robolectric tests of request building, in three parts. A SignedRequest sends a form body
 * carrying encoded JSON data, a checksum and signature fields. A MultipartRequest turns its params
 * into form-data parts and reports upload progress. The common device params get fallback values.
 * The send helper pushes a request through HttpStackProvider to a MockWebServer and returns what
 * the server recorded. The form helper splits the URL-encoded body so the fields can be checked
 * one by one.
 */
package com.fenvolin.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fenvolin.net.AppContext;
import com.fenvolin.net.HttpStackProvider;
import com.fenvolin.net.handler.DefaultResponseHandler;
import com.fenvolin.net.multipart.MultipartBody;
import com.fenvolin.net.multipart.ProgressListener;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

	/**
	 * Enqueues a "{}" answer so the exchange completes, waits for onFinish, then returns the
	 * recorded request.
	 */
	private static RecordedRequest send(MockWebServer server, NetRequest request) throws Exception {
		server.enqueue(new MockResponse().setBody("{}"));
		final CountDownLatch done = new CountDownLatch(1);
		HttpStackProvider.execute(request, new DefaultResponseHandler() {
			@Override
			public void onFinish() {
				done.countDown();
			}
		}, 0);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return server.takeRequest();
	}

	/**
	 * Splits on & and on the first = of each pair, decoding only the value; a pair without "="
	 * would make kv[1] throw.
	 */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	@Test
	public void signedRequestSendsEncodedEdataWithCrcSignAndDeviceHeader() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		AppContext.setContext(RuntimeEnvironment.getApplication());
		SignedRequest request = new SignedRequest() {
			@Override
			public String getKid() {
				return "kid-7";
			}

			@Override
			public boolean isEncrypted() {
				return true;
			}

			@Override
			public String encodeData(byte[] cont) {
				// Encoding is Base64 without line breaks, so the test can decode edata back into
				// the JSON plaintext.
				return Base64.encodeToString(cont, Base64.NO_WRAP);
			}
		};
		request.setSigner(new KeyValue() {
			@Override
			public String getName() {
				return "k1";
			}

			@Override
			public String getValue() {
				return "secret";
			}
		});
		// The tag carries the URL this request is posted to.
		request.setTag(server.url("/gw").toString());
		// A header added here ends up inside the body object of the plaintext JSON, as checked
		// below.
		request.addHeader("shop", "s1");
		RecordedRequest sent = send(server, request);
		assertEquals("POST", sent.getMethod());
		assertEquals("1", sent.getHeader("encryType"));
		Map<String, String> fields = form(sent.getBody().readUtf8());
		String plain = new String(Base64.decode(fields.get("edata"), Base64.NO_WRAP), "UTF-8");
		// crc is the MD5 of the plaintext JSON, not of the encoded edata.
		assertEquals(CodecUtils.md5(plain), fields.get("crc"));
		// The signature input is "edata=" plus the encoded edata, then "signid=" plus the signer's
		// value rather than its name. proxysign keeps the last 16 hex characters of that MD5,
		// while the signid field carries the name k1.
		String sign = CodecUtils.md5("edata=" + fields.get("edata") + "signid=secret");
		assertEquals(sign.substring(sign.length() - 16), fields.get("proxysign"));
		assertEquals("k1", fields.get("signid"));
		assertEquals("kid-7", fields.get("kid"));
		assertEquals("android", fields.get("platform"));
		assertEquals("1", fields.get("apiv"));
		JSONObject data = new JSONObject(plain);
		assertEquals("s1", data.getJSONObject("body").getString("shop"));
		JSONObject header = data.getJSONObject("header");
		assertEquals("default_channel", header.getString("channel"));
		assertTrue(header.getString("sessionid").startsWith("ks_3_"));
		server.shutdown();
	}

	@Test
	public void multipartRequestReportsUploadProgress() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		// The MultipartBody starts empty; the note param added below becomes its only form-data
		// part.
		MultipartRequest request = new MultipartRequest(RuntimeEnvironment.getApplication(), server.url("/up").toString(), new MultipartBody());
		request.addHeader("note", "hello");
		final long[] progress = new long[2];
		request.setProgressListener(new ProgressListener() {
			@Override
			public void onProgress(long value, long total) {
				progress[0] = value;
				progress[1] = total;
			}
		});
		RecordedRequest sent = send(server, request);
		assertTrue(sent.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = sent.getBody().readUtf8();
		// The part header names the field, and the value follows a blank line, with CRLF line
		// ends.
		assertTrue(body.contains("name=\"note\"") && body.contains("\r\n\r\nhello\r\n"));
		// A positive total shows the listener was called while the body was written.
		assertTrue(progress[1] > 0);
		// A retry builds the body again, with each param still once.
		java.io.ByteArrayOutputStream again = new java.io.ByteArrayOutputStream();
		request.getBody().writeTo(again);
		// Splitting with limit -1 keeps trailing pieces, so pieces minus one counts occurrences;
		// exactly one means a rebuilt body does not append params again.
		assertEquals(1, again.toString().split("name=\"note\"", -1).length - 1);
		server.shutdown();
	}

	@Test
	public void deviceParamsCarryChannelFallbackAndNetwork() {
		// With no channel or build set up in the test app, the fallback strings come back, and the
		// shadowed network reads as mobile.
		Map<String, String> params = DeviceParams.getCommonParams(RuntimeEnvironment.getApplication());
		assertEquals("default_channel", params.get("channel"));
		assertEquals("default_buildNum", params.get("build"));
		assertEquals("1", params.get("apiv"));
		assertEquals("android", params.get("platform"));
		assertEquals("mobile", params.get("network"));
	}
}
