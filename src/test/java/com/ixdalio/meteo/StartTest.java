/*
 * End-to-end start tests run through AppRule, which serves forecasts locally and records the
 * activities created. The first start goes through the privacy screen and its two dialogs to
 * StreamActivity's pager for Paris, then swipes a day and taps a timeline period. The second start
 * must show the forecast saved by the first one with the server stopped, and a start with the
 * server stopped must end on the error dialog.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteo.view.TimelineView;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.views.Pager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppRule app = new AppRule();

	@Test
	public void firstStartGoesThroughPrivacyToTheDefaultCity() {
		MeteoActivity meteo = Robolectric.buildActivity(MeteoActivity.class).setup().get();
		assertNotNull(((ImageView) meteo.findViewById(R.id.privacy_icon)).getDrawable());
		WebView text = meteo.findViewById(R.id.privacy_text);
		// The privacy text loaded into the WebView must contain the app name.
		assertTrue(shadowOf(text).getLastLoadData().data.contains(meteo.getString(R.string.app_name)));
		// An app:privacy link must open PrivacyActivity.
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "app:privacy");
		assertEquals(PrivacyActivity.class.getName(), shadowOf(meteo).getNextStartedActivity().getComponent().getClassName());
		meteo.findViewById(R.id.privacy_button_ok).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Accepting the first dialog and refusing the second leave location on, identifiers off
		// and the opt-out set, as asserted below.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		PrivacyDao privacy = new PrivacyDao(meteo);
		assertTrue(privacy.getAcceptPrivacy() && privacy.getUseLocation() && !privacy.getUseIdentifiers());
		assertTrue(new OptionDao(meteo).getOptOut());

		StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, shadowOf(meteo).getNextStartedActivity()).setup().get();
		Pager pager = waitForPager(stream);
		// The last pager position maps to day index 9, so ten days were loaded.
		assertEquals(9, pager.getIndexForPosition(pager.getAdapter().getCount() - 1));
		String title = stream.getTitle().toString();
		assertTrue(title, title.endsWith(", Paris"));

		// a swipe shows the next day; a tap on a period of the timeline shows its hours on every day
		pager.setCurrentItem(1, false);
		app.idle();
		assertNotEquals(title, stream.getTitle().toString());
		TimelineView timeline = AppRule.findAll(pager, TimelineView.class).get(0);
		ViewGroup items = (ViewGroup) timeline.getChildAt(0);
		// The timeline's last item is its last period; 300 ms of looper time lets the delayed
		// change reach every day.
		items.getChildAt(items.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		for (MainInformationsView main : AppRule.findAll(pager, MainInformationsView.class)) {
			String hours = AppRule.findAll(main, TextView.class).get(0).getText().toString();
			assertTrue(hours, hours.endsWith("-24h"));
		}
	}

	@Test
	public void secondStartShowsTheSavedForecastWithoutPrivacy() {
		app.acceptPrivacy();
		Activity first = app.launch(null).get();
		waitForPager(first);
		first.finish();
		// With the server stopped, the second start can only show what the first one saved.
		app.server.stop();

		Activity second = app.launch(null).get();
		app.idle();
		assertTrue(second.getTitle().toString().endsWith(", Paris"));
		// The activity stays open instead of finishing for lack of data.
		assertFalse(second.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheError() {
		app.acceptPrivacy();
		app.server.stop();
		Activity stream = app.launch(null).get();
		// Polls until the latest alert dialog carries the error title, since the failed request
		// reports asynchronously.
		app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& stream.getString(R.string.error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private Pager waitForPager(Activity activity) {
		// Waits for a MainInformationsView, which appears only once the forecast is shown, then
		// returns the first pager.
		app.waitFor(() -> !AppRule.findAll(activity.getWindow().getDecorView(), MainInformationsView.class).isEmpty());
		return AppRule.findAll(activity.getWindow().getDecorView(), Pager.class).get(0);
	}

	private void clickDialog(int button) {
		// Runs the looper first so the dialog exists, and again afterwards so the click's effects
		// are applied.
		app.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		app.idle();
	}
}
