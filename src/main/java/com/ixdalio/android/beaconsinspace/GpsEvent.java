package com.ixdalio.android.beaconsinspace;

import android.location.Location;

import java.util.Locale;

/**
 * One position fix to hand to the location-data partner, carried as extra parameters of a
 * forecast request.
 */
public class GpsEvent {

	private final double latitude;
	private final double longitude;
	private final float accuracy;
	private final long time;

	public GpsEvent(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		accuracy = location.getAccuracy();
		time = location.getTime();
	}

	public long getTime() {
		return time;
	}

	/**
	 * Query fragment without a leading '&', e.g. "gps_lat=48.85341&gps_lon=2.34880&gps_acc=20&gps_time=1700000000000".
	 */
	public String getEncodedData() {
		return String.format(Locale.US, "gps_lat=%.5f&gps_lon=%.5f&gps_acc=%d&gps_time=%d", latitude, longitude, Math.round(accuracy), time);
	}
}
