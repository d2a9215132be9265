/*
 * Checks that a day page given alerts and asked to refresh before it has any forecast does not
 * fail, and builds its timeline once setForecast arrives. The activity is launched through AppRule
 * after privacy is accepted, so the page gets a real StreamActivity as its context.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteo.model.Alert;
import com.ixdalio.meteo.util.TestUtil;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A day's page of the stream. */
@RunWith(RobolectricTestRunner.class)
public class ForecastViewTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void alertsOrARefreshBeforeTheForecastWaitForIt() {
		app.acceptPrivacy();
		StreamActivity activity = app.<StreamActivity>launch(null).get();
		MeteoAddress paris = new MeteoAddress("2988507", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
		ForecastView page = new ForecastView(activity, paris, 0, 12, false);
		page.setAlerts(new ArrayList<Alert>());
		page.refresh();

		// The assertion below expects the timeline's first child to hold four items, the same 4
		// passed here as the second argument.
		page.setForecast(TestUtil.getDayForecast(0, 4, 1, 1), false);
		TimelineView timeline = AppRule.findAll(page, TimelineView.class).get(0);
		assertEquals(4, ((ViewGroup) timeline.getChildAt(0)).getChildCount());
	}
}
