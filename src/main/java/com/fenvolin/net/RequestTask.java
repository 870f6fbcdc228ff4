/*
 * Runs one HTTP request on a worker thread: it retries transient failures, follows redirects,
 * decompresses gzip bodies and hands the result to a response handler and to any follower tasks
 * that share the request. run calls performRequest, which loops over attempts through
 * followRedirects on a single HTTP stack, then sends success, failure or retry callbacks and
 * finally removes the task from TaskDispatcher. Timing, retry count and outcome are written into
 * the request's own headers ("retry_count", "request_consume", "request_result"), and
 * reportMonitor and reportError read them back. isCanceled gates every callback path, and cancel
 * callbacks fire at most once.
 */
package com.fenvolin.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.lib.monitor.MonitorConstants;
import com.fenvolin.lib.monitor.NetMonitorInfo;
import com.fenvolin.net.excepiton.NetworkError;
import com.fenvolin.net.excepiton.NoConnectionError;
import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.excepiton.ServerError;
import com.fenvolin.net.excepiton.TimeoutError;
import com.fenvolin.net.handler.IResponseHandler;
import com.fenvolin.net.handler.DefaultRedirectHandler;
import com.fenvolin.net.handler.RedirectHandler;
import com.fenvolin.net.request.NetRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Tasks order by request timeout and then by retry count (see comparePriority), so a priority
 * queue can hold them; followers are other tasks for the same request whose handlers receive this
 * task's outcome instead of running their own request.
 */
class RequestTask<T> implements Comparable, Runnable{

	protected Logger logger = NetUtils.getLogger();

	/** 请求是否被取消 */
	private volatile boolean canceled = false;

	/** 请求取消是否被通知 */
	private volatile boolean canceledNotified = false;

	/**
	 * Set only after a run that was not canceled; once true, notifyCancelOnce no longer fires
	 * cancel callbacks.
	 */
	private volatile boolean finished = false;

	/**
	 * Milliseconds of uptime. A request that takes longer than this is logged at error level
	 * instead of verbose; it is not aborted.
	 */
	private static int slowThreshold = 5000;
	/** 最大重试次数 */
	private static int maxRetries = 5;
	/** 重定向次数 */
	private int redirectCount = 0;

	/** http请求处理 */
	private HttpStack httpStack;

	/** 请求对象 */
	private NetRequest request;

	/** 响应处理对象 */
	private IResponseHandler<T> responseHandler;

	/** 从属于这个请求任务的其他请求对象 */
	private final List<RequestTask> followers = new  LinkedList<RequestTask>();

	/******************************************Runnable*************************************************/

	@Override
	public void run() {
		// A task with no request does nothing but leave the dispatcher, so it doesn't stay
		// registered.
		if (request == null) {
			TaskDispatcher.removeTask(this);
			return;
		}
		logger.verbose("Ready to perform a task：" + request.getUrl());

		// A missing handler is a setup error, so the task throws; it does not report a failure,
		// and removeTask is never reached.
		if (responseHandler == null) {
			throw new RuntimeException("You must set the response handler");
		}

		performRequest();
		// Finish callbacks and the finished flag are skipped after cancellation, so a canceled
		// task never reports onFinish.
		if (!isCanceled()) {
			notifyFinish();
			finished = true;
		}
		TaskDispatcher.removeTask(this);

	}

