package com.jalnelix.android.lib.client.httpurlconnection;

public final class R {
	private R() {
	}
}
