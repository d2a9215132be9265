package com.ixdalio.android.social;

import android.app.Activity;
import android.content.Intent;

import com.ixdalio.meteocommon.ShareTextActivity;

/**
 * Shares the app through the app's own picker, ShareTextActivity. The text already holds the
 * store link, which is all that link-only targets such as Facebook keep of a shared text, so
 * storeUrl, countryKey and facebookAppId need no separate path.
 */
public class Sharer {

	public void share(Activity activity, String subject, String storeUrl, String text, String countryKey, String facebookAppId) {
		activity.startActivity(new Intent(activity, ShareTextActivity.class).putExtra("title", subject)
				.putExtra("text", text == null ? storeUrl : text));
	}
}
