package com.ixdalio.android.util;

import android.app.Activity;

/**
 * Decides at launch whether consent must be collected: until the privacy policy has been
 * accepted the privacy screen is shown, afterwards the app proceeds. No consent SDK is used; the
 * stored choices of PrivacyDao decide.
 */
public class ConsentHelper {

	private Activity activity;
	private Runnable showPrivacyScreen;
	private Runnable proceed;

	public ConsentHelper(Activity activity, Runnable showPrivacyScreen, Runnable proceed) {
		this.activity = activity;
		this.showPrivacyScreen = showPrivacyScreen;
		this.proceed = proceed;
	}

	public void checkConsent() {
		if (new PrivacyDao(activity).getAcceptPrivacy()) {
			proceed.run();
		} else {
			showPrivacyScreen.run();
		}
	}
}
