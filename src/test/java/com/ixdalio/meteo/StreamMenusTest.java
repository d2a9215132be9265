/*
 * Robolectric tests that use the stream screen's two side menus as a user would, by clicking the
 * title, the menu button and rows, and then check the activity title, rows, dialogs, started
 * intents and stored data. launch seeds the favourites with Lyon, makes Paris current and waits
 * until the title ends with ", Paris" and the left menu adapter exists; relaunch leaves by back
 * and starts again the same way. Rows are read through each ListView's adapter as text joined by
 * "|", and rows are found by text prefix, so checks follow the displayed strings. click prefers a
 * row's own click listener and falls back to the list's item click.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalio.android.RatingDao;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.WatersView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of the stream screen's menus, run as a user would: the title opens the right menu
 * (search, favourites, locate me), the menu button the left one (options and side jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamMenusTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Lyon is stored as a favourite before Paris becomes current, which puts Paris first in the
	 * right menu.
	 */
	private static final MeteoAddress PARIS = new MeteoAddress("2988507", "Paris", "Île-de-France", "FR", 48.85341f, 2.3488f, 1f);
	private static final MeteoAddress LYON = new MeteoAddress("2996944", "Lyon", "Auvergne-Rhône-Alpes", "FR", 45.74846f, 4.84671f, 1f);

	private final Context context = RuntimeEnvironment.getApplication();
	private ActivityController<StreamActivity> controller;
	/**
	 * Set by relaunch and re-read after each launch; waitForCity returns the same activity it was
	 * given.
	 */
	private StreamActivity activity;

	/** Starts on Paris, the favourites holding Lyon then Paris. */
	private void launch() {
		// Must run before any launch, and every test that calls launch relies on it.
		app.acceptPrivacy();
		new AddressDao(context).saveAddressInFirstPosition(LYON);
		new AddressDao(context).saveCurrentCity(PARIS);
		relaunch("Paris");
	}

	/** Leaves the app by the back key, if it runs, then starts it again. */
	private void relaunch(String city) {
		// On the first launch there is no controller, so nothing is closed.
		if (controller != null) {
			// Back goes through the activity's own handling before the controller tears it down.
			activity.onBackPressed();
			controller.pause().stop().destroy();
		}
		controller = app.launch(null);
		activity = waitForCity(controller.get(), city);
	}

	private StreamActivity waitForCity(final StreamActivity activity, final String city) {
		// The city is loaded when the title ends with ", city" and the left menu adapter has been
		// built.
		app.waitFor(() -> activity.getTitle().toString().endsWith(", " + city) && activity.getLeftMenuAdapter() != null);
		return activity;
	}

	private ListView openRight() {
		((ViewGroup) activity.findViewById(R.id.double_side_menu_title)).getChildAt(0).performClick();
		// Lets the opening run; the right menu must then report itself open.
		app.idle();
		assertTrue(activity.isOpened());
		return activity.getRightMenuListView();
	}

	private ListView openLeft() {
		activity.findViewById(R.id.double_side_menu_left_button).performClick();
		app.idle();
		return activity.getLeftMenuListView();
	}

	private static String text(View view) {
		// EditText is excluded, so a typed search word never shows in a row. Each other text ends
		// with "|", so a row with "Berlin (Germany)" and "Delete" reads "Berlin
		// (Germany)|Delete|".
		if (view instanceof TextView && !(view instanceof EditText)) {
			return ((TextView) view).getText() + "|";
		}
		String text = "";
		// A view that is neither text nor group adds "", and groups join their children in order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** The texts of the rows, one string a row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Rows are built fresh from the adapter rather than read from children on screen, so rows
		// scrolled out of view are listed too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static int position(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// The first row starting with the text wins, so "Paris" can also match a longer row.
			if (rows.get(i).startsWith(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** A tap on the row: its own click listener if it has one, else the list's. */
	private static View click(ListView list, String text) {
		int i = position(list, text);
		View row = list.getAdapter().getView(i, null, list);
		// performClick returns false when the row has no click listener; the list then gets an
		// item click whose id equals the position.
		if (!row.performClick()) {
			list.performItemClick(row, i, i);
		}
		return row;
	}

	private void search(ListView right, String text) {
		// The search field and button sit in the first row on screen.
		View row = right.getChildAt(0);
		((EditText) row.findViewById(R.id.search_text)).setText(text);
		row.findViewById(R.id.search_button).performClick();
		// A search is done when the progress dialog is no longer showing.
		app.waitFor(() -> !activity.getProgressDialog().isShowing());
	}

	private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		// isShown also requires every ancestor to be visible, but the walk still goes into hidden
		// groups and simply adds nothing from them.
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	private List<WatersView> waters() {
		return views(activity.getWindow().getDecorView(), WatersView.class, new ArrayList<WatersView>());
	}

	private String shown(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog rateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is excluded to reach the rating
			// prompt.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private Intent started() {
		// Each call takes the next started intent off the queue, so one start is checked only
		// once.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void searchShowsTheCountrysResultsThenTheWorldsAndLoadsThePickedCity() {
		launch();
		ListView right = openRight();
		search(right, "Lyon");
		// In-country results come first, followed by the offer to search worldwide.
		assertTrue(rows(right).get(1).startsWith("Lyon, Auvergne-Rhône-Alpes"));
		assertTrue(rows(right).get(2).startsWith("More results worldwide"));

		// nothing in France: only the offer to search the world, no row left of the first search
		search(right, "Berlin");
		// The first search's rows must all be gone, leaving only the worldwide offer and Locate
		// me.
		assertEquals("More results worldwide|", rows(right).get(1));
		assertEquals("Locate me|", rows(right).get(2));
		click(right, "More results worldwide");
		app.waitFor(() -> !activity.getProgressDialog().isShowing());
		assertEquals("Berlin (Germany)|", rows(right).get(1));

		click(right, "Berlin");
		waitForCity(activity, "Berlin");
		assertTrue(activity.isClosed());
		// A city picked from a search becomes a favourite with a delete button.
		assertTrue(rows(openRight()).contains("Berlin (Germany)|Delete|"));
	}

	@Test
	public void anEmptySearchFindsNothingAndALaterSearchStillFindsTheCity() {
		launch();
		ListView right = openRight();
		search(right, "");
		// An empty query shows only the no-result row.
		assertEquals(context.getString(R.string.searchTextNoResult) + "|", rows(right).get(1));
		search(right, "Lyon");
		assertTrue(rows(right).get(1).startsWith("Lyon, Auvergne-Rhône-Alpes"));
	}

	@Test
	public void aSearchAfterAnOptionChangeLeavesTheMenusRows() {
		launch();
		search(openRight(), "Lyon");
		// The right menu is closed before the left one is opened.
		activity.close();
		app.idle();
		ListView left = openLeft();
		((Spinner) left.getChildAt(position(left, "Temperature")).findViewById(R.id.spinner)).setSelection(1);
		app.idle();
		ListView right = openRight();
		search(right, "Paris");
		// After the unit change, the search must still rebuild the right menu's own rows.
		assertTrue(rows(right).contains("Locate me|"));
	}

	@Test
	public void favouritesComeBackMostRecentFirstLoadAndAreDeletedInEditMode() {
		launch();
		ListView right = openRight();
		// The current city comes before older favourites.
		assertTrue(position(right, "Paris") < position(right, "Lyon"));
		click(right, "Lyon");
		waitForCity(activity, "Lyon");

		right = openRight();
		// Loading Lyon moves it ahead of Paris.
		assertTrue(position(right, "Lyon") < position(right, "Paris"));
		click(right, "Favourites");
		// The Favourites row turns on edit mode, which shows delete buttons in the favourite rows.
		click(right, "Paris").findViewById(R.id.delete).performClick();
		assertFalse(rows(right).toString().contains("Paris"));
		// Only Lyon remains stored.
		assertEquals(1, new AddressDao(context).getAddresses().size());
	}

	@Test
	public void locateMeAndTheAutolocationOptionShowTheNearestCity() {
		// Without the coarse location permission, the app could not read the last known location
		// set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(43.3);
		location.setLongitude(5.4);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		launch();
		click(openRight(), "Locate me");
		// The nearest city to the given coordinates must become current.
		waitForCity(activity, "Marseille");

		// Switches the autolocation option on through its row's own button.
		click(openLeft(), "Locate me at start").findViewById(R.id.autolocation).performClick();
		location.setLatitude(45.2);
		location.setLongitude(5.7);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// On the next launch the new location must replace the saved current city.
		relaunch("Grenoble");
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onALargeScreenTheTitleOpensTheFavouritesDialog() {
		app.acceptPrivacy();
		new AddressDao(context).saveAddressInFirstPosition(LYON);
		new AddressDao(context).saveCurrentCity(PARIS);
		final TabletActivity tablet = app.<TabletActivity>launch(null).get();
		app.waitFor(() -> tablet.getTitle().toString().endsWith(", Paris"));
		((ViewGroup) tablet.findViewById(R.id.double_side_menu_title)).getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = views(dialog.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		click(list, "Lyon");
		// Picking a city closes the dialog before the city loads.
		assertFalse(dialog.isShowing());
		app.waitFor(() -> tablet.getTitle().toString().endsWith(", Lyon"));
	}

	@Test
	public void temperatureAndSpeedUnitsChangeTheValuesShown() {
		launch();
		assertTrue(shown(R.id.text_left2).endsWith("°C"));
		assertTrue(shown(R.id.text_right2).endsWith(" km/h"));
		ListView left = openLeft();
		((Spinner) left.getChildAt(position(left, "Temperature")).findViewById(R.id.spinner)).setSelection(1);
		app.idle();
		// Choosing a unit closes the menu and redraws the page in that unit.
		assertTrue("the menu closes and the page shows the new unit", activity.isClosed());
		assertTrue(shown(R.id.text_left2).endsWith("°F"));

		// Spinner position n gives units[n - 1]; position 3 ends the wind value with " kts".
		String[] units = { " mph", " m/s", " kts", " Bft" };
		for (int unit = 1; unit <= 4; unit++) {
			left = openLeft();
			((Spinner) left.getChildAt(position(left, "Wind speed")).findViewById(R.id.spinner)).setSelection(unit);
			app.idle();
			assertTrue(shown(R.id.text_right2).endsWith(units[unit - 1]));
		}
	}

	@Test
	public void theDisplayDialogHidesTheBlockItsLabelNames() {
		launch();
		app.waitFor(() -> !waters().isEmpty());
		click(openLeft(), "Blocks to display");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Unchecks the water block in the display dialog.
		click(dialog.getListView(), "Water temperatures");
		dialog.dismiss();
		openLeft();
		// Runs the looper several times so that the menu has closed and the hidden block has been
		// removed before the checks.
		for (int i = 0; i < 20; i++) {
			app.idle();
		}
		assertTrue(activity.isClosed());
		assertTrue(waters().isEmpty());
	}

	@Test
	public void aLanguageChangesTheTextsAndReloadsTheBulletin() {
		launch();
		ListView left = openLeft();
		click(left, "Language");
		click(left, "Deutsch");
		// Waits until the bulletin has been reloaded in German.
		app.waitFor(() -> activity.findViewById(R.id.bulletin) != null && shown(R.id.bulletin).startsWith("Heute in Paris"));
		// The title must now begin with a German weekday.
		assertTrue(activity.getTitle().toString().matches("(Montag|Dienstag|Mittwoch|Donnerstag|Freitag|Samstag|Sonntag) .*"));
	}

	@Test
	public void theTenDayViewOpensADayAndBackReturns() {
		launch();
		// Opens the ten-day view twice: the first pass also opens a day, the second checks that
		// the view opens again.
		for (int i = 0; i < 2; i++) {
			for (ImageView button : views(activity.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())) {
				if (button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.bt10days) {
					button.performClick();
					break;
				}
			}
			app.idle();
			assertEquals("Paris", activity.getTitle().toString());
			// The ten-day list is the first child of its root.
			ListView days = (ListView) ((ViewGroup) activity.findViewById(R.id.ten_days_root)).getChildAt(0);
			assertEquals(10, days.getAdapter().getCount());
			if (i == 0) {
				// Keeps the weekday and the number, so a row reading "Mon 12 rain" yields "Mon
				// 12".
				String day = text(days.getChildAt(2)).replaceAll("^(\\S+ \\d+).*", "$1");
				days.performItemClick(days.getChildAt(2), 2, 2);
				app.idle();
				assertEquals(day + ", Paris", activity.getTitle().toString());
			}
		}
		// Back must remove the ten-day view without finishing the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(activity.findViewById(R.id.ten_days_root));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void helpBugReportPhoneAndStoreRows() {
		launch();
		// The first intent started after launch is the help screen.
		Intent help = started();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		ListView helpList = Robolectric.buildActivity(HelpActivity.class, help).setup().get().findViewById(R.id.list);
		assertEquals(26, helpList.getAdapter().getCount());
		ListView left = openLeft();
		click(left, "Help");
		assertEquals(HelpActivity.class.getName(), started().getComponent().getClassName());

		click(openLeft(), "Report a problem");
		// The mail intent arrives wrapped as EXTRA_INTENT, as when a chooser is used.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The report carries the current city's id, here Paris's.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Geonameid: 2988507"));

		click(openLeft(), "Weather by phone (France)");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+33199000000", dial.getDataString());

		left = openLeft();
		click(left, "Horoscope");
		assertEquals("https://play.google.com/store/apps/details?id=com.ixdalio.horoscope", started().getDataString());
		click(left, "Rate the app");
		assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), started().getDataString());
	}

	@Test
	public void theRatingPromptComesAtTheStartAfterEightCountedOnesAndRatesInTheStore() {
		RatingDao ratingDao = new RatingDao(context);
		ratingDao.saveHelpViewed(true);
		ratingDao.saveRatingCount(7);
		launch();
		assertNull(rateDialog());
		// A launch adds one to the stored count of 7, making 8, without showing the prompt.
		assertEquals(8, ratingDao.getRatingCount());

		relaunch("Paris");
		// The launch after that shows the prompt, and its positive button opens the app's store
		// page.
		rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), started().getDataString());
	}

	@Test
	public void removeAdsStartsTheBillingFlowAndTheUnpaidAnswerKeepsTheAds() {
		// Billing logs only while LOG is on; it is switched off again after the purchase attempt.
		Billing.LOG = true;
		launch();
		click(openLeft(), "Remove ads");
		ShadowDialog.getLatestDialog().findViewById(R.id.purchase_inapp).performClick();
		app.idle();
		Billing.LOG = false;
		List<String> billingLog = ShadowLog.getLogsForTag(Billing.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
		// The flow was started, and the answer came back as a cancelled purchase.
		assertTrue(billingLog.contains("Billing.purchase: responseCode=0 debugMessage="));
		assertTrue(billingLog.contains("Billing.onPurchasesUpdated: USER_CANCELED"));
		assertFalse(new AdDao(context).getPaid());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
		// Nothing was paid, so the ads stay visible and the left menu still starts with Remove
		// ads.
		assertTrue(rows(openLeft()).get(0).startsWith("Remove ads"));
	}
}
