/*
 * Menu row that finds the device's position and turns it into an address for the activity. On tap
 * it notifies the activity, shows a progress dialog and asks MeteoLocationProvider for a location.
 * A null location, an aborted search or an empty result hides the dialog and shows the
 * unavailable-location toast. Otherwise the first address found goes to onAddressChanged, and this
 * path does not hide the dialog itself.
 */
package com.ixdalio.meteocommon.menu;

import android.location.Location;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.tools.MeteoLocationProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

public class LocalizeItem extends ActionItem {

	public LocalizeItem(final BaseActivity activity) {
		
		super(activity, R.drawable.bt_menu_geoloc,
				R.string.option_geolocme, null, new Runnable() {

					@Override
					public void run() {
						activity.notifyAction();

						// get current position
						activity.setShowProgressDialog(true);
						new MeteoLocationProvider(activity,
								new MeteoLocationProvider.OnLocationFoundListener() {

									@Override
									public void onLocationFound(
											final Location location) {
										if (location == null) {
											activity.setShowProgressDialog(false);
											activity.showToast(activity.getResources().getString(R.string.unavailable_location));
										} else {
											AddressProvider.searchAddresses(activity, location
													.getLatitude(), location
													.getLongitude(), new OnAddressesFoundListener() {

												@Override
												public void onAddressesFound(
														List<MeteoAddress> addresses,
														boolean aborted) {
													// Only the first address is used; a null, empty or
													// aborted result counts as failure.
													if (!aborted && addresses != null && addresses.size() > 0) {
														activity.onAddressChanged(addresses.get(0));
													} else {
														activity.setShowProgressDialog(false);
														activity.showToast(activity.getResources().getString(R.string.unavailable_location));
													}
												}
												
											});
										}
									}

								});
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background));
	}
}
