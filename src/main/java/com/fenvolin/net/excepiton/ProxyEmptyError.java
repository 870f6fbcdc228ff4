/*
 * Subclass of RequestError that carries either a cause or a message.
 */
package com.fenvolin.net.excepiton;

public class ProxyEmptyError extends RequestError {

	public ProxyEmptyError(Throwable e) {
		super(e);
	}

	public ProxyEmptyError(String message) {
		super(message);
	}
}
