/*
 * Shows a banner by loading an HTML promo page into a transparent WebView, which the constructor
 * builds once and nests inside a full-size vertical LinearLayout. load builds a query-string URL
 * from the product, place, app version and language, clears the failed flag and starts the page.
 * The WebViewClient turns page errors into failure events and an error-free finished page into a
 * loaded event, and passes each to the inherited listener. Links carrying the external-link marker
 * open in an outside app rather than in the banner. destroy releases the WebView, after which load
 * must not be called because wv is null.
 */
package com.ixdalio.android.ad.mogoads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.util.AppUtil;

public class MogoadsBannerAdView extends BannerAdView {

	private int productId;
	private int placeId;
	private String language;
	private WebView wv;
	/** set when the page of the current load failed, so its onPageFinished is no success */
	private boolean failed;

	public MogoadsBannerAdView(Activity activity, int productId, int placeId, String language) {
		super(activity);
		this.productId = productId;
		this.placeId = placeId;
		this.language = language;
		if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView: new instance: productId=" + productId + " placeId=" + placeId);
		init();
	}

	private void init() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView.init");
		setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout layer = new LinearLayout(getContext());
		layer.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layer.setOrientation(LinearLayout.VERTICAL);
		wv = new WebView(getContext());
		wv.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: view=" + view + " url=" + url);
				// Every URL the page tries to open returns true, so the WebView never navigates
				// away from the banner. Only URLs containing the external-link marker are acted
				// on; all others are dropped.
				if (url.contains("mogo:extlink:")) {
					// strip the 13-character "mogo:extlink:" prefix to get the external link
					String link = url.substring(13);
					if (AdFactory.LOG) Log.d("IDMOBILE", "MogoadsBannerAdView.shouldOverrideUrlLoading: link=" + link);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setData(Uri.parse(link));
					try {
						getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						// no installed app opens this link, so the click goes nowhere
					}
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView.onPageFinished: view=" + view + " url=" + url);
				if (AdFactory.LOG) Log.d("IDMOBILE", "MogoadsBannerAdView.onPageFinished: width=" + getWidth() + " height=" + getHeight());
				// A page that had an error can still reach onPageFinished, so this flag stops a
				// failed load from also reporting success and making the WebView visible.
				if (failed) {
					return;
				}
				Analytics.getInstance(getContext()).onEvent("mogoads-banner-loaded");
				wv.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onAdLoaded(MogoadsBannerAdView.this);
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (AdFactory.LOG) Log.e("IDMOBILE", "MogoadsBannerAdView.onReceivedError: errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Set before the listener is notified, so the onPageFinished for this page sees
				// the failure. It stays set until the next load clears it.
				failed = true;
				Analytics.getInstance(getContext()).onEvent("mogoads-banner-failed");
				if (listener != null) {
					// The failing URL is appended to the description, so listeners get both in a
					// single message string.
					listener.onAdFailedToLoad(errorCode, description + " | failingUrl=" + failingUrl);
				}
			}
		});
		layer.addView(wv);
		addView(layer);
	}

	@Override
	public void load() {
		StringBuilder url = new StringBuilder();
		url.append("https://www.promo-host.example/webapps/webapps_promo.php");
		url.append("?prod_id=").append(productId);
		url.append("&sub_prod=").append(placeId);
		url.append("&plateform=2");
		url.append("&version=").append(AppUtil.getVersionName(getContext()));
		url.append("&lang=").append(language);
		if (AdFactory.LOG) Log.d("IDMOBILE", "MogoadsBannerAdView.load: url=" + url);
		// Cleared here, before loadUrl, so an error from an earlier load cannot suppress the
		// success report for this one.
		failed = false;
		wv.loadUrl(url.toString());
		Analytics.getInstance(getContext()).onEvent("mogoads-banner-loading");
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void destroy() {
		if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView.destroy: wv=" + wv);
		// The null check lets destroy run more than once without touching a released WebView.
		// removeAllViews detaches the layout that held it.
		if (wv != null) {
			wv.destroy();
			removeAllViews();
			wv = null;
		}
		language = null;
		// The ids are reset along with the language. load reads these fields to build its URL, so
		// this instance is not reused after destroy.
		productId = -1;
		placeId = -1;
	}

	@Override
	public AdNetwork getAdNetwork() {
		return AdNetwork.MOGOADS;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (AdFactory.LOG) Log.i("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0 && w > 0) {
			double density = getResources().getDisplayMetrics().density;
			final int dpiWidth = (int) Math.floor(w / density);
			final int dpiHeight = (int) Math.floor(h / density);
			if (AdFactory.LOG) Log.d("IDMOBILE", "MogoadsBannerAdView.onSizeChanged: dpi, width=" + dpiWidth + " height=" + dpiHeight);
		}
	}

    @Override
    public String getAdId() {
        return "mogoads";
    }

}
