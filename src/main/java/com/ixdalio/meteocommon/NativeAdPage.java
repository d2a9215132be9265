package com.ixdalio.meteocommon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.common.NativeAdView;
import com.ixdalio.meteocommon.views.Page;

/**
 * Pager page at the native ad positions (day index -1): shows the AdViewManager's swipe ad for
 * that position, building it the first time. The ad view outlives the page views, so it is
 * detached when a page view is destroyed and re-attached to the next one.
 */
public class NativeAdPage extends Page {

	private BaseActivity activity;
	private AdViewManager adViewManager;

	public NativeAdPage(BaseActivity activity, AdViewManager adViewManager) {
		this(activity, adViewManager, 0);
	}

	public NativeAdPage(BaseActivity activity, AdViewManager adViewManager, int viewType) {
		this.activity = activity;
		this.adViewManager = adViewManager;
	}

	/**
	 * The view mode of the tabbed UI the pager belongs to: the ad looks the same in every mode.
	 */
	public void setViewType(int viewType) {
	}

	/**
	 * AdViewManager picks the ad slot from the position and a negative index (-1 on ad pages).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
		NativeAdView adView = adViewManager.getSwipeAdView(position, index);
		if (adView == null) {
			adView = adViewManager.getNewNativeAdView(position, index);
			adViewManager.setSwipeAdView(adView, position, index);
		}
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		FrameLayout layout = new FrameLayout(activity);
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	@Override
	public void onDestroyView(View view, int position, int index) {
		adViewManager.pause(position, index);
		((ViewGroup) view).removeAllViews();
	}

	@Override
	public void showPage(View view, int position, int index) {
		adViewManager.resume(position, index);
	}

	@Override
	public void hidePage(View view, int position, int index) {
		adViewManager.pause(position, index);
	}

	@Override
	public void startAnimations(View view, int position, int index) {
		adViewManager.resume(position, index);
	}

	@Override
	public void stopAnimations(View view, int position, int index) {
		adViewManager.pause(position, index);
	}
}
