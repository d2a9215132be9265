/*
 * Lays out three 100 px wide chips of heights 30, 40 and 50 in a RowLayout padded by 10 px on each
 * side, and checks the wrapping. Chips stand a gap apart in a row and rows stand a gap apart, the
 * gap being 4 dp rounded to pixels, and each row is as tall as its tallest chip.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RowLayoutTest {

	@Test
	public void wrapsChildrenThatDoNotFitIntoNewRows() {
		RowLayout layout = new RowLayout(RuntimeEnvironment.getApplication());
		int gap = Math.round(4 * layout.getResources().getDisplayMetrics().density);
		layout.setPadding(10, 10, 10, 10);
		View[] chips = new View[3];
		for (int i = 0; i < 3; i++) {
			chips[i] = new View(layout.getContext());
			layout.addView(chips[i], new ViewGroup.LayoutParams(100, 30 + 10 * i));
		}
		// room for two chips and a gap in a row: the third goes to a second row
		int width = 10 + 100 + gap + 100 + 10;
		// An unspecified height lets the layout report the height its rows need.
		layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

		assertEquals(10, chips[0].getLeft());
		assertEquals(10 + 100 + gap, chips[1].getLeft());
		assertEquals(10, chips[1].getTop());
		assertEquals(10, chips[2].getLeft());
		assertEquals(10 + 40 + gap, chips[2].getTop());
		// Worked height: top padding 10, first row 40 (its taller chip), the gap, second row 50,
		// bottom padding 10.
		assertEquals(10 + 40 + gap + 50 + 10, layout.getMeasuredHeight());
	}
}
