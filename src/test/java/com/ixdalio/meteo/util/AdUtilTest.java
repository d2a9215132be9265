/*
 * Checks the two ad paths: AdUtil adds a banner to a layout unless the user has paid, and the
 * stream screen shows an interstitial after several forecast loads in a row. The second test turns
 * on analytics logging and looks for the interstitial event under the IDMOBILE log tag, then turns
 * logging off again.
 */
package com.ixdalio.meteo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void aUserWhoPaidGetsNoBanner() {
		StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).get();
		LinearLayout adLayout = new LinearLayout(activity);
		// Before payment a banner is returned for the layout.
		assertNotNull(AdUtil.addBannerToAdLayout(activity, adLayout));

		new AdDao(activity).savePaid(true);

		// After payment the same call returns null, and the layout is left with no children and
		// hidden.
		assertNull(AdUtil.addBannerToAdLayout(activity, adLayout));
		assertEquals(0, adLayout.getChildCount());
		assertEquals(View.GONE, adLayout.getVisibility());
	}

	@Test
	public void theStreamShowsAnInterstitialAfterThreeForecastLoads() {
		app.acceptPrivacy();
		MeteoAddress city = DefaultAddresses.getDefaultAddress("DE");
		new AddressDao(RuntimeEnvironment.getApplication()).saveCurrentCity(city);
		// Analytics.LOG is static, so it is switched on only for this test and set back at the
		// end.
		Analytics.LOG = true;
		StreamActivity activity = (StreamActivity) app.launch(null).get();
		for (String country : new String[] { "FR", "CH", "BE" }) {
			// The city changes each round, so it is copied to an effectively final local for the
			// lambda; each round waits for the previous city's forecast title, then moves on, so
			// DE, FR and CH are seen loaded and BE is set last without a wait.
			String loaded = city.getCity();
			app.waitFor(() -> activity.getTitle().toString().endsWith(loaded));
			city = DefaultAddresses.getDefaultAddress(country);
			activity.onAddressChanged(city);
		}
		// The interstitial is detected only through the logged analytics event.
		app.waitFor(() -> ShadowLog.getLogsForTag("IDMOBILE").stream().anyMatch(log -> log.msg.contains("dfp-interstitial-shown")));
		Analytics.LOG = false;
	}
}
