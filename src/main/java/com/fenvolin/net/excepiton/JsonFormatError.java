/*
 * Subclass of RequestError that carries either a cause or a message.
 */
package com.fenvolin.net.excepiton;

/**
 * SDK请求异常
 * 
 */
public class JsonFormatError extends RequestError {

	public JsonFormatError(Throwable e) {
		super(e);
	}

	public JsonFormatError(String message) {
		super(message);
	}

}
