package com.fenvolin.net.excepiton;

/**
 * No response could be had from the server.
 */
public class NoConnectionError extends NetworkError {

	public NoConnectionError(Throwable e) {
		super(e);
	}

	public NoConnectionError(String message) {
		super(message);
	}
}
