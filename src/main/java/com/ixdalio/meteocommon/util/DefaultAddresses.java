package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

/**
 * The city shown before the user picked or was located in one: the capital of the app's country
 * (New York for the US). An unknown or null country gives Paris.
 */
public class DefaultAddresses {

	public static MeteoAddress getDefaultAddress(String countryISO2) {
		String country = countryISO2 == null ? "FR" : countryISO2.toUpperCase();
		switch (country) {
		case "CH": return new MeteoAddress("2661552", "Bern", "Bern", "CH", 46.94809f, 7.44744f, 1f);
		case "BE": return new MeteoAddress("2800866", "Brussels", "Brussels Capital", "BE", 50.85045f, 4.34878f, 1f);
		case "DE": return new MeteoAddress("2950159", "Berlin", "Berlin", "DE", 52.52437f, 13.41053f, 1f);
		case "GB": return new MeteoAddress("2643743", "London", "England", "GB", 51.50853f, -0.12574f, 0f);
		case "ES": return new MeteoAddress("3117735", "Madrid", "Madrid", "ES", 40.4165f, -3.70256f, 1f);
		case "IT": return new MeteoAddress("3169070", "Rome", "Lazio", "IT", 41.89193f, 12.51133f, 1f);
		case "NL": return new MeteoAddress("2759794", "Amsterdam", "North Holland", "NL", 52.37403f, 4.88969f, 1f);
		case "AT": return new MeteoAddress("2761369", "Vienna", "Vienna", "AT", 48.20849f, 16.37208f, 1f);
		case "LI": return new MeteoAddress("3042030", "Vaduz", "Vaduz", "LI", 47.14151f, 9.52154f, 1f);
		case "US": return new MeteoAddress("5128581", "New York", "New York", "US", 40.71427f, -74.00597f, -5f);
		default: return new MeteoAddress("2988507", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
		}
	}
}
