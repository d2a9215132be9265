/*
 * Checks that EnhancedImageView draws a drawable that is not a bitmap: a red ColorDrawable, drawn
 * into a 10 by 10 bitmap, must leave its centre pixel red.
 */
package com.ixdalio.android.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnhancedImageViewTest {

	@Test
	public void drawsADrawableThatIsNoBitmap() {
		EnhancedImageView view = new EnhancedImageView(RuntimeEnvironment.getApplication());
		view.setImageDrawable(new ColorDrawable(Color.RED));
		// Gives the view a 10 by 10 size; without a layout it would draw nothing.
		view.layout(0, 0, 10, 10);
		Bitmap drawn = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		assertEquals(Color.RED, drawn.getPixel(5, 5));
	}
}
