package com.ixdalio.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose wrap_content side follows the image ratio after the image has been scaled UP
 * to the room allowed (a plain ImageView never grows past the image's own size). E.g. a 200x100
 * image, match_parent x wrap_content in a 1000 px wide parent, measures 1000x500.
 * view.EnhancedImageView's preserveRatio only derives the height from the width, and its rounding
 * needs bitmap drawables, hence a separate class.
 */
public class ExpandableImageView extends ImageView {

	public ExpandableImageView(Context context) {
		super(context);
	}

	public ExpandableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		float maxHeight = heightMode == MeasureSpec.UNSPECIFIED ? Float.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
		// The largest scale at which the image still fits both bounds.
		float scale = Math.min(maxWidth / drawable.getIntrinsicWidth(), maxHeight / drawable.getIntrinsicHeight());
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(drawable.getIntrinsicWidth() * scale);
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : Math.round(drawable.getIntrinsicHeight() * scale);
		setMeasuredDimension(width, height);
	}
}