	/**
	 * 请求处理
	 */
	public boolean performRequest() {
		HttpResponse response = null;
		int statusCode = -1;
		InputStream responseStream = null;
		HttpEntity entity = null;
		RequestError requestError = null;
		Object responseBody;

		// Only the three retryable catch branches raise this, and each raises it after handleRetry
		// has already told the listeners.
		int retryCount = 0;

		if (isCanceled()) {
			return false;
		}
		//通知回调处理
		notifyStart();
		// The stack is made once per call and reused by every attempt; the finally block releases
		// it after each one.
		httpStack = HttpStackProvider.createHttpStack();
		// Uptime is used rather than wall-clock time, so a clock change cannot make the measured
		// durations negative.
		long requestTime = SystemClock.uptimeMillis();
		try {
			while (true) {

				try {

					// The limit check throws a RuntimeException. The inner catches don't match it,
					// so it reaches the outer catch (Exception) and is reported as a failure. With
					// maxRetries 5, that happens on the seventh pass, after six tries.
					if (retryCount > maxRetries) {
						throw new RuntimeException("Retry too many times to give up");
					}

					// With no network, UnknownHostException is thrown on purpose so that the
					// attempt takes the same retry path as a failed DNS lookup.
					if (AppContext.getContext() != null) {
						if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
							throw new UnknownHostException();
						}
					}

					NetConfig.ResultCache urlTransformer = NetConfig.getUrlTransformer();
					if (urlTransformer != null) {
						String rawUrl = urlTransformer.transform(request.getUrl());
						if (!TextUtils.isEmpty(rawUrl)) {
							// A blank result from the transformer is ignored, and the request is
							// left as it was.
							request.setTag(rawUrl);
						}
					}

					logger.verbose("start loading this url：[" + request.getUrl() + "]");

					//请求数据
					response = followRedirects(request, responseHandler.getRedirectHandler());
					if (response != null) {
						// Cookies are synced only when some response came back, before the body is
						// read.
						syncCookies();
						//响应状态码
						StatusLine statusLine = response.getStatusLine();
						statusCode = statusLine.getStatusCode();
						//是否是gzip压缩的数据
						entity = response.getEntity();
						responseStream = entity.getContent();
						boolean isGzipEncoded = isGzipEncoded(response.getAllHeaders());
						// The stream is wrapped before parsing, so handlers always see plain
						// bytes; the content length passed on is still the length on the wire.
						if (isGzipEncoded) {
							responseStream = new GZIPInputStream(responseStream);
						}

						//处理body
						responseBody =
								responseHandler.parseResponse(request,
										response.getAllHeaders(), responseStream, (int) entity.getContentLength(), new ProgressPublisher(this));

						// Cancellation is checked again after the body has been parsed, so that a
						// task canceled mid-download sends no result callbacks.
						if (isCanceled()) {
							TaskDispatcher.removeTask(this);
							logger.debug("task had canced，url[" + request.getUrl() + "]");
							return false;
						}

						long consumeTime = SystemClock.uptimeMillis() - requestTime;
						if (consumeTime > slowThreshold) {
							logger.error("request url[" + request.getUrl() + "] consumed too much time，time：" + consumeTime);
						} else {
							logger.verbose("request url[" + request.getUrl() + "] consumed time：" + consumeTime);
						}
						request.setHeader("retry_count", retryCount + "");
						request.setHeader("request_consume", consumeTime + "");
						// Any status of 300 or above, including a 3xx left over once the redirect
						// limit is reached, goes to onFailure with the parsed body and an
						// HttpResponseException.
						if (statusCode >= 300) {
							notifyFailure(statusCode, response.getAllHeaders(), (T) responseBody, new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase()));
						} else {
							notifySuccess(statusCode, response.getAllHeaders(), (T) responseBody);
						}
						if (retryCount > 0) {
							RequestListener listener = getRequest().getCallback();
							if (listener != null) {
								listener.onPreExecute(request);
							}
						}

						logger.verbose("complete loading this url：[" + getRequest().getUrl() + "]");
						// The finally block still runs on this return and closes the stream,
						// consumes the entity and releases the stack, so parseResponse must finish
						// reading before it returns.
						return true;
					}

					request.setHeader("retry_count", retryCount + "");
					request.setHeader("request_consume", (SystemClock.uptimeMillis() - requestTime) + "");
					// A null response from the stack ends the attempt with NoConnectionError,
					// after the timing headers have been recorded.
					throw new NoConnectionError("no connection");

				} catch (SocketTimeoutException e) {
					// Socket timeouts, connect timeouts, unknown hosts and refused connections are
					// the only retried cases; each one notifies listeners and then counts one more
					// try.
					handleRetry(request, new TimeoutError(e));
					retryCount++;
				} catch (ConnectTimeoutException e) {
					handleRetry(request, new TimeoutError(e));
					retryCount++;
				} catch (UnknownHostException e) {
					handleRetry(request, new NetworkError(e));
					retryCount++;
				} catch (MalformedURLException e) {
					// A malformed URL would fail the same way on every try, so it is wrapped and
					// sent straight to the generic failure path without a retry.
					throw new RuntimeException("Bad URL " + request.getUrl(), e);
				} catch (ConnectException e) {
					handleRetry(request, new NetworkError(e));
					retryCount++;
				} catch (IOException e) {
					//有响应时按状态码区分服务端错误和网络错误
					if (response != null) {
						// response and statusCode keep their values from earlier attempts, so this
						// split depends on whether any attempt so far received a response. A 503
						// gives ServerError; a 404 gives NetworkError.
						if (statusCode >= 500) {
							throw new ServerError(e);
						}
						throw new NetworkError(e);
					}
					throw new NoConnectionError(e);
				} finally {
					// Stream close errors are swallowed so that the entity and the stack are still
					// cleaned up.
					try {
						if (responseStream != null) {
							responseStream.close();
						}
					} catch (Exception e) {
						//ignore it
					}

					if (entity != null) {
						entity.consumeContent();
					}

					if (this.httpStack != null) {
						this.httpStack.release();
					}

				}

			}
		} catch (RequestError e) {
			// RequestErrors that escape the loop are held here and reported below, once the timing
			// headers are set.
			requestError = e;
		} catch (Exception e) {
			// Headers are written before notifyFailure because reportMonitor, which notifyFailure
			// calls, reads them back.
			request.setHeader("retry_count", retryCount + "");
			request.setHeader("request_consume", (SystemClock.uptimeMillis() - requestTime) + "");
			notifyFailure(statusCode, null, null, e);
			logger.errorThrowable("catch unknown exception", e);
			return false;
		}
		// The elapsed time covers every attempt and all the waits between them, not only the last
		// request.
		long consumeTime = SystemClock.uptimeMillis() - requestTime;
		request.setHeader("retry_count", retryCount + "");
		request.setHeader("request_consume", consumeTime + "");
		//失败了就调用失败回调
		notifyFailure(statusCode, null, null, requestError);
		return false;
	}

	/**
	 * 重定向处理
	 */
	private HttpResponse followRedirects(NetRequest request, RedirectHandler redirectHandler) throws Exception {
		// Each hop sends the redirect request built by the handler. A null response goes straight
		// back to the caller, where it becomes NoConnectionError.
		HttpResponse response = httpStack.performRequest(request);
		if (response == null) {
			return null;
		}

		// Only 301 and 302 are followed; other 3xx codes are returned as they are and then handled
		// as failures.
		int statusCode = response.getStatusLine().getStatusCode();
		//301或者302表示重定向
		if (statusCode == 301 || statusCode == 302) {
			//default handler
			if (redirectHandler == null) {
				redirectHandler = new DefaultRedirectHandler();
			}
			redirectCount++;
			// Once the limit is passed, the 3xx response itself is returned. For example, with a
			// limit of 5, the sixth redirect ends up as an onFailure with status 301 or 302.
			if (redirectCount > redirectHandler.getMaxRedirects()) {
				return response;
			}
			NetRequest redirect = redirectHandler
					.getRedirectRequest(response);
			if (redirect != null) {
				// A relative Location is resolved against the URL that answered with it.
				redirect.setTag(new URL(new URL(request.getUrl()), redirect.getUrl()).toString());
				// Recursion depth is bounded by the handler's redirect limit, because
				// redirectCount rises on every hop.
				return followRedirects(redirect, redirectHandler);
			}

		}
		return response;
	}

	/**
	 * 是否gzip编码
	 */
	private boolean isGzipEncoded(Header[] headers) {
		if(headers != null && headers.length != 0) {
			for(int i = 0; i < headers.length; ++i) {
				String headerName = headers[i].getName();
				String headerValue = headers[i].getValue();
				// Header names match in any letter case, and the value only has to contain "gzip",
				// so "x-gzip" or "gzip, br" also count.
				if("Content-Encoding".equalsIgnoreCase(headerName) && !TextUtils.isEmpty(headerValue)) {
					String temp = headerValue.toLowerCase(Locale.getDefault());
					if(temp.indexOf("gzip") != -1) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/*********************************public方法*************************************/

	public boolean isCanceled() {
		// Every check of the flag can trigger the one-time cancel notification, so even a
		// read-only-looking call such as isDone may call onCancel.
		if (canceled) {
			notifyCancelOnce();
		}

		return canceled;
	}

	public boolean isDone() {
		return isCanceled() || finished;
	}

	public NetRequest getRequest() {
		return request;
	}

	public IResponseHandler getResponseHandler() {
		return responseHandler;
	}

	/**
	 * 比较优先级
	 */
	public int comparePriority(RequestTask rhs) {

		NetRequest request = getRequest();
		if (request == null) {
			return -1;
		}

		// With equal timeouts, the task with the lower retry count sorts first. Otherwise, the
		// larger timeout sorts first: a task with 10000 against one with 5000 gives -5000. A task
		// whose own request is null always compares as smaller.
		return request.getTimeout() == rhs.getRequest().getTimeout() ?
				request.getRetryCount() - rhs.getRequest().getRetryCount() :
					rhs.getRequest().getTimeout() - request.getTimeout();
	}

	/****************************************Comparable***********************************************/
	@Override
	public int compareTo(Object another) {
		return comparePriority((RequestTask) another);
	}

	/*******************************inner and inherit********************************************/

	public RequestTask(NetRequest request, IResponseHandler<T> responseHandler) {
		this.request = request;
		this.responseHandler = responseHandler;
	}

	/**
	 * 添加一个跟随者，当前任务结束回调dispatch给follower
	 */
	public synchronized void addFollower(RequestTask follower) {
		// Synchronized on the task, as are the loops that read followers, so a follower added
		// during dispatch waits until the loop is done.
		followers.add(follower);
	}

	/**
	 * 取消者回调一次
	 */
	private void notifyCancelOnce() {
		// The canceledNotified flag makes this fire only once, however many times isCanceled is
		// polled.
		if (!finished && canceled && !canceledNotified) {
			canceledNotified = true;
			cancelFollowers();
		}
	}

	/**
	 * 重试前通知请求回调和响应处理
	 */
	private void handleRetry(NetRequest request, RequestError requestError) throws RequestError {
		// The listener is looked up on the task's own request, while the request passed in as a
		// parameter is the one reported to it.
		RequestListener listener = this.request.getCallback();
		if (listener != null) {
			listener.retry(request, requestError);
		}
		notifyRetry(requestError);
	}

	/**
	 * 通知开始
	 */
	private void notifyStart() {
		if (responseHandler != null && !isCanceled()) {
			responseHandler.onStart();
		}
	}

	/**
	 * 停止回调
	 */
	private void notifyFinish() {
		if (responseHandler != null && !isCanceled()) {
			responseHandler.onFinish();
		}
	}

	/**
	 * cancel主任务，所有跟随任务都取消
	 */
	private void cancelFollowers() {
		// The task's own handler gets onCancel outside the lock; each follower handler gets
		// onCancel while this task's monitor is held.
		if (responseHandler != null) {
			responseHandler.onCancel();
		}
		synchronized(this) {
			if(followers == null || followers.size() == 0) {
				return;
			}
			for(int i = 0; i < followers.size(); i++) {
				IResponseHandler handler = followers.get(i).getResponseHandler();
				if(handler != null) {
					handler.onCancel();
				}
			}
		}
	}

	/**
	 * 成功回调
	 */
	private void notifySuccess(final int statusCode, final Header[] headers, final T responseBody) {
		if(isCanceled()) {
			return;
		}

		// "0" marks success and "1" marks failure; reportMonitor reads this header back as the
		// result code.
		request.setHeader("request_result","0");
		if(responseHandler != null) {
			responseHandler.onSuccess(getRequest(), statusCode, headers, responseBody);
		}
		reportMonitor(this.request, statusCode);
		//回调跟随任务
		synchronized(this){
			if(followers == null || followers.size() == 0) {
				return;
			}
			for(int i = 0; i < followers.size(); i++) {
				IResponseHandler<T> mHandler = (IResponseHandler<T>)followers.get(i).getResponseHandler();
				if (mHandler != null) {
					// A follower gets a whole lifecycle at once, with start, a zero progress, the
					// shared result and finish, because it never ran its own request.
					mHandler.onStart();
					mHandler.publishProgress(0L,0L);
					mHandler.onSuccess(getRequest(), statusCode, headers, responseBody);
					mHandler.onFinish();
				}
			}
		}
	}

	/**
	 * 失败回调
	 */
	private void notifyFailure(final int statusCode, final Header[] headers, final T errorBody, final Throwable error) {
		if (isCanceled()) {
			return;
		}

		// Unlike the success path, the monitor report here comes after the followers are notified,
		// and the failure is also sent to error reporting.
		request.setHeader("request_result","1");
		//通知失败
		if (responseHandler != null) {
			responseHandler.onFailure(getRequest(), statusCode, headers, errorBody, error);
		}

		//回调跟随任务
		synchronized(this) {
			if(followers != null && followers.size() != 0) {
				for(int i = 0; i < followers.size(); i++) {
					IResponseHandler<T> mHandler = (IResponseHandler<T>)followers.get(i).getResponseHandler();
					if(mHandler != null) {
						mHandler.onStart();
						mHandler.onFailure(getRequest(), statusCode, headers, errorBody, error);
						mHandler.onFinish();
					}
				}
			}
		}

		reportMonitor(this.request, statusCode);

		reportError(this.request, statusCode, error);

	}

	/**
	 * 重试回调
	 */
	private void notifyRetry(final RequestError requestError) {
		if(responseHandler != null && !isCanceled()) {
			responseHandler.onRetry(requestError);
		}
	}

	/**
	 * 同步Cookie
	 */
	private void syncCookies() {
		// With no application context there is nothing to sync, so the step is skipped without a
		// message.
		if(AppContext.getContext() == null) {
			return;
		}
		CookieHelper.probeUrl(AppContext.getContext(), request.getUrl());
	}

    /**
     * 上报监控信息
     * @param request 缓存请求信息
     * @param resultCode 结果码
     */
	private void reportMonitor(NetRequest request, int resultCode) {
		// Reporting stops if no monitor is configured, the URL is an image URL or empty, or the
		// network is down.
		if(!AppMonitorAgaent.hasConfig()) {
			return;
		}
		if (AppMonitorAgaent.isImageRequest(request.getUrl())) {
			return;
		}
		if(TextUtils.isEmpty(request.getUrl())) {
			return;
		}
		if(!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
			logger.error("have no network connection");
			return;
		}
		try {
			String reqLenStr = request.getHeader("request_length");
			String resLenStr = request.getHeader("response_length");
			String consumeStr = request.getHeader("request_consume");
			String dealwithTime = request.getHeader("dealwith_time");
			String retryCountStr = request.getHeader("retry_count");
			String callbackResult = request.getHeader("request_result");
			// Request length, response length and elapsed time are required; the handling time,
			// retry count and result are optional and default to 0.
			if (TextUtils.isEmpty(reqLenStr) || TextUtils.isEmpty(resLenStr) || TextUtils.isEmpty(consumeStr)) {
				logger.error("request length or response length or consume time is not null");
				return;
			}
			long reqLength = Long.parseLong(reqLenStr);
			long resLength = Long.parseLong(resLenStr);
			long consume = Long.parseLong(consumeStr);
			long dealtime = 0;
			if (!TextUtils.isEmpty(dealwithTime)){
				dealtime = Long.parseLong(dealwithTime);
			}
			int retryCount = 0;
			if(!TextUtils.isEmpty(retryCountStr)) {
				retryCount = Integer.parseInt(retryCountStr);
			}
			int result = 0;
			if(!TextUtils.isEmpty(callbackResult)) {
				result = Integer.parseInt(callbackResult);
			}
			NetMonitorInfo monitorInfo = new NetMonitorInfo();
			monitorInfo.url = request.getUrl();
			monitorInfo.requestSize = reqLength;
			monitorInfo.responseSize = resLength;
			// The absolute value is taken, so the -1 status used when no response arrived is
			// reported as 1.
			monitorInfo.statusCode = Math.abs(resultCode);
			monitorInfo.result = result;
			// The time is averaged over attempts. For example, consume 9000 ms, dealwith_time 1000
			// ms and one retry give (9000-1000)/2 = 4000 ms.
			monitorInfo.consumeTime = (consume - dealtime)/(retryCount + 1);
			//请求时间超过60s
			if(monitorInfo.consumeTime > 60 * 1000) {
				Map<String,String> events = new HashMap<String,String>();
				events.put("url",this.request.getUrl() + "-[consumeTime:" + consume + ",dealWithTime:" + dealtime + "]");
				AppMonitorAgaent.trackEvent("requestTime_tooLong",events,true);
			}
			// Anything above 60 s is first sent as a "requestTime_tooLong" event with the raw
			// numbers, then capped at 60000 ms for the normal report.
			monitorInfo.consumeTime = Math.min(monitorInfo.consumeTime, 60 * 1000L);
			AppMonitorAgaent.reportNetworkMonitor(monitorInfo, request.isGzipEnabled());
		} catch (Exception e) {
			logger.errorThrowable("report interface monitor error", e);
		}
	}

    /**
     * 上报http异常信息
     * @param request 缓存请求信息
     * @param resultCode 结果码
     * @param error 异常
     */
	private void reportError(NetRequest request, int resultCode, Throwable error) {
		try {
			if(!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
				return;
			}
			int sampling = AppMonitorAgaent.getSampling(request.getUrl());
			if(shouldSample(sampling)) {
				return;
			}
			Throwable throwable = error;
			//RequestError上报其原因
			if(error instanceof RequestError && error.getCause() != null) {
				// For a RequestError wrapper, the stack trace of the underlying cause is what gets
				// reported.
				throwable = error.getCause();
			}
			boolean isImageRequest = AppMonitorAgaent.isImageRequest(request.getUrl());
			Map<String, String> events = new HashMap<String, String>();
			events.put("error",NetworkUtils.getStackTraceString(throwable));
			events.put("url", this.request.getUrl());
			events.put("status",""+resultCode);
			events.put("time", request.getHeader("request_consume"));
			// Image URLs and other URLs are filed under different error types; a missing
			// "request_consume" header leaves the time entry null.
			AppMonitorAgaent.trackErrorMonitorEvent((isImageRequest) ? MonitorConstants.ErrorType.ERROR_IMAGE : MonitorConstants.ErrorType.ERROR_HTTP,events, request.isGzipEnabled());
		} catch(Exception e) {
			logger.errorThrowable("report http monitor error",e);
		}
	}

    /**
     * 根据抽样率判断是否需要上报
     * @param sampling 抽样率
     * @return 是否跳过上报
     */
	private boolean shouldSample(int sampling) {
		// A true result means skip. A sampling of 0 turns reporting off for that URL.
		if (sampling == 0) {
			return true;
		}
		double random = Math.random();
		// Integer division sets the rate. A sampling of 4 gives 100/4 = 25, so about one error in
		// four is reported. A sampling of 1 always reports, and any value above 100 gives 0, which
		// never reports.
		if(random * 100 < 100/sampling) {
			return false;
		}
		return true;
	}
}
