package com.ixdalio.android.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a literal XML dimension such as "8dp", "12sp" or "3px" (no unit means px).
 */
public class DimensionParser {

	private static final Pattern DIMENSION = Pattern.compile("\\s*(-?[0-9]*\\.?[0-9]+)\\s*(px|dp|dip|sp|pt|in|mm)?\\s*");

	/**
	 * Rounds like Resources.getDimensionPixelSize: to the nearest pixel, but a non-zero value is
	 * at least one pixel, so "0.1dp" gives 1. Unreadable text gives 0.
	 */
	public static int getDimensionPixelSize(String value, DisplayMetrics metrics) {
		Matcher matcher = value == null ? null : DIMENSION.matcher(value);
		if (matcher == null || !matcher.matches()) {
			Log.e("IDMOBILE", "DimensionParser.getDimensionPixelSize: unreadable dimension " + value);
			return 0;
		}
		String unit = matcher.group(2);
		int typedUnit = TypedValue.COMPLEX_UNIT_PX;
		if ("dp".equals(unit) || "dip".equals(unit)) {
			typedUnit = TypedValue.COMPLEX_UNIT_DIP;
		} else if ("sp".equals(unit)) {
			typedUnit = TypedValue.COMPLEX_UNIT_SP;
		} else if ("pt".equals(unit)) {
			typedUnit = TypedValue.COMPLEX_UNIT_PT;
		} else if ("in".equals(unit)) {
			typedUnit = TypedValue.COMPLEX_UNIT_IN;
		} else if ("mm".equals(unit)) {
			typedUnit = TypedValue.COMPLEX_UNIT_MM;
		}
		float size = TypedValue.applyDimension(typedUnit, Float.parseFloat(matcher.group(1)), metrics);
		int pixels = (int) (size >= 0 ? size + 0.5f : size - 0.5f);
		if (pixels != 0 || size == 0) {
			return pixels;
		}
		return size > 0 ? 1 : -1;
	}
}
