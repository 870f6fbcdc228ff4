/*
 * Robolectric test that runs three handlers through HttpStackProvider against a local
 * MockWebServer. DefaultResponseHandler receives raw bytes, FileResponseHandler writes the body to
 * a file, and ImageResponseHandler decodes a PNG scaled to fit a bounding size. Each request waits
 * on its own latch, counted down in the handler's onSuccess, so the three steps run one after
 * another over the same server.
 */
package com.fenvolin.net.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.fenvolin.net.HttpStackProvider;
import com.fenvolin.net.request.NetRequest;
import com.fenvolin.net.request.RequestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

	@Test
	public void bytesFileAndSampledBitmapArrive() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		server.enqueue(new MockResponse().setBody("raw"));
		final CountDownLatch bytesDone = new CountDownLatch(1);
		final byte[][] bytes = new byte[1][];
		HttpStackProvider.execute(new RequestBase(RuntimeEnvironment.getApplication(), server.url("/raw").toString()), new DefaultResponseHandler() {
			@Override
			public void onSuccess(NetRequest request, int statusCode, Header[] headers, byte[] responseBody) {
				bytes[0] = responseBody;
				bytesDone.countDown();
			}
		}, 0);
		assertTrue(bytesDone.await(10, TimeUnit.SECONDS));
		assertArrayEquals("raw".getBytes(), bytes[0]);

		server.enqueue(new MockResponse().setBody("file body"));
		// The dl folder is not created by the test, so the file handler has to make it before
		// writing.
		final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.txt");
		final CountDownLatch fileDone = new CountDownLatch(1);
		HttpStackProvider.execute(new RequestBase(null, server.url("/file").toString()), new FileResponseHandler(target) {
			@Override
			public void onSuccess(int statusCode, File response) {
				fileDone.countDown();
			}
		}, 0);
		assertTrue(fileDone.await(10, TimeUnit.SECONDS));
		assertEquals("file body", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

		// A blank 40×20 PNG, written with the JVM's ImageIO, serves as the image body.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
		final CountDownLatch imageDone = new CountDownLatch(1);
		final Bitmap[] bitmap = new Bitmap[1];
		// Bounded to 10×10, the 40×20 image keeps its 2:1 ratio: the width becomes 10 and the
		// height 10 / 2 = 5, as asserted below.
		HttpStackProvider.execute(new RequestBase(null, server.url("/img.png").toString()), new ImageResponseHandler(10, 10) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, Bitmap result) {
				bitmap[0] = result;
				imageDone.countDown();
			}
		}, 0);
		assertTrue(imageDone.await(10, TimeUnit.SECONDS));
		assertEquals(10, bitmap[0].getWidth());
		assertEquals(5, bitmap[0].getHeight());
		// Shut down here because this test starts its own server and the class has no @After.
		server.shutdown();
	}
}
