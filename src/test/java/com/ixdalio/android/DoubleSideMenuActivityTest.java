/*
 * Robolectric tests of DoubleSideMenuActivity through TestActivity, a minimal subclass that counts
 * progress-dialog cancels and gives no store menu items and no help. One test separates cancelling
 * the progress dialog from hiding it, one wraps content with a title view and a left menu whose
 * rows receive clicks, and one checks what each button of the rating prompt does to the stored
 * rating count and the started activity.
 */
package com.ixdalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DoubleSideMenuActivityTest {

	public static class TestActivity extends DoubleSideMenuActivity {
		/**
		 * Bumped only by onCancelProgressDialog, so the test can tell a user cancel from a
		 * programmatic hide.
		 */
		int cancels = 0;

		@Override
		public boolean onCancelProgressDialog() {
			cancels++;
			return true;
		}

		@Override
		public List<MenuListItem> getGoogleMenuItems() {
			return null;
		}

		@Override
		public List<MenuListItem> getAmazonMenuItems() {
			return null;
		}

		@Override
		public List<MenuListItem> getSamsungMenuItems() {
			return null;
		}

		@Override
		public List<MenuListItem> getHuaweiMenuItems() {
			return null;
		}

		@Override
		public void showHelpDialog(int index) {
		}
	}

	@Test
	public void cancellingTheProgressDialogCallsOnCancelProgressDialog() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		activity.setShowProgressDialog(true);
		// Asking to show twice in a row must still leave the dialog returned by getProgressDialog
		// showing.
		activity.setShowProgressDialog(true);
		ProgressDialog dialog = activity.getProgressDialog();
		assertTrue(dialog.isShowing());

		dialog.cancel();
		// Dialog.cancel reaches its cancel listener through a posted message, so the main looper
		// must run before the counter is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.cancels);
		assertFalse(dialog.isShowing());

		activity.setShowProgressDialog(true);
		// Hiding through setShowProgressDialog(false) dismisses the dialog without calling
		// onCancelProgressDialog, so the count stays at 1.
		activity.setShowProgressDialog(false);
		assertFalse(dialog.isShowing());
		assertEquals("hiding is no cancel", 1, activity.cancels);
	}

	@Test
	public void wrappedContentGetsTitleAndMenusWhoseRowsTakeTheClicks() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Set before setContentView so the content is wrapped; the assertion below expects the
		// slide holder three parents above the content.
		activity.setWrapContentView(true, true);
		View content = new View(activity);
		activity.setContentView(content);
		TextView title = new TextView(activity);
		title.setId(42);
		// Registers the view with id 42 as the title target, so setTitle writes its text there.
		activity.setTitleView(title, 42);
		activity.setTitle("Paris");
		assertEquals("Paris", title.getText().toString());
		assertSame(activity.getSlideHolder(), content.getParent().getParent().getParent());

		final List<Integer> clicks = new ArrayList<Integer>();
		// The empty braces make an anonymous subclass of the adapter.
		MenuListAdapter adapter = new MenuListAdapter(activity.getSlideHolder(), false) {
		};
		for (int i = 0; i < 2; i++) {
			// A final copy of the loop index lets each anonymous row record its own index when
			// clicked.
			final int index = i;
			adapter.add(new MenuListItem(activity) {
				public View getView(int position, View convertView, ViewGroup parent) {
					return new TextView(parent.getContext());
				}

				protected int getViewType(int position) {
					return 0;
				}

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					clicks.add(index);
				}

				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return false;
				}
			});
		}
		activity.setLeftSideMenu(adapter);
		ListView menu = activity.getLeftMenuListView();
		// Clicking position 1 must run only the second row's onItemClick, so the list hands clicks
		// to the row item at that position.
		menu.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList(1), clicks);

		activity.toggleLeft();
		assertTrue(activity.isOpened());
		// With the left menu open, a back key press must close it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isClosed());
	}

	@Test
	public void ratingEndsThePromptsAndLaterStartsANewCycle() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		RatingDao ratingDao = new RatingDao(activity);
		// Puts the stored count at the cycle count before the prompt is shown.
		ratingDao.saveRatingCount(Config.RATING_CYCLE_COUNT);

		activity.showRateDial(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button resets the count to 0.
		assertEquals(0, ratingDao.getRatingCount());

		ratingDao.saveRatingCount(Config.RATING_CYCLE_COUNT);
		activity.showRateDial(0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button leaves the count above the cycle count and opens the rate URL for
		// index 0 followed by the package name.
		assertTrue("no more prompt nor count", ratingDao.getRatingCount() > Config.RATING_CYCLE_COUNT);
		assertEquals(AppUtil.getRateUrl(0) + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
