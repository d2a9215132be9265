package com.ixdalio.android.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.ad.common.Ad;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.util.AdUtil;

/**
 * Paces the full-screen interstitials. The interstitial is loaded ahead of time, on the first
 * notification (a session start or a load); it is shown once LOADS_PER_INTERSTITIAL forecast
 * loads or ACTIONS_PER_INTERSTITIAL user actions have been notified since the session started or
 * since the last one was shown, but only once it has loaded (onInterstitialLoaded): a due
 * interstitial that is not loaded yet waits for the next notification. After each show the next
 * one is loaded. abort stops everything for good (the user paid, or the app closes).
 * Loading and showing are the Runnables given by the app; a manager made with selfLoading and an
 * Activity loads and shows its own interstitial (meteocommon.util.AdUtil) when given none.
 * "More apps": the developer's page on the store.
 */
public class PopupManager {

	private static final boolean LOG = false;

	public static final int LOADS_PER_INTERSTITIAL = 3;
	public static final int ACTIONS_PER_INTERSTITIAL = 10;

	private Context context;
	private int store;
	private String language;
	private boolean selfLoading;

	private Runnable loadInterstitial;
	private Runnable showInterstitial;
	private InterstitialAd ownInterstitial;

	private boolean aborted = false;
	private boolean loadRequested = false;
	private boolean interstitialLoaded = false;
	private int loadCount = 0;
	private int actionCount = 0;

	/**
	 * @param store       store code of the app (see AppUtil)
	 * @param language    two-letter language of the promotions
	 * @param selfLoading whether, given an Activity and no load Runnable, the manager loads its
	 *                    own interstitials
	 */
	public PopupManager(Context context, int store, String language, boolean selfLoading) {
		this.context = context;
		this.store = store;
		this.language = language;
		this.selfLoading = selfLoading;
	}

	public void setLoadInterstitial(Runnable loadInterstitial) {
		this.loadInterstitial = loadInterstitial;
	}

	public void setShowInterstitial(Runnable showInterstitial) {
		this.showInterstitial = showInterstitial;
	}

	public void onInterstitialLoaded() {
		interstitialLoaded = true;
	}

	/**
	 * A new session: the counts start again.
	 */
	public void notifyStart() {
		loadCount = 0;
		actionCount = 0;
		onNotification();
	}

	public void notifyLoad() {
		loadCount++;
		onNotification();
	}

	public void notifyAction() {
		actionCount++;
		onNotification();
	}

	private void onNotification() {
		if (aborted) {
			return;
		}
		if (!loadRequested) {
			loadRequested = true;
			loadInterstitial();
		}
		if (interstitialLoaded && (loadCount >= LOADS_PER_INTERSTITIAL || actionCount >= ACTIONS_PER_INTERSTITIAL)) {
			if (LOG) Log.i("IDMOBILE", "PopupManager: showing interstitial, loads=" + loadCount + " actions=" + actionCount);
			loadCount = 0;
			actionCount = 0;
			interstitialLoaded = false;
			showInterstitial();
			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		if (loadInterstitial != null) {
			loadInterstitial.run();
		} else if (selfLoading && context instanceof Activity) {
			ownInterstitial = AdUtil.getInterstitialAndLoad((Activity) context, null, new AdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					onInterstitialLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode, String message) {
				}

				@Override
				public void onAdEnded(Ad ad) {
				}

				@Override
				public void onAdSkipped(Ad ad) {
				}
			});
		}
	}

	private void showInterstitial() {
		if (showInterstitial != null) {
			showInterstitial.run();
		} else if (ownInterstitial != null) {
			ownInterstitial.show();
		}
	}

	/**
	 * Nothing is loaded or shown any more.
	 */
	public void abort() {
		aborted = true;
		loadInterstitial = null;
		showInterstitial = null;
		if (ownInterstitial != null) {
			ownInterstitial.destroy();
			ownInterstitial = null;
		}
	}

	public void changeLanguage(String language) {
		this.language = language;
	}

	/**
	 * No list of the developer's apps is available to the app, so loading it fails (on the main
	 * thread, like a finished task): callers then open the developer's store page.
	 */
	public void loadMoreapps(final TaskListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailed("no more-apps list");
			}
		});
	}

	/**
	 * Opens the developer's page on the store (on Google Play in the promotions' language).
	 */
	public void showMoreapps() {
		String url = AppUtil.getDeveloperPageUrl(store);
		if (url.startsWith("https://play.google.com/") && language != null) {
			url += "&hl=" + language;
		}
		try {
			context.startActivity(AppUtil.getUrlIntent(url));
		} catch (ActivityNotFoundException e) {
			Log.e("IDMOBILE", "PopupManager.showMoreapps: no activity for " + url);
		}
	}
}
