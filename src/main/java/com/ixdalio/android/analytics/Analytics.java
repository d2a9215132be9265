package com.ixdalio.android.analytics;

import android.content.Context;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * One entry point for events, errors, page views and sessions, fanned out to the networks given
 * an id with addId. No network SDK ships with the app, so each record is kept in the log (when
 * LOG is on) tagged with the networks it is meant for. Nothing at all is recorded while the user
 * has switched collection off.
 */
public class Analytics {

	public static boolean LOG = false;

	public enum AnalyticsNetwork {
		GOOGLE, FLURRY, FACEBOOK, IDMOBILE
	}

	private static Analytics instance;
	private static boolean collectionEnabled = true;
	private static int appStore = 0;
	private static final Map<AnalyticsNetwork, String> ids = new EnumMap<AnalyticsNetwork, String>(AnalyticsNetwork.class);

	private long sessionStart = 0;

	/**
	 * One instance for the process; the context argument (activity, view or application) is not
	 * kept.
	 */
	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public static void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public static void setAppStore(int store) {
		appStore = store;
	}

	/**
	 * The id of a network (tracking id, API key, app id or package name); a network without an id
	 * receives nothing.
	 */
	public static synchronized void addId(AnalyticsNetwork network, String id) {
		ids.put(network, id);
	}

	public void onEvent(String name) {
		record("event", name, null);
	}

	public void onEvent(String name, String value) {
		record("event", name, value);
	}

	public void onError(String message) {
		record("error", message, null);
	}

	public void onPageView(String page) {
		record("pageview", page, null);
	}

	public void onStartSession(String source) {
		sessionStart = System.currentTimeMillis();
		record("session-start", source, null);
	}

	/**
	 * Records the length of the session in seconds; nothing when no session was started.
	 */
	public void onEndSession() {
		if (sessionStart > 0) {
			record("session-end", String.valueOf((System.currentTimeMillis() - sessionStart) / 1000), null);
			sessionStart = 0;
		}
	}

	private synchronized void record(String kind, String name, String value) {
		if (!collectionEnabled || ids.isEmpty()) {
			return;
		}
		if (LOG) Log.i("IDMOBILE", "Analytics." + kind + ": " + name + (value == null ? "" : "=" + value) + " store=" + appStore + " networks=" + ids.keySet());
	}
}
