/*
 * Wraps the Google Mobile Ads interstitial behind the app's InterstitialAd contract. It reports
 * each lifecycle step as an Analytics event and forwards load results to the inherited listener.
 * load must run first, because show does nothing until the SDK interstitial exists and reports
 * itself loaded. destroy drops that instance, so show stays a no-op until load runs again.
 */
package com.ixdalio.android.ad.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.PrivacyDao;

public class GoogleInterstitialAd extends InterstitialAd {

	private String adUnitId;
	private Location location;

	public GoogleInterstitialAd(Context context, String adUnitId, Location location) {
		super(context);
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.new: adUnitId=" + adUnitId);
		this.adUnitId = adUnitId;
		this.location = location;
	}

	/**
	 * A new instance is created on every load call, so a second load replaces the earlier ad and
	 * its listener.
	 */
	private com.google.android.gms.ads.InterstitialAd interstitial = null;

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void load() {
		interstitial = new com.google.android.gms.ads.InterstitialAd(context);
		interstitial.setAdUnitId(adUnitId);
		PrivacyDao privacyDao = new PrivacyDao(context);
		// A stored preference wins. When none is stored (null), location is used only if the user
		// has not opted out. For example, no preference with opt-out true gives useLocation false,
		// so the request is built with the second argument true.
		Boolean useLocation = privacyDao.getUseLocation();
		if (useLocation == null) {
			useLocation = !privacyDao.getOptOut();
		}
		AdRequest adRequest = Google.getAdRequest(location, !useLocation);
		// The listener is set before loadAd, so the callbacks are in place when the request runs.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLoaded: listener=" + listener);
				Analytics.getInstance(context).onEvent("admob-interstitial-loaded");
				if (listener != null) {
					listener.onAdLoaded(GoogleInterstitialAd.this);
				}
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (AdFactory.LOG) Log.e("IDMOBILE", "GoogleInterstitialAd.load.onAdFailedToLoad: errorCode=" + errorCode);
				// The message becomes an event suffix by lowercasing it and replacing spaces with
				// hyphens, so "Ad Not Ready" becomes "ad-not-ready". The listener receives that
				// same hyphenated text.
				String errorMessage = Google.getAdmobErrorMessage(errorCode).toLowerCase().replace(" ", "-");
				Analytics.getInstance(context).onEvent("admob-interstitial-failed-" + errorMessage);
				if (listener != null) {
					listener.onAdFailedToLoad(errorCode, errorMessage);
				}
			}
			@Override
			public void onAdOpened() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdOpened");
				Analytics.getInstance(context).onEvent("admob-interstitial-shown");
			}
			@Override
			public void onAdClosed() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdClosed");
			}
			@Override
			public void onAdLeftApplication() {
				if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.load.onAdLeftApplication");
				Analytics.getInstance(context).onEvent("admob-interstitial-clicked");
			}
		});
		interstitial.loadAd(adRequest);
		Analytics.getInstance(context).onEvent("admob-interstitial-loading");
	}

	@Override
	public void show() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "GoogleInterstitialAd.show");
		// Covers a missing load or a destroyed ad, as well as a load that is still running or has
		// failed; in each case the call is silently ignored.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			Analytics.getInstance(context).onEvent("admob-interstitial-showing");
		}
	}

	@Override
	public void destroy() {
		interstitial = null;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.ADMOB;
	}

}
