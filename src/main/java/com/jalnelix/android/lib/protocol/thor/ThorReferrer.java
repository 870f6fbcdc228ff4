/*
 * Picks one of two fixed referrer strings by isHttps alone; the context argument does not affect
 * the result.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

final class ThorReferrer {

	private static final String REFERRER_HTTP = "http://android.referrer.example";
	
	private static final String REFERRER_HTTPS = "https://android.referrer.example";
	
	public static String from(Context context,boolean isHttps) {
        if(isHttps){
            return REFERRER_HTTPS;
        }
		return REFERRER_HTTP;
	}
	
}
