package com.fenvolin.net.handler;

import android.text.TextUtils;

import com.fenvolin.net.request.NetRequest;
import com.fenvolin.net.request.RequestBase;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class DefaultRedirectHandler implements RedirectHandler {
	

	@Override
	public NetRequest getRedirectRequest(HttpResponse response) {
		// Only the first Location header is used. An empty value means no redirect.
		if(response.containsHeader("Location")) { //有Location头即为跳转
			Header header = response.getFirstHeader("Location");
			String url = header.getValue();
			if(TextUtils.isEmpty(url)) {
				return null;
			}
			RequestBase request = new RequestBase(null, url);
			// The name-value pair of the first Set-Cookie value is forwarded as the Cookie header
			// of the new request.
			if(response.containsHeader("Set-Cookie")) {
				header = response.getFirstHeader("Set-Cookie");
				request.addDefaultHeader("Cookie", header.getValue().split(";", 2)[0].trim());
			}
			return request;
		}
		return null;
	}

	@Override
	public int getMaxRedirects() {
		// Callers read this as the redirect limit.
		return 5;
	}

}
