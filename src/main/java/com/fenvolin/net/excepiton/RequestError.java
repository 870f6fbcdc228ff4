/*
 * Checked base exception for the request errors here, offering the four standard Exception
 * constructor forms that the other error types build on.
 */
package com.fenvolin.net.excepiton;

/**
 * SDK请求异常
 * 
 */
public class RequestError extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestError() {
		super();
	}

	public RequestError(Throwable e) {
		super(e);
	}

	public RequestError(String message) {
		super(message);
	}

	public RequestError(String message, Throwable cause) {
		super(message, cause);
	}
}
