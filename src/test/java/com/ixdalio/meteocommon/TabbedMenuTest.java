/*
 * Drives the side menus of the tabbed UI through their ListView adapters: search with its
 * worldwide follow-up, locate me, favourites, options, the entries for other apps, sharing, mail,
 * rating and help, and the right menu of a portrait phone. Rows are found by building each adapter
 * view afresh and matching a TextView's text, and clicks go through performItemClick with that
 * row's position, so the tests rely on the labels the menus show. Each action is followed by
 * settle(), which idles the main looper and waits for the activity's current task to end, and a
 * search also waits until row 1 holds a ResultItem.
 */
package com.ixdalio.meteocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.TabletActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.menu.MoreResultsItem;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.util.DefaultAddresses;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tabbed UI's menus: the tablet's left menu (from the launcher), and the right menu of
 * TabletActivity started on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabbedMenuTest {

	@Rule
	public AppRule app = new AppRule();

	private TabletActivity activity;
	/**
	 * Chooses which list menu() returns; only the phone test sets it.
	 */
	private boolean phone = false;

	private void launch() {
		app.acceptPrivacy();
		activity = app.<TabletActivity>launch(null).get();
		settle();
		// The left menu is opened before each tablet test uses it.
		activity.toggleLeft();
		settle();
	}

	private ListView menu() {
		return phone ? activity.getRightMenuListView() : activity.getLeftMenuListView();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.waitFor(() -> activity.getCurrentTask() == null);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
	}

	/** The row whose view shows the text, built as the list builds it; null if none. */
	private View row(String text) {
		ListView menu = menu();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// A new view is built for each row, not the one on screen; when it matches, its
			// position is kept in its tag for click().
			View view = menu.getAdapter().getView(i, null, menu);
			for (TextView textView : AppRule.findAll(view, TextView.class)) {
				if (textView.getText().toString().equals(text)) {
					view.setTag(i);
					return view;
				}
			}
		}
		return null;
	}

	private void click(String text) {
		View view = row(text);
		// A label that no row shows makes row() return null, and this line then throws a
		// NullPointerException.
		menu().performItemClick(view, (Integer) view.getTag(), 0);
		settle();
	}

	private void search(String text) {
		// Row 0 holds the search field and its button.
		View view = menu().getAdapter().getView(0, null, menu());
		((EditText) view.findViewById(R.id.search_text)).setText(text);
		view.findViewById(R.id.search_button).performClick();
		// Results have arrived once row 1 becomes a ResultItem.
		app.waitFor(() -> menu().getAdapter().getItem(1) instanceof ResultItem);
	}

	private boolean hasMoreResultsRow() {
		for (int i = 0; i < menu().getAdapter().getCount(); i++) {
			if (menu().getAdapter().getItem(i) instanceof MoreResultsItem) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void searchInTheCountryThenWorldwideAndPickAResult() {
		launch();
		search("Lyon");
		// The search in the country ends with a More results row; after the worldwide search that
		// row is gone.
		assertTrue(hasMoreResultsRow());
		click("More results worldwide");
		app.waitFor(() -> menu().getAdapter().getItem(1) instanceof ResultItem);
		assertFalse(hasMoreResultsRow());

		click("Lyon, Auvergne-Rhône-Alpes");
		// Picking a result closes the menu and loads the city, whose name ends the title.
		assertFalse(activity.isOpened());
		assertTrue(title().endsWith(", Lyon"));
	}

	@Test
	public void aSecondTapOnSearchOrAnOptionChangeLeavesTheMenusRows() {
		launch();
		search("Lyon");
		// tapped again before the answer
		menu().getAdapter().getView(0, null, menu()).findViewById(R.id.search_button).performClick();
		// search() waits for results again; the Locate me row must still be there afterwards.
		search("Lyon");
		assertTrue(row("Locate me") != null);

		click("Options");
		((Spinner) row("Temperature").findViewById(R.id.spinner)).setSelection(1);
		// Closing the menu applies the new unit; the menu is then reopened and searched again, and
		// its rows must still be there.
		activity.close();
		settle();
		activity.toggleLeft();
		settle();
		search("Paris");
		assertTrue(row("Locate me") != null);
	}

	@Test
	public void locateMeLoadsTheNearestCity() {
		launch();
		// The coarse location permission is granted, the network provider enabled and a fix at
		// 45.76, 4.83 simulated, all before Locate me is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(45.76);
		location.setLongitude(4.83);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(location);
		click("Locate me");
		app.waitFor(() -> title().endsWith(", Lyon"));
	}

	@Test
	public void favouritesArePickedEditedAndDeleted() {
		AddressDao addressDao = new AddressDao(RuntimeEnvironment.getApplication());
		// Saving CH then FR in first position puts FR's address first; the test finds rows by
		// their labels, not by their order.
		addressDao.saveAddressInFirstPosition(DefaultAddresses.getDefaultAddress("CH"));
		addressDao.saveAddressInFirstPosition(DefaultAddresses.getDefaultAddress("FR"));
		launch();
		click("Favourites");
		for (String city : new String[] { "Paris, Île-de-France", "Bern (Switzerland)" }) {
			// Each favourite row shows its delete button.
			assertEquals(city, View.VISIBLE, row(city).findViewById(R.id.delete).getVisibility());
		}
		row("Paris, Île-de-France").findViewById(R.id.delete).performClick();
		settle();
		assertEquals(null, row("Paris, Île-de-France"));
		// Deleting removes the row and the stored address: 2 - 1 = 1 left.
		assertEquals(1, addressDao.getAddresses().size());

		click("Favourites");
		click("Bern (Switzerland)");
		assertTrue(title().endsWith(", Bern"));
	}

	@Test
	public void optionsChangeTheUnitsAndTheLanguage() {
		launch();
		click("Options");
		((Spinner) row("Temperature").findViewById(R.id.spinner)).setSelection(1);
		activity.close();
		settle();
		// Selection 1 of the Temperature spinner switches the day page's maximum to °F.
		assertTrue(((TextView) activity.findViewById(R.id.temperature_max)).getText().toString().endsWith("°F"));

		// the rebuilt menu opens as at the start
		activity.toggleLeft();
		settle();
		assertTrue(row("Horoscope") != null);
		click("Options");
		// The Language row is clicked as a view, not as a list item; Deutsch is then picked from
		// the list it shows.
		row("Language").performClick();
		settle();
		click("Deutsch");
		// Today's German weekday name, from the symbols array indexed by Calendar.DAY_OF_WEEK,
		// where 1 is Sunday.
		String weekday = new DateFormatSymbols(Locale.GERMAN).getWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
		assertTrue(title(), title().startsWith(weekday));
	}

	@Test
	public void moreAppsShareBugReportRatingAndHelp() {
		launch();
		click("Horoscope");
		// Horoscope starts an intent whose data is a store page.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
		// The right title-bar button opens the developer page that AppUtil gives for 0.
		activity.findViewById(R.id.double_side_menu_right_button).performClick();
		settle();
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(AppUtil.getDeveloperPageUrl(0)));

		click("Share");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareTextActivity.class.getName(), share.getComponent().getClassName());
		// Share starts ShareTextActivity with a text holding this package's store id.
		assertTrue(share.getStringExtra("text").contains("details?id=" + activity.getPackageName()));
		click("Report a problem");
		// The mail intent is carried in the EXTRA_INTENT of the intent started; its text includes
		// the city id 2988507.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2988507"));
		click("Rate the app");
		// Rate the app opens a page whose data ends with the package name.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(activity.getPackageName()));

		click("Help");
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The help dialog's positive button leads to another dialog, which is showing.
		assertTrue(ShadowDialog.getLatestDialog() != help && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "port")
	public void phoneTitleOpensTheRightMenuToSearchAndPickFavourites() {
		// Makes menu() use the right menu.
		phone = true;
		// Built directly, without AppRule.launch or acceptPrivacy.
		activity = Robolectric.buildActivity(TabletActivity.class).setup().get();
		settle();
		((View) activity.findViewById(R.id.title_textview).getParent()).performClick();
		settle();
		assertTrue(activity.isOpened());
		search("Lyon");
		click("Lyon, Auvergne-Rhône-Alpes");
		assertTrue(title().endsWith(", Lyon"));

		activity.toggleRight();
		settle();
		click("Favourites");
		// Lyon is among the favourites after being picked; deleting it leaves one address, and
		// Paris is picked next.
		row("Lyon, Auvergne-Rhône-Alpes").findViewById(R.id.delete).performClick();
		click("Favourites");
		click("Paris, Île-de-France");
		assertTrue(title().endsWith(", Paris"));
		assertEquals(1, new AddressDao(activity).getAddresses().size());
	}
}
