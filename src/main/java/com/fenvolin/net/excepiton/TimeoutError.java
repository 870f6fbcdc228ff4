/*
 * Subclass of RequestError that carries either a cause or a message.
 */
package com.fenvolin.net.excepiton;

/**
 * SDK请求超时异常
 * 
 */
public class TimeoutError extends RequestError {

	public TimeoutError(Throwable e) {
		super(e);
	}

	public TimeoutError(String message) {
		super(message);
	}
}
