package com.ixdalio.meteocommon;

/**
 * Application base of the country apps.
 */
public abstract class CountryApplication extends MeteoCommonApplication {

	public static CountryApplication getInstance() {
		return (CountryApplication) INSTANCE;
	}
}
