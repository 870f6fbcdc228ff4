package com.fenvolin.net;

import com.fenvolin.net.excepiton.RequestError;
import com.fenvolin.net.request.NetRequest;

/**
 * DefaultRetryPolicy implements this: it returns for timeouts within its limit and rethrows
 * everything else.
 */
public interface RequestListener {
	/**
	 * 当发生错误的时候，实现者可以决定是否重新请求，抛出异常表示不再重试
	 * @param request 当前请求
	 * @param error 发送的是什么错误
	 */
	public void retry(NetRequest request ,RequestError error) throws RequestError;

	/**
	 * 即将开始执行的request的回调
	 * @param request
	 */
	public void onPreExecute(NetRequest request);
}
