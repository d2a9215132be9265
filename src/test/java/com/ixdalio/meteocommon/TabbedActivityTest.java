/*
 * Runs TabletActivity under Robolectric, on a sw600dp tablet unless a test says otherwise, and
 * walks the tabs of the bottom bar: the day pager with its ad page, the details of each period,
 * radar movies, charts, videos and webcams, and the outdoor waters, then two phone configurations.
 * Each step is followed by settle(), which advances the main looper by one second and then waits
 * until the activity has no current task, so assertions see a finished state. The media player
 * shadow is given movie lengths so players can start, and AppRule provides the launch, the
 * accepted privacy and the view searches.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.ad.combo.ComboNativeAdView;
import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.TabletActivity;
import com.ixdalio.meteo.view.GraphView;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.pages.RadarPage;
import com.ixdalio.meteocommon.views.Pager;
import com.ixdalio.meteocommon.views.VideosView;
import com.ixdalio.meteocommon.views.WatersView;
import com.ixdalio.meteocommon.views.WeekPager;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The tabbed UI's views, from the bottom bar, on a tablet started from the launcher; the
 * phone-sized landscape views on TabletActivity started on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabbedActivityTest {

	@Rule
	public AppRule app = new AppRule();

	private TabletActivity activity;

	private void launch() {
		// Every data source is given a 5000 ms duration and a 0 ms preparation delay, so the
		// shadow players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		app.acceptPrivacy();
		activity = app.<TabletActivity>launch(null).get();
		settle();
	}

	/**
	 * Builds the activity directly, without AppRule.launch or acceptPrivacy; the controller is
	 * returned so a test can change the configuration later.
	 */
	private ActivityController<TabletActivity> startOnPhone() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<TabletActivity> controller = Robolectric.buildActivity(TabletActivity.class).setup();
		activity = controller.get();
		settle();
		return controller;
	}

	private void settle() {
		// idleFor also runs main-looper tasks posted up to one second ahead, not only those due
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.waitFor(() -> activity.getCurrentTask() == null);
	}

	private void tab(int buttonId) {
		((View) activity.findViewById(buttonId).getParent()).performClick();
		settle();
	}

	private View content() {
		// The first child of mainlayout is the view of the current tab.
		return ((ViewGroup) activity.findViewById(R.id.mainlayout)).getChildAt(0);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
	}

	private static String dayTitle(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, day);
		// %tA gives the full English weekday name and %te the day of month without a leading zero,
		// followed by the fixed city name.
		return String.format(Locale.ENGLISH, "%tA %te, Paris", calendar, calendar);
	}

	/** The pager's page at a position (pages are laid out side by side). */
	private static View page(Pager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side, so position p has its left edge at p pager widths; children
			// are not assumed to be in position order.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + position);
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void weatherPagesTenDaysWithAnAdPageForFreeUsers() {
		launch();
		Pager pager = (Pager) content();
		assertEquals(dayTitle(0), title());
		// 11 pages: ten days plus one ad page, as the asserts below place the ad at position 3 and
		// day 9 at position 10.
		assertEquals(11, pager.getAdapter().getCount());
		View banner = ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0);

		pager.setCurrentItem(3, false);
		settle();
		// On the ad page the title changes and the bottom banner is hidden while one native ad
		// fills the page.
		assertEquals("Advertisement", title());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(1, AppRule.findAll(page(pager, 3), ComboNativeAdView.class).size());

		pager.setCurrentItem(10, false);
		settle();
		// Position 10 is day 9 because the ad page before it shifts each later day by one.
		assertEquals(dayTitle(9), title());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The expected maximum is read back from the stored forecast through ForecastDao, so the
		// test does not depend on the data's values.
		String max = new ForecastDao(activity).getForecasts().getDayForecast(9).getPeriodForecast(0).getTempMaxString(0);
		assertEquals(max, ((TextView) page(pager, 10).findViewById(R.id.temperature_max)).getText().toString());
	}

	@Test
	public void detailsShowTheChosenPeriodOfEachDay() {
		launch();
		tab(R.id.details_button);
		Pager pager = (Pager) content();
		pager.setCurrentItem(1, false);
		settle();
		assertEquals(dayTitle(1), title());
		DayForecast tomorrow = new ForecastDao(activity).getForecasts().getDayForecast(1);
		// Clicks each of the four period tabs, the children of the page's first child, and checks
		// the minimum shown against that period's stored value.
		for (int tab = 0; tab < 4; tab++) {
			((ViewGroup) ((ViewGroup) page(pager, 1)).getChildAt(0)).getChildAt(tab).performClick();
			settle();
			assertEquals(tomorrow.getPeriodForecast(tab).getTempMinString(0),
					((TextView) page(pager, 1).findViewById(R.id.val_temp_min)).getText().toString());
		}
	}

	@Test
	public void radarsPlayTheirMovies() {
		launch();
		tab(R.id.radar_button);
		ViewGroup buttons = (ViewGroup) ((RadarPage) content()).getChildAt(0);
		assertTrue(activity.getCurrentMovie().endsWith("/2988507/radar.mp4"));
		assertTrue(activity.getPlayer().isPlaying());
		// The button of the radar type being shown is disabled.
		assertFalse(buttons.getChildAt(0).isEnabled());

		String[] movies = { "radar", "precip", "sat" };
		// Type 0 is the radar already checked above, so the loop covers types 1 and 2 only,
		// expecting precip.mp4 and sat.mp4.
		for (int type = 1; type < 3; type++) {
			buttons.getChildAt(type).performClick();
			settle();
			assertTrue(activity.getCurrentMovie().endsWith("/" + movies[type] + ".mp4"));
			assertTrue(activity.getPlayer().isPlaying());
		}
	}

	@Test
	public void chartsDrawTheHourlyForecast() {
		launch();
		tab(R.id.graphics_button);
		Pager pager = (Pager) content();
		assertEquals(3, AppRule.findAll(page(pager, 0), GraphView.class).size());
		// The bar item of the tab being shown is disabled, as on the radar buttons.
		assertFalse(((View) activity.findViewById(R.id.graphics_button).getParent()).isEnabled());
	}

	@Test
	public void videosByConnectionAndWebcamsPlay() {
		launch();
		tab(R.id.video_button);
		GridView grid = AppRule.findAll(content(), GridView.class).get(0);
		assertEquals(2, grid.getCount());
		grid.performItemClick(null, 0, 0);
		settle();
		String movie = activity.getCurrentMovie();
		// With no network set, the lowest quality is expected; once Wi-Fi is connected below, the
		// high one is.
		assertTrue(movie.endsWith("_lowest.mp4"));
		MediaPlayer player = activity.getPlayer();
		assertTrue(player.isPlaying());

		back();
		// Back ends the movie: the player's shadow has reached the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// a movie that cannot be opened shows no picture and back still leaves it
		ShadowMediaPlayer.addException(DataSource.toDataSource(movie), new IOException());
		AppRule.findAll(content(), GridView.class).get(0).performItemClick(null, 0, 0);
		settle();
		assertFalse(activity.getPlayer().isPlaying());
		back();

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made the active one before the next click.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppRule.findAll(content(), GridView.class).get(0).performItemClick(null, 0, 0);
		settle();
		assertTrue(activity.getCurrentMovie().endsWith("_high.mp4"));

		back();
		// The webcam button switches the grid to webcams: three entries, the one at index 1 being
		// expected to play webcam 1 of city 2988507.
		content().findViewById(R.id.webcam_button).performClick();
		settle();
		grid = AppRule.findAll(content(), GridView.class).get(0);
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, 1, 1);
		settle();
		assertTrue(activity.getCurrentMovie().endsWith("/webcam/2988507/1/movie.mp4"));
		assertTrue(activity.getPlayer().isPlaying());

		back();
		// Entry 0 of the webcam grid is expected to fill the image view with a drawable instead of
		// playing a movie.
		AppRule.findAll(content(), GridView.class).get(0).performItemClick(null, 0, 0);
		settle();
		assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
		back();
		// A last back leads to the videos view itself.
		assertTrue(content() instanceof VideosView);
	}

	@Test
	public void outdoorsShowsTheWatersOfParis() {
		launch();
		tab(R.id.webapp_button);
		WatersView waters = AppRule.findAll(content(), WatersView.class).get(0);
		boolean seine = false;
		for (TextView text : AppRule.findAll(waters, TextView.class)) {
			seine |= text.getText().toString().equals("Seine");
		}
		assertTrue(seine);
	}

	@Test
	@Config(qualifiers = "land")
	public void phoneLandscapeShowsTheWeekPager() {
		// Phone landscape replaces the tabs with a WeekPager of two pages; page 1 is expected to
		// hold the title of the day five days ahead.
		startOnPhone();
		WeekPager week = (WeekPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, week.getAdapter().getCount());
		week.setCurrentItem(1, false);
		settle();
		boolean day5 = false;
		// Titles in the week pager have no city, so the suffix is stripped from the expected text.
		String title = dayTitle(5).replace(", Paris", "");
		for (TextView text : AppRule.findAll(week, TextView.class)) {
			day5 |= text.getText().toString().equals(title);
		}
		assertTrue(day5);
	}

	@Test
	@Config(qualifiers = "port")
	public void phoneLandscapeKeepsTheMovieRadarPlayingFullscreen() {
		// Starts in portrait on the radar tab, then adds the land qualifier and lets the
		// controller apply the configuration change.
		ActivityController<TabletActivity> controller = startOnPhone();
		tab(R.id.radar_button);
		String movie = activity.getCurrentMovie();
		assertTrue(movie.endsWith("/radar.mp4"));

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The configuration change can replace the activity, so the field is read again from the
		// controller before settle() uses it.
		activity = controller.get();
		settle();
		// In landscape the tab layout is gone and only the surface is left, with the same movie
		// still playing.
		assertNull(activity.findViewById(R.id.mainlayout));
		assertNotNull(activity.findViewById(R.id.surface_view));
		assertEquals(movie, activity.getCurrentMovie());
		assertTrue(activity.getPlayer().isPlaying());
	}
}
