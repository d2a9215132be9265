/*
 * Puts a TimelineView for a four-period day into an Activity content 200 px wide and checks two
 * things: which item setPeriod highlights when the day lacks its first period, and that a scroll
 * asked for before layout is done once and not repeated by later layouts. An item counts as
 * highlighted when it has a background; layouts are forced by requestLayout and then idling the
 * main looper so the pending layout runs.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.util.TestUtil;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.PeriodForecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The day page's strip of periods: the chosen period is highlighted and scrolled to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineViewTest {

	private static DayForecast day(boolean withFirstPeriod) {
		PeriodForecast[] periods = new PeriodForecast[4];
		// Starting at 1 leaves periods[0] null, so the day has no first period.
		for (int i = withFirstPeriod ? 0 : 1; i < 4; i++) {
			periods[i] = TestUtil.getTestPeriodForecastForSymbol(0, 6, i, 1);
		}
		return new DayForecast(periods);
	}

	/** A strip 200 px wide on screen, narrower than its four items. */
	private static TimelineView show(DayForecast day) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimelineView timeline = new TimelineView(activity);
		timeline.setDayForecast(day, false, null);
		activity.setContentView(timeline, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		return timeline;
	}

	private static void layout(TimelineView timeline) {
		timeline.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPeriodWithoutForecastDoesNotShiftTheHighlightedItem() {
		TimelineView timeline = show(day(false));
		// The loop below requires exactly one item with a background, and that item's time to read
		// 12-18h, whatever item the missing period 0 does or does not leave.
		timeline.setPeriod(2, false);
		ViewGroup items = (ViewGroup) timeline.getChildAt(0);
		int highlighted = 0;
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i).getBackground() != null) {
				highlighted++;
				assertEquals("12-18h", ((TextView) items.getChildAt(i).findViewById(R.id.text_time)).getText().toString());
			}
		}
		assertEquals(1, highlighted);
	}

	@Test
	public void aScrollAskedTwiceBeforeLayoutIsDoneOnceOnly() {
		TimelineView timeline = show(day(true));
		timeline.setPeriod(3, true);
		// The same scroll asked for twice before any layout; one positive scroll is expected after
		// the layout.
		timeline.setPeriod(3, true);
		layout(timeline);
		assertTrue(timeline.getScrollX() > 0);
		// the user scrolls back: later layouts leave the strip where it is
		timeline.scrollTo(0, 0);
		layout(timeline);
		// The scroll stays at 0, so the request made before the first layout was used up by it.
		assertEquals(0, timeline.getScrollX());
	}
}
