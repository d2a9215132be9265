/*
 * Tests the combo ad classes, which try networks in their cascade order until one gives an ad.
 * setUp sets the static AudienceNetworkAds.TEST_NO_FILL so Facebook requests fail, and tearDown
 * clears it so the flag does not carry over into other tests. factory builds an AdFactory holding
 * one id per given network for one ad type, and runCallbacks runs the main looper so posted load
 * callbacks arrive before the assertions.
 */
package com.ixdalio.android.ad.combo;

import static com.ixdalio.android.ad.common.AdNetwork.ADMOB;
import static com.ixdalio.android.ad.common.AdNetwork.AMAZON;
import static com.ixdalio.android.ad.common.AdNetwork.FACEBOOK;
import static com.ixdalio.android.ad.common.AdNetwork.NONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComboCascadeTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the stand-in Audience Network answers no fill; Amazon has no SDK here
		AudienceNetworkAds.TEST_NO_FILL = true;
	}

	@After
	public void tearDown() {
		AudienceNetworkAds.TEST_NO_FILL = false;
	}

	private static AdFactory factory(AdType type, AdNetwork... networks) {
		AdFactory factory = new AdFactory();
		for (AdNetwork network : networks) {
			// Each id is "test-" followed by the network's name, for example "test-ADMOB".
			factory.addId(type, network, "test-" + network);
		}
		return factory;
	}

	private static void runCallbacks() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialFallsBackToTheNextNetwork() {
		final List<Ad> loaded = new ArrayList<>();
		// Cascade FACEBOOK then ADMOB: Facebook fails with no fill, so the combo moves on to
		// ADMOB.
		InterstitialAd interstitial = new ComboInterstitialAd(activity, factory(AdType.INTERSTITIAL, FACEBOOK, ADMOB),
				Arrays.asList(FACEBOOK, ADMOB), null, "en");
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded(Ad ad) { loaded.add(ad); }
			public void onAdFailedToLoad(int errorCode, String message) {}
			public void onAdEnded(Ad ad) {}
			public void onAdSkipped(Ad ad) {}
		});
		interstitial.load();
		runCallbacks();

		// The listener must get the combo interstitial itself, not the inner network ad, and only
		// once.
		assertEquals(Collections.singletonList(interstitial), loaded);
		assertEquals(ADMOB, interstitial.getAdNetwork());
	}

	@Test
	public void nativeSkipsANetworkWithoutSdkAndShowsTheNext() {
		// Cleared for this test alone, so Facebook fills once Amazon is passed over.
		AudienceNetworkAds.TEST_NO_FILL = false;
		ComboNativeAdView nativeAd = new ComboNativeAdView(activity, factory(AdType.NATIVE, AMAZON, FACEBOOK),
				Arrays.asList(AMAZON, FACEBOOK), null, "en", "FR", "Paris");
		runCallbacks();

		assertEquals(FACEBOOK, nativeAd.getAdNetwork());
		// The title is read from the native layout to show that the Facebook ad was actually bound
		// into the view.
		assertEquals("Audience Network", ((TextView) nativeAd.findViewById(R.id.native_ad_title)).getText().toString());
	}

	@Test
	public void bannerCascadeEndsAtNone() {
		ComboBannerAdView banner = new ComboBannerAdView(activity);
		banner.setAdFactory(factory(AdType.BANNER, FACEBOOK, ADMOB));
		// NONE sits between the two networks: Facebook fails, reaching NONE ends the cascade, and
		// ADMOB is never tried.
		banner.setCascade(Arrays.asList(FACEBOOK, NONE, ADMOB));
		banner.load();
		runCallbacks();

		assertEquals(0, banner.getChildCount());
		// With no network serving, the banner reports COMBO and holds no child view.
		assertEquals(AdNetwork.COMBO, banner.getAdNetwork());
	}

	@Test
	public void noIdForANetworkGivesNoAd() {
		AdFactory factory = factory(AdType.INTERSTITIAL, ADMOB);
		// NONE gives no interstitial, and so does a network without an id in the factory.
		assertNull(factory.getNewInterstital(activity, NONE, false, null, null, null));
		assertNull(factory.getNewInterstital(activity, FACEBOOK, true, null, null, null));
		// An empty factory gives no ad even for a network the other factory knows.
		assertNull(new AdFactory().getNewInterstital(activity, ADMOB, true, null, null, null));

		// a cascade of NONE alone, with no banner id at all
		ComboBannerAdView banner = new ComboBannerAdView(activity);
		banner.setAdFactory(new AdFactory());
		banner.setCascade(Collections.singletonList(NONE));
		banner.load();
		// Checked without running the looper: a NONE-only cascade adds nothing even at once.
		assertEquals(0, banner.getChildCount());
	}
}
