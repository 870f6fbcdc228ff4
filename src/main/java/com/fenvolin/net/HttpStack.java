package com.fenvolin.net;

import com.fenvolin.net.request.NetRequest;

import org.apache.http.HttpResponse;

/**
 * HTTP请求在被执行需要执行器
 *
 */
interface HttpStack {
	/**
	 * Performs an HTTP request with the given parameters.
	 *
	 * @param request 具体的请求参数

	 * @return HttpResponse.
	 */
	HttpResponse performRequest(NetRequest request) throws Exception;

	/**
	 * 释放资源
	 */
	void release();
}
