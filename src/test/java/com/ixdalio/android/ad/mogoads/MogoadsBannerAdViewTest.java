/*
 * Tests MogoadsBannerAdView, which loads a promo page into a WebView inside its first child. The
 * test drives the view's WebViewClient by hand to simulate a failed and then a good page load,
 * records the listener callbacks, and checks that an external link no app can open is still
 * handled.
 */
package com.ixdalio.android.ad.mogoads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MogoadsBannerAdViewTest {

	@Test
	public void thePromoPageLoadsOverHttpsAndReportsItsOutcomeOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MogoadsBannerAdView banner = new MogoadsBannerAdView(activity, 12, 1, "fr");
		final List<String> heard = new ArrayList<>();
		banner.setAdListener(new AdListener() {
			public void onAdLoaded(Ad ad) { heard.add("loaded"); }
			public void onAdFailedToLoad(int errorCode, String message) { heard.add("failed"); }
			public void onAdEnded(Ad ad) {}
			public void onAdSkipped(Ad ad) {}
		});
		// The WebView is the first child of the banner's first child group.
		WebView page = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();

		banner.load();
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://"));
		// offline: the page fails, and the WebView still finishes it
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		// A failed page still gets onPageFinished; the banner must report only the failure for
		// this load, not a load as well.
		client.onPageFinished(page, url);
		banner.load();
		client.onPageFinished(page, url);
		// Each load reports exactly one outcome: the failed one, then the clean one.
		assertEquals(Arrays.asList("failed", "loaded"), heard);

		// a link that no installed app opens
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(page, "mogo:extlink:nosuchapp://promo"));
	}
}
