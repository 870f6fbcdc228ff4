/*
 * Subclass of RequestError that carries either a cause or a message.
 */
package com.fenvolin.net.excepiton;

/**
 * SDK网络链接错误
 * 
 */
public class NetworkError extends RequestError {

	public NetworkError(Throwable e) {
		super(e);
	}

	public NetworkError(String message) {
		super(message);
	}
}
