/*
 * Forwards a redirect status to the redirect handler held in ThorManager's configuration, through
 * a lazily created singleton. The handler runs on the main thread, either directly or after being
 * posted through ThreadUtils.postOnUiThread. Nothing happens when there is no configuration or no
 * handler.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.os.Looper;

final class ThorRedirect {

	private static volatile ThorRedirect sInstance;

	/**
	 * Double-checked locking on a volatile field gives one instance even when threads race on
	 * first use.
	 */
	static ThorRedirect getInstance() {
		if (sInstance == null) {
			synchronized (ThorRedirect.class) {
				if (sInstance == null) {
					sInstance = new ThorRedirect();
				}
			}
		}
		return sInstance;
	}

	private ThorRedirect() {

	}

	void dispatchRedirect(final String scope, final String protocol, final String version, final ThorStatus thorStatus){
		if(ThorManager.getInstance().getConfiguration() == null){
			return;
		}
		if(ThorManager.getInstance().getConfiguration().getRedirectHandler() == null){
			return;
		}
		// From any other thread the call is posted, and the configuration and handler are fetched
		// again when the task runs.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			ThorManager.getInstance().getConfiguration().getRedirectHandler().onRedirect(ThorManager.getInstance().getContext(),scope, protocol, version, thorStatus);
		}else {
			ThreadUtils.postOnUiThread(new Runnable() {
				@Override
				public void run() {
					ThorManager.getInstance().getConfiguration().getRedirectHandler().onRedirect(ThorManager.getInstance().getContext(),scope, protocol, version, thorStatus);
				}
			});
		}
	}

}
