/*
 * Gives the request to follow for a redirect response and a redirect limit.
 */
package com.fenvolin.net.handler;

import com.fenvolin.net.request.NetRequest;

import org.apache.http.HttpResponse;

public interface RedirectHandler {
	
	public NetRequest getRedirectRequest(HttpResponse response);
	
	public int getMaxRedirects();

}
