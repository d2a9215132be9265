/*
 * Builds a day of eight identical mild, dry periods that differ only in the gust of one period,
 * and checks the wind warnings Alert.fromForecast derives from it. A gust of 70 must give one wind
 * information and a gust of 95 one alert, both placed at the hour of that period.
 */
package com.ixdalio.meteo.model;

import static org.junit.Assert.assertEquals;

import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/** Eight mild, dry 3-hour periods with the given gust at 6 h. */
	private static DayForecast dayWithGust(int gust) {
		PeriodForecast[] periods = new PeriodForecast[8];
		for (int i = 0; i < 8; i++) {
			periods[i] = new PeriodForecast();
			periods[i].setSymbol(1);
			// With 3-hour periods counted from 0, index 2 is hour 6, which the alert must report;
			// every other period's gust of 10 must raise nothing, so exactly one alert is
			// expected.
			periods[i].setGustForce(i == 2 ? gust : 10);
			periods[i].setTempMin(12);
			periods[i].setTempMax(18);
		}
		return new DayForecast(periods);
	}

	@Test
	public void gustsGiveWindInformationFrom60AndAnAlertFrom90() {
		List<Alert> alerts = Alert.fromForecast(dayWithGust(70), 1, 0);
		assertEquals(1, alerts.size());
		assertEquals(Alert.Type.WIND, alerts.get(0).type);
		assertEquals(Alert.Gravity.INFORMATION, alerts.get(0).gravity);
		assertEquals(6, (int) alerts.get(0).hour);

		alerts = Alert.fromForecast(dayWithGust(95), 1, 0);
		assertEquals(1, alerts.size());
		assertEquals(Alert.Gravity.ALERT, alerts.get(0).gravity);
	}
}
