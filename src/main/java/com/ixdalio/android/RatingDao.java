package com.ixdalio.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Help and rating state, in the app's preferences file. The rating count is the number of
 * sessions counted towards the next rating prompt (see DoubleSideMenuActivity.showRateDial).
 */
public class RatingDao {

	private static final String KEY_HELP_VIEWED = "rating_help_viewed";
	private static final String KEY_RATING_COUNT = "rating_count";

	private SharedPreferences preferences;

	public RatingDao(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public boolean getHelpViewed() {
		return preferences.getBoolean(KEY_HELP_VIEWED, false);
	}

	public void saveHelpViewed(boolean helpViewed) {
		preferences.edit().putBoolean(KEY_HELP_VIEWED, helpViewed).commit();
	}

	public int getRatingCount() {
		return preferences.getInt(KEY_RATING_COUNT, 0);
	}

	public void saveRatingCount(int ratingCount) {
		preferences.edit().putInt(KEY_RATING_COUNT, ratingCount).commit();
	}
}
