/*
 * Links progress reporting to a RequestTask through a weak reference. The task counts as released
 * once it is collected or canceled.
 */
package com.fenvolin.net;

import java.lang.ref.WeakReference;

public class ProgressPublisher {
	public WeakReference<RequestTask> listenerRef;

	public ProgressPublisher(RequestTask mProgressListener) {
		listenerRef = new WeakReference<RequestTask>(mProgressListener);
	}

	public boolean isCancelled() {
		RequestTask task = listenerRef.get();
		return task == null ? true : task.isCanceled();
	}
	
}
