package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * Result of a city search or a reverse geolocation: the addresses best first (null on failure),
 * and whether the search was aborted.
 */
public interface OnAddressesFoundListener {

	void onAddressesFound(List<MeteoAddress> addresses, boolean aborted);
}
