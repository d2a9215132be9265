package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

/**
 * Unit conversions from the server's units (°C, km/h, metres) to the user's choice, and their
 * labels. Temperature 0 °C, 1 °F; speed 0 km/h, 1 mph, 2 m/s, 3 kts, 4 Bft; elevation 0 m, 1 ft.
 * An unknown unit is treated as unit 0.
 */
public class UnitUtil {

	private static final String[] SPEED_UNITS_FOR_URL = { "kmh", "mph", "ms", "kts", "bft" };

	private static final int[] SPEED_UNIT_STRINGS = { R.string.unit_kmh, R.string.unit_mph, R.string.unit_ms, R.string.unit_kts, R.string.unit_bft };

	/** Lowest km/h of Beaufort forces 1 to 12. */
	private static final int[] BEAUFORT_KMH = { 1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118 };

	/**
	 * Style 0 gives "°C" / "°F", any other style only "°".
	 */
	public static String getTemperatureUnitString(int unit, int style) {
		if (style != 0) {
			return "°";
		}
		return unit == 1 ? "°F" : "°C";
	}

	public static String celciusToFahrenheit(String celcius) {
		return String.valueOf(convertTemperature(Integer.parseInt(celcius), 1));
	}

	public static String getSpeedUnitForUrl(int unit) {
		return SPEED_UNITS_FOR_URL[unit >= 0 && unit < SPEED_UNITS_FOR_URL.length ? unit : 0];
	}

	public static String getTemperatureUnitForUrl(int unit) {
		return unit == 1 ? "f" : "c";
	}

	/** Rounded; for example 21 °C gives 70 °F and -40 stays -40. */
	public static int convertTemperature(int celsius, int unit) {
		return unit == 1 ? Math.round(celsius * 9f / 5f + 32f) : celsius;
	}

	/** Rounded; Beaufort is the force whose range holds the speed (for example 50 km/h is 7). */
	public static int convertSpeed(int kmh, int unit) {
		switch (unit) {
		case 1: return Math.round(kmh / 1.609344f);
		case 2: return Math.round(kmh / 3.6f);
		case 3: return Math.round(kmh / 1.852f);
		case 4:
			int force = 0;
			while (force < BEAUFORT_KMH.length && kmh >= BEAUFORT_KMH[force]) {
				force++;
			}
			return force;
		default: return kmh;
		}
	}

	public static int convertElevation(int metres, int unit) {
		return unit == 1 ? Math.round(metres / 0.3048f) : metres;
	}

	/** "-" for no value, otherwise for example "70°F". */
	public static String getTemperatureString(Integer celsius, int unit) {
		return celsius == null ? "-" : convertTemperature(celsius, unit) + getTemperatureUnitString(unit, 0);
	}

	public static String getSpeedUnitString(Context context, int unit) {
		return context.getString(SPEED_UNIT_STRINGS[unit >= 0 && unit < SPEED_UNIT_STRINGS.length ? unit : 0]);
	}

	/** "-" for no value, otherwise for example "31 mph" or "7 Bft". */
	public static String getSpeedString(Context context, Integer kmh, int unit) {
		return kmh == null ? "-" : convertSpeed(kmh, unit) + " " + getSpeedUnitString(context, unit);
	}

	/** "-" for no value, otherwise for example "1500 m" or "4921 ft". */
	public static String getElevationString(Context context, Integer metres, int unit) {
		return metres == null ? "-" : convertElevation(metres, unit) + " " + context.getString(unit == 1 ? R.string.unit_ft : R.string.unit_m);
	}
}
