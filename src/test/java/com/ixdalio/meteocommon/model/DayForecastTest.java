/*
 * Drives DayForecast's alert finders over a fixed day of eight 3-hour periods and over a day of 24
 * hourly periods. Each finder returns the start hour of a matching period, or null when nothing
 * matches.
 */
package com.ixdalio.meteocommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayForecastTest {

	/**
	 * Builds one period with just the fields these checks set.
	 */
	private static PeriodForecast period(int symbol, int gust, int tempMin, int tempMax, int precipitation) {
		PeriodForecast p = new PeriodForecast();
		p.setSymbol(symbol);
		p.setGustForce(gust);
		p.setTempMin(tempMin);
		p.setTempMax(tempMax);
		p.setPrecipitation(precipitation);
		return p;
	}

	/** Eight 3-hour periods, starting at 0, 3, ... 21 h. */
	private static final DayForecast DAY = new DayForecast(new PeriodForecast[] {
			period(1, 10, 22, 25, 0),
			period(1, 10, 21, 25, 0),
			period(19, 70, 24, 28, 2),
			period(1, 95, 25, 30, 2),
			period(1, 10, 26, 34, 2),
			period(45, 10, 27, 33, 10),
			period(21, 10, 23, 26, 0),
			period(1, 10, -1, 24, 0) });

	@Test
	public void alertHourFindersGiveTheStartHourOfTheMatchingPeriod() {
		assertEquals(9, (int) DAY.getGustHourForAlertInformation(90, 0));
		assertEquals(6, (int) DAY.getGustHourForAlertInformation(60, 0));
		// Gusts are 70 at 6 h and 95 at 9 h. From 7 h the 6 h period is skipped although 7 falls
		// inside it, so the limit of 60 yields 9.
		assertEquals(9, (int) DAY.getGustHourForAlertInformation(60, 7));
		assertNull(DAY.getGustHourForAlertInformation(90, 12));

		// Symbol 45 sits at 15 h and 21 at 18 h. Only the first counts as lightning, so searching
		// from 16 h finds nothing.
		assertEquals(15, (int) DAY.getLightningHourForAlertInformation(0));
		assertNull(DAY.getLightningHourForAlertInformation(16));
		assertEquals(18, (int) DAY.getHardSnowHourForAlertInformation(0));
		// Snow also matches symbol 19 at 6 h, so from 0 h that period comes before the one at 18
		// h.
		assertEquals(6, (int) DAY.getSnowHourForAlertInformation(0));
		assertEquals(18, (int) DAY.getSnowHourForAlertInformation(7));

		// Only the 21 h period has a minimum below 0 (-1), and none drops to -8.
		assertEquals(21, (int) DAY.getMinTemperatureHourForAlertInformation(0, 0));
		assertNull(DAY.getMinTemperatureHourForAlertInformation(-8, 0));

		// night 0-8 h: lowest minimum 21 at 3 h; day 8-20 h: highest maximum 34 at 12 h
		assertEquals(3, (int) DAY.getHeatMinTemperatureHourForAlertInformation(20, 0, 8));
		// The night's lowest minimum, 21, stays under 23, so no heat alert is found.
		assertNull(DAY.getHeatMinTemperatureHourForAlertInformation(23, 0, 8));
		assertEquals(12, (int) DAY.getHeatMaxTemperatureHourForAlertInformation(33, 8, 20));
		assertNull(DAY.getHeatMaxTemperatureHourForAlertInformation(35, 8, 20));

		// The eight amounts 0+0+2+2+2+10+0+0 add up to 16. No single period reaches 15, so the
		// day's total alone does not trigger the alert.
		assertEquals(16, DAY.getTotalPrecipitation());
		assertEquals(15, (int) DAY.getPrecipitationHourForAlertInformation(5, 0));
		assertNull(DAY.getPrecipitationHourForAlertInformation(15, 0));
	}

	@Test
	public void precipitationAlertSumsThreeHoursOfHourlyPeriods() {
		PeriodForecast[] hours = new PeriodForecast[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = period(1, 0, 10, 15, i >= 5 && i <= 7 ? 2 : 0);
		}
		DayForecast day = new DayForecast(hours);
		// Hours 5, 6 and 7 hold 2 each. The window starting at 5 h sums to 6, while from 6 h the
		// best window (6-8 h) sums to only 4.
		assertEquals(5, (int) day.getPrecipitationHourForAlertInformation(5, 0));
		assertNull(day.getPrecipitationHourForAlertInformation(5, 6));
		// An index past the last period returns null instead of throwing.
		assertNull(day.getPeriodForecast(24));
	}
}
