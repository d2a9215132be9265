/*
 * Checks that the adapter of the ten-day list resets a reused row. Day 0, built with 4 as
 * getDayForecast's second argument, shows both its left and right items; day 1, built with 3,
 * hides them in the same row; and showing day 0 again in that row makes the left item visible once
 * more. Rows are taken straight from getAdapter().getView, the first row being passed back as the
 * view to reuse.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.util.TestUtil;
import com.ixdalio.meteocommon.model.Forecasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ten-day list: one row a day with its morning and afternoon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TenDaysViewTest {

	@Test
	public void aRecycledRowShowsNoWeatherOfTheDayBeforeWhenItsDayIsNotInFourPeriods() {
		Forecasts forecasts = new Forecasts();
		forecasts.addDayForecast(TestUtil.getDayForecast(0, 4, 1, 1));
		forecasts.addDayForecast(TestUtil.getDayForecast(1, 3, 1, 1));
		TenDaysView list = new TenDaysView(RuntimeEnvironment.getApplication());
		list.setData(forecasts);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.left_item).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.right_item).getVisibility());

		// assertSame proves the row passed in is reused rather than a new one inflated, so the
		// visibility checked next is what the reused row was left with.
		assertSame(row, list.getAdapter().getView(1, row, list));
		// INVISIBLE rather than GONE, so the hidden items still take their space in the row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.left_item).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.right_item).getVisibility());
		list.getAdapter().getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.left_item).getVisibility());
	}
}
