/*
 * Drives PopupManager with runnables that count interstitial load and show requests, checking when
 * a show happens across session start, user actions, page loads and abort.
 */
package com.ixdalio.android.popup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

	/**
	 * Counters bumped by the load and show runnables.
	 */
	private int loads, shows;

	@Test
	public void interstitialIsShownEveryFewLoadsOrActionsOnceLoaded() {
		PopupManager manager = new PopupManager(RuntimeEnvironment.getApplication(), 0, "fr", false);
		manager.setLoadInterstitial(new Runnable() {
			public void run() {
				loads++;
			}
		});
		manager.setShowInterstitial(new Runnable() {
			public void run() {
				shows++;
			}
		});

		manager.notifyStart();
		assertEquals("loaded ahead at start", 1, loads);
		// This many actions make an interstitial due, but nothing is shown until one has loaded.
		for (int i = 0; i < PopupManager.ACTIONS_PER_INTERSTITIAL; i++) {
			manager.notifyAction();
		}
		assertEquals("due but not loaded yet", 0, shows);
		manager.onInterstitialLoaded();
		// Once loaded, the next action shows it and asks for the next load.
		manager.notifyAction();
		assertEquals(1, shows);
		assertEquals("the next one is loaded", 2, loads);

		manager.onInterstitialLoaded();
		// One load short of the threshold shows nothing; the next load shows the second
		// interstitial.
		for (int i = 1; i < PopupManager.LOADS_PER_INTERSTITIAL; i++) {
			manager.notifyLoad();
		}
		assertEquals("counts restart after a show", 1, shows);
		manager.notifyLoad();
		assertEquals(2, shows);

		manager.onInterstitialLoaded();
		manager.notifyStart();
		// After notifyStart, one action short of the threshold must not show.
		for (int i = 1; i < PopupManager.ACTIONS_PER_INTERSTITIAL; i++) {
			manager.notifyAction();
		}
		assertEquals("a new session restarts the counts", 2, shows);

		// After abort, neither an action nor a load shows or loads anything, even with an ad
		// loaded.
		manager.abort();
		manager.onInterstitialLoaded();
		manager.notifyAction();
		manager.notifyLoad();
		assertEquals(2, shows);
		assertEquals(3, loads);
	}
}
