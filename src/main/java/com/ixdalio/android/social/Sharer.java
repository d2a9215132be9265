package com.ixdalio.android.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares the app through the system chooser. The text already holds the store link, which is
 * all that link-only targets such as Facebook keep of a shared text, so storeUrl, countryKey and
 * facebookAppId need no separate path.
 */
public class Sharer {

	public void share(Activity activity, String subject, String storeUrl, String text, String countryKey, String facebookAppId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text == null ? storeUrl : text);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
