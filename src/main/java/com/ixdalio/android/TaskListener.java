package com.ixdalio.android;

/**
 * Callback of the asynchronous tasks: each outcome does nothing unless the listener overrides it.
 */
public abstract class TaskListener {

	public void onSucceed(Object result) {
	}

	public void onFailed(Object error) {
	}

	public void onCancelled() {
	}
}
