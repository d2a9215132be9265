/*
 * Builds Forecasts from synthetic days and checks three things. A JSON round trip must keep the
 * address, cumulation, winter flag, radar flags and every period. Staleness must depend on the
 * load time and the first day. Each call for the start calendar must return a fresh copy.
 */
package com.ixdalio.meteocommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastsTest {

	/** days of 24/cumulation periods from today + firstDay; tempMin = 10 * day + period. */
	static Forecasts newForecasts(int firstDay, int dayCount, int cumulation) {
		Forecasts forecasts = new Forecasts();
		forecasts.setAddress(DefaultAddresses.getDefaultAddress("CH"));
		forecasts.setCumulation(cumulation);
		forecasts.setIsWinter(true);
		forecasts.setLoadDate(Calendar.getInstance());
		Map<String, Boolean> radars = new HashMap<>();
		radars.put("radar", false);
		radars.put("precipitation", true);
		radars.put("satellite", true);
		forecasts.setRadarDisponibility(radars);
		for (int d = 0; d < dayCount; d++) {
			Calendar day = Calendar.getInstance();
			// Truncates today to midnight, with milliseconds cleared on the next line, so each
			// day's date is an exact day boundary.
			day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			day.set(Calendar.MILLISECOND, 0);
			day.add(Calendar.DATE, firstDay + d);
			// A cumulation of 3 gives 8 periods a day and 6 gives 4. It has to divide 24 for the
			// periods to cover the whole day.
			PeriodForecast[] periods = new PeriodForecast[24 / cumulation];
			for (int i = 0; i < periods.length; i++) {
				PeriodForecast p = new PeriodForecast();
				Calendar start = (Calendar) day.clone();
				start.add(Calendar.HOUR_OF_DAY, i * cumulation);
				// Each period carries its day's midnight as its date and its own start time as its
				// datetime.
				p.setDate(day.getTime());
				p.setDatetime(start.getTime());
				p.setPeriod(i);
				p.setSymbol(i + 1);
				p.setTempMin(10 * d + i);
				p.setWindForce(20);
				// A null fog limit is what reads back as "-" after the round trip.
				p.setFogLimit(null);
				periods[i] = p;
			}
			forecasts.addDayForecast(new DayForecast(periods));
		}
		return forecasts;
	}

	@Test
	public void jsonRoundTripKeepsDaysPeriodsAndFlags() throws Exception {
		Forecasts forecasts = newForecasts(0, 10, 3);
		Forecasts read = new Forecasts(forecasts.getJson());

		assertEquals(10, read.getDayCount());
		assertEquals(3, read.getCumulation());
		assertTrue(read.isWinter());
		assertEquals(forecasts.getAddress(), read.getAddress());
		assertEquals("Bern", read.getAddress().getCity());
		assertEquals(1f, read.getAddress().getUtcOffset(), 0f);
		// Index -1 reads as not available instead of failing.
		assertFalse(read.isRadarDisponible(0));
		assertTrue(read.isRadarDisponible(2));
		assertFalse(read.isRadarDisponible(-1));
		assertEquals(1, read.getFirstFrameRadarDisponible());
		for (int d = 0; d < 10; d++) {
			assertEquals(8, read.getDayForecast(d).getPeriodCount());
			for (int i = 0; i < 8; i++) {
				PeriodForecast p = read.getDayForecast(d).getPeriodForecast(i);
				assertEquals(i, p.getPeriod());
				assertEquals(10 * d + i, (int) p.getTempMin());
				assertEquals("-", p.getFogLimitString(org.robolectric.RuntimeEnvironment.getApplication()));
			}
		}
		assertEquals(forecasts.getStartCalendar().getTime(), read.getStartCalendar().getTime());
		// Loaded just now with today as the first day, so the copy is not stale.
		assertFalse(read.isOutOfDate());
	}

	@Test
	public void outOfDateWhenOldUnloadedOrStartingBeforeToday() {
		Forecasts forecasts = newForecasts(0, 2, 6);
		assertFalse(forecasts.isOutOfDate());

		Calendar twoHoursAgo = Calendar.getInstance();
		twoHoursAgo.add(Calendar.HOUR_OF_DAY, -2);
		forecasts.setLoadDate(twoHoursAgo);
		// A load two hours old is already stale, even though the days are unchanged.
		assertTrue(forecasts.isOutOfDate());

		forecasts.setLoadDate(null);
		assertTrue(forecasts.isOutOfDate());

		// A first day of yesterday makes the forecasts stale despite a fresh load date.
		assertTrue(newForecasts(-1, 2, 6).isOutOfDate());
	}

	@Test
	public void startCalendarIsANewInstanceEachCall() {
		Forecasts forecasts = newForecasts(0, 2, 6);
		Calendar first = forecasts.getStartCalendar();
		// Moving the returned calendar five days must not shift the forecasts' own start, which
		// the next line checks against the first period's date.
		first.add(Calendar.DATE, 5);
		assertNotSame(first, forecasts.getStartCalendar());
		assertEquals(forecasts.getDayForecast(0).getPeriodForecast(0).getDate(), forecasts.getStartCalendar().getTime());
	}
}
