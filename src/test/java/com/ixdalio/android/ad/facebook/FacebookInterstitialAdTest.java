/*
 * Checks that FacebookInterstitialAd logs its shown event only once when a second load is followed
 * by a show before that load completes. Analytics.LOG is switched on so events reach the log under
 * the IDMOBILE tag, where ShadowLog counts them; the finally block switches it off again because
 * it is static.
 */
package com.ixdalio.android.ad.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixdalio.android.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookInterstitialAdTest {

	@Test
	public void aReloadedAdIsNotShownBeforeItHasLoaded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, "test");
		Analytics.LOG = true;
		try {
			FacebookInterstitialAd ad = new FacebookInterstitialAd(activity, "test-placement");
			ad.load();
			shadowOf(Looper.getMainLooper()).idle();
			ad.show();
			// loaded again, and asked to show before the new ad has loaded
			ad.load();
			// No looper run since the last load, so the new ad has not loaded and this show must
			// not log.
			ad.show();
			assertEquals(1, ShadowLog.getLogsForTag("IDMOBILE").stream().filter(log -> log.msg.contains("facebook-interstitial-shown")).count());
		} finally {
			Analytics.LOG = false;
		}
	}
}
