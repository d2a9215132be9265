package com.ixdalio.android.util;

import android.os.Looper;

/**
 * Checks that only fail in debug builds; release builds skip them.
 */
public class DebugUtil {

	private static final boolean DEBUG = com.ixdalio.meteocommon.BuildConfig.DEBUG;

	public static void assertIfDebug(boolean condition) {
		if (DEBUG && !condition) {
			throw new AssertionError("DebugUtil.assertIfDebug: condition is false");
		}
	}

	/**
	 * Database and file work must not run on the main thread.
	 */
	public static void assertBackgroundThread() {
		if (DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
			throw new AssertionError("DebugUtil.assertBackgroundThread: called on the main thread");
		}
	}
}
