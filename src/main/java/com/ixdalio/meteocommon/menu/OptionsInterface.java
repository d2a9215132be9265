package com.ixdalio.meteocommon.menu;

/**
 * Left menus holding the options: the country-dependent rows and the open option/language lists.
 */
public interface OptionsInterface {

	/**
	 * Shows the "weather by phone" row for FR and CH.
	 */
	void setCountry(String countryISO2);

	void closeOptions(boolean animate);

	void closeLanguages(boolean animate);
}
