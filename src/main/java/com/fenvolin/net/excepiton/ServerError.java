/*
 * Subclass of RequestError that carries either a cause or a message.
 */
package com.fenvolin.net.excepiton;

/**
 * SDK服务端错误
 * 
 */
public class ServerError extends RequestError {

	public ServerError(Throwable e) {
		super(e);
	}

	public ServerError(String message) {
		super(message);
	}

}
