package com.ixdalio.android.beaconsinspace;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

/**
 * Buffer of the location-data partner: the newest position the device already knows (passive
 * provider, no new fix is requested) rides once on a forecast request. notifySent marks it
 * consumed, so the same fix is never sent twice. Callers only ask when the user did not opt out.
 */
public class BeaconsInSpace {

	private static BeaconsInSpace instance;

	private final Context context;
	private GpsEvent pendingEvent;
	private long lastSentTime = 0;

	private BeaconsInSpace(Context context) {
		this.context = context;
	}

	public static synchronized BeaconsInSpace getInstance(Context context) {
		if (instance == null) {
			instance = new BeaconsInSpace(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The fix to send, or null when location is not permitted, unknown, or already sent.
	 */
	public synchronized GpsEvent getGpsEventToSend() {
		if (context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (location == null || location.getTime() <= lastSentTime) {
			return null;
		}
		pendingEvent = new GpsEvent(location);
		return pendingEvent;
	}

	public synchronized void notifySent() {
		if (pendingEvent != null) {
			lastSentTime = pendingEvent.getTime();
			pendingEvent = null;
		}
	}
}
