/*
 * Reads a whole response body into a pooled byte buffer and returns it as a byte array, leaving
 * every listener callback empty so subclasses can override only what they need. parseResponse
 * reads in 1024-byte chunks and publishes progress after each one. It returns null as soon as the
 * progressor reports cancellation, and otherwise records the body length and processing time as
 * request headers and reports bodies whose declared length is above 500000 to the monitor.
 * prepareResponseData is the hook for transforming the bytes, and here it passes them through
 * unchanged.
 */
package com.fenvolin.net.handler;

import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.ProgressPublisher;
import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.request.NetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class DefaultResponseHandler extends IResponseHandler<byte[]> {
	protected static Logger logger = Logger.getLogger("kdnet");
	protected static int DEFAULT_POOL_SIZE = 4096;

	@Override
	public void onCancel() {
	}

	@Override
	public void onFailure(NetRequest request, int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
	}

	@Override
	public void onFinish() {
	}
	
	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onRetry(RequestError error) {

	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(NetRequest request, int statusCode, Header[] headers, byte[] responseBody) {

	}

	@Override
	public byte[] parseResponse(NetRequest request, Header[] headers, InputStream is, int contentLength, 
			ProgressPublisher progressor) throws Exception {

		byte[] result = null;

		// inital a bytepool
		ByteArrayPool pool = new ByteArrayPool(DEFAULT_POOL_SIZE);

		PooledByteArrayOutputStream responseBuffer = new PooledByteArrayOutputStream(pool, contentLength);
		byte tmp[] = null;
		try {
			// Content has been received AND has to be buffered
			if (is == null) {
				throw new IOException("obtain nothing，something is wrong");
			}

			tmp = pool.acquire(1024);
			int count = 0;
			int total = 0;
			// The read happens before the cancellation test, so a chunk read after cancellation is
			// dropped rather than written.
			while ((count = is.read(tmp)) != -1 && !(progressor != null && progressor.isCancelled())) {
				responseBuffer.write(tmp, 0, count);
				total += count;

				// refresh progress
				if (progressor != null && !progressor.isCancelled()) {
					publishProgress(total, contentLength);
				}
			}

			// cancelled?
			if (progressor != null && progressor.isCancelled()) {
				// A cancelled read yields null instead of a partial body, and the finally block
				// still releases the buffers.
				return null;
			}

			result = responseBuffer.toByteArray();

			if (result != null) {
				request.setHeader("response_length", result.length + "");
				// The size check uses the declared contentLength, not the number of bytes actually
				// read.
				if (contentLength > 500000) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("url", request.getUrl() + "-[size:" + contentLength + "]");
					AppMonitorAgaent.trackEvent("response_tooLarge", params, true);
				}
			}

			// deal with the response data
			long stime = SystemClock.uptimeMillis();
			// The time spent in the subclass hook is stored in the dealwith_time header in
			// milliseconds.
			result = prepareResponseData(request, headers, result);
			long etime = SystemClock.uptimeMillis();
			request.setHeader("dealwith_time", (etime - stime) + "");
		} catch (OutOfMemoryError oe) {
			// Handling the memory overflow of exception.
			System.gc();
			// Running out of memory while buffering is turned into an IOException, so callers see
			// it the same way as other read failures.
			throw new IOException("HTTP entity too large to be buffered in memory");
		} finally {
			// This runs on every exit path, including the early null return; tmp is still null
			// here when the input stream was null.
			pool.release(tmp);
			responseBuffer.close();
		}

		return result;
	}

	/**
	 * 处理一些处理数据的业务
	 * 
	 * @param request 请求
	 * @param headers 头部
	 * @param resp 返回数据
	 * @return 返回原始数据
	 * @throws Exception
	 */
	public byte[] prepareResponseData(NetRequest request, Header[] headers, byte[] resp)
			throws Exception {
		return resp;
	}

}
