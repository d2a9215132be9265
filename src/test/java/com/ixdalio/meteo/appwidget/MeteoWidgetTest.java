/*
 * Tests the home-screen widget under Robolectric: widgets are placed through the shadow widget
 * host, configured through their city picker, then checked for what they show, where a tap leads
 * and what deleting one removes. The AppRule supplies the local server, idling and waiting. Every
 * test starts from addWidget, which returns only once the widget shows a temperature, so later
 * reads of its views never see empty text. Temperature unit and saved cities are set through the
 * DAOs before a widget is added, because the picker list and the first render follow them.
 */
package com.ixdalio.meteo.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.MeteoActivity;
import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.util.DefaultAddresses;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MeteoWidgetTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Every widget and the shadow host below use this one application context.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the app's AppWidgetManager acts as the home screen: it creates widget ids and
	 * inflates each widget's latest RemoteViews, so reads here show the provider's last update.
	 */
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

	/** Adds a widget as the home screen does: places it, then runs its configuration screen and picks the first city. */
	private int addWidget(String city) {
		// Binds a new id to the provider and its layout before the configuration screen runs, as a
		// launcher does.
		int id = host.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
		Activity configure = Robolectric.buildActivity(AppwidgetActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// Lets the picker's list fill before row 0 is read.
		app.idle();
		ListView list = configure.findViewById(R.id.listViewCities);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 must be the expected city, so the city clicked is the one the test checks later.
		assertTrue(((TextView) row).getText().toString().startsWith(city));
		list.performItemClick(row, 0, 0);
		// RESULT_OK tells the host the configuration finished; a canceled result would make the
		// host drop the widget.
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// Waits until the provider has pushed views that hold a temperature, so callers never read
		// a half-drawn widget.
		app.waitFor(() -> !text(id, R.id.temperature).isEmpty());
		return id;
	}

	/**
	 * Looks the view up in what the host inflates now, so each call sees the newest update rather
	 * than a cached view.
	 */
	private String text(int id, int viewId) {
		return ((TextView) host.getViewFor(id).findViewById(viewId)).getText().toString();
	}

	@Test
	public void configuredWidgetsShowTheLiveObservationAndAnUpdateRefreshesThemAll() throws Exception {
		// Unit 1 is saved before any widget exists, so both widgets first render in °F; unit 0
		// later must give °C.
		new OptionDao(context).saveTemperatureUnit(1);
		// Two widgets on one city let the refresh at the end show that each placed widget is
		// redrawn, not only the first.
		int first = addWidget("Paris"), second = addWidget("Paris");
		JSONObject live;
		// Asks the local server for the same live observation the widget loaded, so expected
		// values follow the served data rather than constants.
		try (InputStream in = new URL("http://127.0.0.1:" + app.server.getPort() + "/meteo?cmd=live&geoid=2988507").openStream()) {
			// The \A delimiter makes the whole body a single token; only its content object is
			// kept.
			live = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("content");
		}
		assertEquals("Paris", text(first, R.id.city));
		// The served Celsius value is converted and rounded: 20 gives 20 * 9 / 5f + 32 = 68.0,
		// shown as 68°F.
		assertEquals(Math.round(live.getInt("temperature") * 9 / 5f + 32) + "°F", text(first, R.id.temperature));
		assertEquals(context.getString(R.string.station, live.getString("name")), text(first, R.id.station));
		// In a date written as year-month-day hours:minutes:seconds, characters 11 to 16 are the
		// hours and minutes.
		assertEquals(live.getString("date").substring(11, 16), text(first, R.id.time));
		// The image must be created from the resource that MeteoUtil maps the served symbol to.
		assertEquals(MeteoUtil.getPictoImg(live.getInt("symbol")),
				shadowOf(((ImageView) host.getViewFor(first).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());

		new OptionDao(context).saveTemperatureUnit(0);
		// Saving the unit alone redraws nothing; refreshAppwidgets must update every placed
		// widget, which the wait on both ids checks.
		MeteoWidgetProvider.refreshAppwidgets(context);
		app.waitFor(() -> text(first, R.id.temperature).endsWith("°C") && text(second, R.id.temperature).endsWith("°C"));
	}

	@Test
	public void tappingTheWidgetOpensItsCity() {
		// One city is made current while another is put first in the saved list, so the picker
		// offers Bern first and the tap has to open the widget's own city, not the current one.
		new AddressDao(context).saveCurrentCity(DefaultAddresses.getDefaultAddress("DE"));
		new AddressDao(context).saveAddressInFirstPosition(DefaultAddresses.getDefaultAddress("CH"));
		int id = addWidget("Bern");
		// Clicking the widget root fires the PendingIntent the provider attached to it.
		host.getViewFor(id).findViewById(R.id.appwidget).performClick();
		Intent tap = shadowOf(context).getNextStartedActivity();
		assertEquals(MeteoActivity.class.getName(), tap.getComponent().getClassName());
		// Apps targeting API 31+ must say whether a PendingIntent is mutable, or the widget never shows.
		assertNotNull(PendingIntent.getActivity(context, 0, tap, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
		// The launch below reuses the tap's data URI, so the opened screen depends only on what
		// the widget put in its intent.
		app.acceptPrivacy();
		Activity stream = app.launch(tap.getData()).get();
		// A title ending in ", Bern" shows that the URI carried the widget's city.
		app.waitFor(() -> String.valueOf(stream.getTitle()).endsWith(", Bern"));
	}

	@Test
	public void deletingAWidgetForgetsItsCity() {
		int id = addWidget("Paris");
		// The deletion broadcast is addressed to the provider class, as the host sends it when a
		// widget is removed.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, MeteoWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		app.idle();
		// The city stored for that widget id must be gone after the provider handles the deletion.
		assertNull(new LiveDao(context).getAppwidgetAddress(id));
	}
}
