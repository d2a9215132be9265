/*
 * Builds a copy of a bitmap surrounded by a blurred halo taken from its alpha channel.
 */
package com.ixdalio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

public class ImageUtil {

	/* Marks a 32-bit bitmap with alpha as premultiplied */
	private static void setPremultiplied(Bitmap bitmap) {

		if (bitmap.isPremultiplied()) {
			//Already handled
			return;
		}

		if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.hasAlpha()) {
			bitmap.setPremultiplied(true);
		}
	}

	public static Bitmap createShadowBitmap(Context context, Bitmap bitmap) {
		// Shadow size is 3dp in pixels, e.g. 6 px at density 2.0.
		return createShadowBitmap(bitmap, Math.round(3 * context.getResources().getDisplayMetrics().density));
	}

	public static Bitmap createShadowBitmap(Bitmap bitmap, int shadowSize) {
		BlurMaskFilter filter = new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.OUTER);
		Paint p = new Paint();
		p.setMaskFilter(filter);
		int[] offset = new int[2];
		// extractAlpha returns the blurred outline, larger than the source, and fills offset with
		// its origin relative to the source; copy makes it mutable and 32-bit.
		Bitmap overlay = bitmap.extractAlpha(p, offset).copy(Bitmap.Config.ARGB_8888, true);
		// Premultiplication setters exist only from API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImageUtil.setPremultiplied(overlay);
		}

		Canvas canvas = new Canvas(overlay);
		// The negated offset puts the original back at its own position inside the larger halo.
		canvas.drawBitmap(bitmap, -offset[0], -offset[1], null);

		return overlay;
	}
}
