/*
 * Checks UnitUtil's conversions from the server units (°C, km/h, metres) into the numbered display
 * units, and the unit strings built from them.
 */
package com.ixdalio.meteocommon.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitUtilTest {

	@Test
	public void conversionsFromServerUnits() {
		// 21 °C is 69.8 °F and rounds to 70; -40 is the same on both scales.
		assertEquals(70, UnitUtil.convertTemperature(21, 1));
		assertEquals(-40, UnitUtil.convertTemperature(-40, 1));
		assertEquals(-5, UnitUtil.convertTemperature(-5, 0));
		assertEquals("32", UnitUtil.celciusToFahrenheit("0"));

		assertEquals(100, UnitUtil.convertSpeed(100, 0));
		assertEquals(62, UnitUtil.convertSpeed(100, 1));
		// 100 km/h is 27.78 m/s, giving 28, so results are rounded rather than truncated; 62.14
		// mph gives 62 and 53.99 knots gives 54.
		assertEquals(28, UnitUtil.convertSpeed(100, 2));
		assertEquals(54, UnitUtil.convertSpeed(100, 3));
		// In Beaufort, 100 km/h gives 10, 0 stays 0, 1 km/h already gives 1, and 118 gives 12.
		assertEquals(10, UnitUtil.convertSpeed(100, 4));
		assertEquals(0, UnitUtil.convertSpeed(0, 4));
		assertEquals(1, UnitUtil.convertSpeed(1, 4));
		assertEquals(12, UnitUtil.convertSpeed(118, 4));

		assertEquals(1000, UnitUtil.convertElevation(1000, 0));
		// 1000 m is 3280.84 ft, rounded to 3281.
		assertEquals(3281, UnitUtil.convertElevation(1000, 1));
	}

	@Test
	public void stringsCarryTheUnit() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("21°C", UnitUtil.getTemperatureString(21, 0));
		assertEquals("70°F", UnitUtil.getTemperatureString(21, 1));
		assertEquals("-", UnitUtil.getTemperatureString(null, 1));
		assertEquals("°F", UnitUtil.getTemperatureUnitString(1, 0));
		assertEquals("36 km/h", UnitUtil.getSpeedString(context, 36, 0));
		// 36 km/h gives 22.37 mph, exactly 10 m/s, 19.44 knots and 5 Bft, each rounded and
		// followed by its unit label.
		assertEquals("22 mph", UnitUtil.getSpeedString(context, 36, 1));
		assertEquals("10 m/s", UnitUtil.getSpeedString(context, 36, 2));
		assertEquals("19 kts", UnitUtil.getSpeedString(context, 36, 3));
		assertEquals("5 Bft", UnitUtil.getSpeedString(context, 36, 4));
		assertEquals("1000 m", UnitUtil.getElevationString(context, 1000, 0));
		assertEquals("3281 ft", UnitUtil.getElevationString(context, 1000, 1));
		assertEquals("ms", UnitUtil.getSpeedUnitForUrl(2));
		assertEquals("f", UnitUtil.getTemperatureUnitForUrl(1));
	}
}
