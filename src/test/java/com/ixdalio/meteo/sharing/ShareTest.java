/*
 * Tests the two share paths of the main screen: the side menu's share entry sends the app's store
 * link as text, and the day's share button renders an image, hands it out through the file
 * provider and shows a toast when writing fails. Setup registers two fake apps, one taking text
 * and one taking JPEG images, then launches the main screen and waits for its information view.
 * Helpers search views by predicate, skip unrelated started activities, and pick a target in the
 * app's own picker screens, which the tests build from captured intents because started activities
 * are only recorded.
 */
package com.ixdalio.meteo.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.meteo.AppRule;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteocommon.ShareTextActivity;

import java.io.File;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public AppRule app = new AppRule();

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Fake targets: notes accepts only text/plain and photos only image/jpeg, so each picker
	 * should list only the matching one.
	 */
	private final ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Send");
	private final ComponentName photos = new ComponentName("org.example.photos", "org.example.photos.Send");
	private Activity main;

	@Before
	public void installAppsAndStart() throws Exception {
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(notes);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(photos);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(photos, new IntentFilter(Intent.ACTION_SEND, "image/jpeg"));
		app.acceptPrivacy();
		main = app.launch(null).get();
		// A shown MainInformationsView is taken as the sign that the page is ready for the share
		// actions.
		app.waitFor(() -> find(main.getWindow().getDecorView(), v -> v instanceof MainInformationsView && v.isShown()) != null);
	}

	/**
	 * Depth-first search: the view itself first, then each child in order; returns the first
	 * match, or null when none matches.
	 */
	private static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The next activity started for that component (others, such as the help screen, are passed over). */
	private Intent started(String className) {
		// A one-element array lets the lambda keep the intent it last polled.
		Intent[] next = new Intent[1];
		// Each poll removes one recorded intent; intents for other components are dropped and
		// polling goes on, so the result is the first matching intent in order.
		app.waitFor(() -> (next[0] = shadowOf(context).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(className));
		return next[0];
	}

	/** Picks the app of that name in a picker screen (ShareTextActivity, ShareImageActivity). */
	private void pick(Activity picker, ComponentName app) {
		ListView list = picker.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The fake apps are expected to be listed under their class name, so rows are matched
			// on that label.
			if (((TextView) row.findViewById(R.id.label)).getText().toString().equals(app.getClassName())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(app + " not offered");
	}

	@Test
	public void theMenuSharesTheAppTextWithThePickedApp() {
		ListView menu = main.findViewById(R.id.double_side_menu_left_list);
		String label = context.getString(R.string.option_share);
		// Clicks the first menu row with a TextView reading the share label; if none matches,
		// nothing is clicked.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (find(row, v -> v instanceof TextView && label.equals(((TextView) v).getText().toString())) != null) {
				menu.performItemClick(row, i, i);
				break;
			}
		}
		// Built from the captured intent, since the picker the app asked for is only recorded, not
		// run.
		ShareTextActivity picker = Robolectric.buildActivity(ShareTextActivity.class, started(ShareTextActivity.class.getName())).setup().get();
		pick(picker, notes);
		Intent sent = started(notes.getClassName());
		assertEquals("text/plain", sent.getType());
		// The text ends with the store link built from this app's package name.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=" + context.getPackageName()));
	}

	private ShareImageActivity shareButton() {
		// The share button is found among shown ImageViews by the drawable it was created from.
		View share = find(main.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown()
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.btshare);
		share.performClick();
		Intent intent = started(ShareImageActivity.class.getName());
		// The first day travels as the string "0", not as an int extra.
		assertEquals("0", intent.getStringExtra("dayIndex"));
		// the day's title and the weather that the page shows: its details' text and a temperature
		assertEquals(main.getTitle().toString(), intent.getStringExtra("title"));
		TextView details = (TextView) find(main.getWindow().getDecorView(), v -> v.getId() == R.id.meteotxttext && v.isShown());
		String text = intent.getStringExtra("text");
		// The text must be the details text verbatim, quoted so its characters are not read as
		// regex, then a comma and a whole, possibly negative, Celsius value, as in "Sunny, -3°C".
		assertTrue(text, text.matches(Pattern.quote(details.getText().toString()) + ", -?\\d+°C"));
		return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
	}

	@Test
	public void theDayShareButtonSendsTheDaysImageToThePickedApp() throws Exception {
		ShareImageActivity picker = shareButton();
		pick(picker, photos);
		Intent sent = started(photos.getClassName());
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out through the authority made of the package name plus ".fileprovider".
		assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
		assertEquals(main.getTitle().toString(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("°C"));
		// The file is looked up by the URI's last segment inside cache/images, the directory the
		// failure test below blocks.
		File file = new File(new File(context.getCacheDir(), "images"), uri.getLastPathSegment());
		// A decoded width of 600 pixels shows the file holds a complete bitmap.
		assertEquals(600, BitmapFactory.decodeFile(file.getPath()).getWidth());
		// the image is closed once written: no open descriptor of this process still points at it
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry under /proc/self/fd resolves to the file it is open on; none may resolve
			// to the image.
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void aFailedGenerationShowsItsToast() throws Exception {
		// A plain file named images takes the cache path where the image directory goes, so
		// writing the image cannot succeed.
		new File(context.getCacheDir(), "images").createNewFile();
		ShareImageActivity picker = shareButton();
		pick(picker, photos);
		// Waits for any toast, then checks that it is the generation failure message.
		app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(context.getString(R.string.failed_share_image_generation), ShadowToast.getTextOfLatestToast());
	}
}
