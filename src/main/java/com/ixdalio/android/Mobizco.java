package com.ixdalio.android;

import android.content.Context;
import android.util.Log;

/**
 * Front of the vendor's push-message service. No push SDK ships with the app, so initialising
 * only keeps the Firebase sender id the service would register with.
 */
public class Mobizco {

	private static final boolean LOG = false;

	private static String senderId;

	public static void init(Context context, String firebaseSenderId) {
		senderId = firebaseSenderId;
		if (LOG) Log.d("IDMOBILE", "Mobizco.init: senderId=" + senderId + " package=" + context.getPackageName());
	}
}
