/*
 * Checks that PeriodForecast's display strings use the temperature unit passed in and the speed
 * unit saved in OptionDao, with "-" for unset values.
 */
package com.ixdalio.meteocommon.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixdalio.meteocommon.dao.OptionDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodForecastTest {

	@Test
	public void stringsFollowTheChosenUnits() {
		Context context = RuntimeEnvironment.getApplication();
		PeriodForecast p = new PeriodForecast();
		p.setTempMin(21);
		p.setWindForce(50);
		p.setWindDir(225);
		p.setZeroLimit(1000);

		assertEquals("21°C", p.getTempMinString(0));
		// 21 °C is 69.8 °F, rounded to 70.
		assertEquals("70°F", p.getTempMinString(1));
		assertEquals("-", p.getTempMaxString(1));
		// With no saved speed unit the string is in km/h.
		assertEquals("50 km/h", p.getWindForceString(context));
		assertEquals("-", p.getGustForceString(context));
		assertEquals("SW", p.getWindCardinalString(context));
		assertEquals("1000 m", p.getZeroLimitString(context));

		new OptionDao(context).saveSpeedUnit(1);
		// 50 km/h is about 31.07 mph, and saved unit 4 then gives 7 Bft.
		assertEquals("31 mph", p.getWindForceString(context));
		new OptionDao(context).saveSpeedUnit(4);
		assertEquals("7 Bft", p.getWindForceString(context));
		// The explicit unit 3 wins over the saved one: 50 km/h is 27 knots.
		assertEquals("27", p.getSpeedWithoutUnits(context, "50", 3));
	}
}
