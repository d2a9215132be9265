/*
 * Builds a Pager with ten day pages plus a native ad page and selects every position. It checks
 * which day each position reports and that the static getPositionForId maps each day back. A
 * second pager with no ad positions shows each day at its own position.
 */
package com.ixdalio.meteocommon.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.SelectionView;
import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.NativeAdPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PagerTest {

	/**
	 * A minimal content page that returns an empty View for each day.
	 */
	private static class DayPage extends Page {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
			return new View(root.getContext());
		}
	}

	/**
	 * Day index reported by the last real selection; the ad page reports -1.
	 */
	private int selectedDay;

	@Test
	public void mapsPositionsToDaysAroundTheAdPage() {
		BaseActivity activity = Robolectric.buildActivity(StreamActivity.class).get();
		Pager pager = new Pager(activity, new SelectionView(activity));
		pager.setNativeAdPositions(Pager.NATIVE_AD_POSITION, null);
		// A stub ad page that builds an empty view and ignores the show, hide and animation calls.
		pager.setAdPage(new NativeAdPage(activity, null) {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup root, int position, int index, boolean firstTime) {
				return new View(root.getContext());
			}

			@Override
			public void onDestroyView(View view, int position, int index) {
			}

			@Override
			public void showPage(View view, int position, int index) {
			}

			@Override
			public void hidePage(View view, int position, int index) {
			}

			@Override
			public void startAnimations(View view, int position, int index) {
			}

			@Override
			public void stopAnimations(View view, int position, int index) {
			}
		});
		pager.setContentPage(new DayPage());
		pager.setCount(10);
		pager.setOnPageReallySelectedListener(new Page.OnPageReallySelectedListener() {
			@Override
			public void onPageReallySelected(int position, int pagerPosition, int dayIndex) {
				selectedDay = dayIndex;
			}
		});
		// Attaching the pager to a set-up activity gives it a window and layout; idling then runs
		// the queued UI work.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();

		// ten days and the ad page after the first three days
		assertEquals(11, pager.getAdapter().getCount());
		int[] days = { 0, 1, 2, -1, 3, 4, 5, 6, 7, 8, 9 };
		for (int position = days.length - 1; position >= 0; position--) {
			pager.setCurrentItem(position, false);
			shadowOf(Looper.getMainLooper()).idle();
			// Position 3 is the ad page and reports -1; positions after it report one day less, so
			// position 7 is day 6.
			assertEquals(days[position], selectedDay);
			if (days[position] >= 0) {
				// The ad page is skipped here, since no day maps to it.
				assertEquals(position, Pager.getPositionForId(days[position]));
			}
		}

		// a paying user has no ad page: days keep their positions
		Pager paidPager = new Pager(activity, new SelectionView(activity));
		paidPager.setNativeAdPositions(null, null);
		paidPager.setCount(10);
		assertEquals(10, paidPager.getAdapter().getCount());
		// getPositionForId is static, so once this pager is set up without ad positions, day 5
		// maps to 5 instead of the 6 it had above.
		assertEquals(5, Pager.getPositionForId(5));
	}
}
