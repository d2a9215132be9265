package com.ixdalio.meteocommon.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.meteocommon.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device once: asks for the permission through the activity, then takes the newest
 * last known position of the allowed providers, or else waits for a single fix, at most
 * TIMEOUT_MILLIS. The listener is called once on the UI thread, with null when there is no
 * permission or no fix.
 */
public class MeteoLocationProvider implements BaseActivity.LocationPermissionRequester, LocationListener, Runnable {

	private static final long TIMEOUT_MILLIS = 30000;

	/**
	 * Requests waiting for a fix, so that clean() can drop them.
	 */
	private static final List<MeteoLocationProvider> pending = new ArrayList<>();

	private BaseActivity activity;
	private OnLocationFoundListener listener;
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());

	public MeteoLocationProvider(BaseActivity activity, OnLocationFoundListener listener) {
		this.activity = activity;
		this.listener = listener;
		activity.requestLocationPermission(this);
	}

	@Override
	public void onPermissionGranted() {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location best = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null || providers.isEmpty()) {
			found(best);
		} else {
			String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
			pending.add(this);
			locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			handler.postDelayed(this, TIMEOUT_MILLIS);
		}
	}

	@Override
	public void onPermissionNotGranted() {
		found(null);
	}

	/**
	 * Timeout: no fix came in time.
	 */
	@Override
	public void run() {
		found(null);
	}

	@Override
	public void onLocationChanged(Location location) {
		found(location);
	}

	private void found(final Location location) {
		stop();
		// The permission answer may come on any thread; the listener always runs on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationFound(location);
			}
		});
	}

	private void stop() {
		pending.remove(this);
		handler.removeCallbacks(this);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Drops the requests still waiting for a fix; their listeners are not called.
	 */
	public static void clean() {
		for (MeteoLocationProvider provider : new ArrayList<>(pending)) {
			provider.stop();
		}
	}

	public interface OnLocationFoundListener {
		void onLocationFound(Location location);
	}
}
