/*
 * Builds a city adapter over two addresses in the Robolectric app and checks that it has one row
 * per address. Each row is a TextView labelled with that address's list text for France, and items
 * come back by position.
 */
package com.ixdalio.meteocommon.appwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CitiesAdapterTest {

	@Test
	public void rowsShowTheCitiesAsListedForTheAppCountry() {
		Context context = RuntimeEnvironment.getApplication();
		// The expected labels below are built for "FR", the same country set here, so Bern, a
		// Swiss city, is labelled as seen from France.
		Config.COUNTRY_ISO2 = "FR";
		MeteoAddress paris = new MeteoAddress("2988507", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
		MeteoAddress bern = new MeteoAddress("2661552", "Bern", "Bern", "CH", 46.94809f, 7.44744f, 1f);
		CitiesAdapter adapter = new CitiesAdapter(context, Arrays.asList(paris, bern));
		FrameLayout parent = new FrameLayout(context);

		assertEquals(2, adapter.getCount());
		assertEquals(paris.getAddressForList(context, "FR"), ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals(bern.getAddressForList(context, "FR"), ((TextView) adapter.getView(1, null, parent)).getText().toString());
		assertEquals(bern, adapter.getItem(1));
	}
}
