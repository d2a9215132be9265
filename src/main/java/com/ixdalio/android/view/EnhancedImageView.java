/*
 * An ImageView that can size itself to the drawable's aspect ratio and draw a bitmap with rounded
 * corners, leaving chosen corners square. Settings come from layout attributes matched in init or
 * from the setters. onMeasure derives the height from the width, and onDraw scales the bitmap to
 * the measured size, masks it through getRoundedCornerBitmap and draws the result. A zero radius
 * or a drawable that is not a BitmapDrawable falls back to ImageView drawing.
 */
package com.ixdalio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixdalio.android.util.DimensionParser;

public class EnhancedImageView extends ImageView {
	/**preserve ImageView ratio from drawable*/
	private boolean preserveRatio = false;
	/**image corners radius*/
	private int radius = 0;
	/**
	 * When true, that corner stays square even with a nonzero radius.
	 */
	private boolean squareTopLeft = false;
	private boolean squareTopRight = false;
	private boolean squareBottomLeft = false;
	private boolean squareBottomRight = false;
	
	public EnhancedImageView(Context context) {
		super(context);
		init(null);
	}
	public EnhancedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	public EnhancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		if (attrs!=null) {
			// Attributes are matched by local name only, in any namespace.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String attributeName = attrs.getAttributeName(i);
				if ("radius".equals(attributeName)) {
					// A resource reference such as a dimen is resolved through resources;
					// otherwise the literal text is parsed as a dimension.
					if (attrs.getAttributeResourceValue(i, -1) != -1) {
						radius = getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(i, -1));
					} else {
						radius = DimensionParser.getDimensionPixelSize(attrs.getAttributeValue(i), getResources().getDisplayMetrics());
					}
				} else if ("squareTopLeft".equals(attributeName)) {
					squareTopLeft = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareTopRight".equals(attributeName)) {
					squareTopRight = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareBottomLeft".equals(attributeName)) {
					squareBottomLeft = attrs.getAttributeBooleanValue(i, false);
				} else if ("squareBottomRight".equals(attributeName)) {
					squareBottomRight = attrs.getAttributeBooleanValue(i, false);
				} else if ("preserveRatio".equals(attributeName)) {
					preserveRatio = attrs.getAttributeBooleanValue(i, false);
				}
			}
		}
	}
	/**Sets the corner radius in pixels.
	 * @param radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}
	/**
	 * Parameters run clockwise from top left, so bottomRight comes before bottomLeft.
	 */
	public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		squareTopLeft = topLeft;
		squareTopRight = topRight;
		squareBottomRight = bottomRight;
		squareBottomLeft = bottomLeft;
	}
	/**
	 * @deprecated use setImageBitmap or setImageDrawable */
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable d) {
		Log.w("IDMOBILE", "EnhancedImageView.setBackgroundDrawable: do use setImageBitmap or setImageDrawable");
		super.setBackgroundDrawable(d);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || !preserveRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Takes the spec's size whatever its mode, so an unspecified width can give a size of
			// 0.
			int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int originalWidth = drawable.getIntrinsicWidth();
			if (originalWidth > 0) {
				// For example, a width of 400 with a 200x100 drawable gives a height of
				// round(400*100/200) = 200.
				setMeasuredDimension(maxWidth, Math.round((float) maxWidth * drawable.getIntrinsicHeight() / originalWidth));
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Only a BitmapDrawable can be rounded; any other drawable is drawn as ImageView does.
		BitmapDrawable drawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable)getDrawable() : null;
		// Also skips rounding before layout gives the view a size.
		if (this.radius == 0 || drawable == null || drawable.getBitmap() == null || getWidth() == 0 || getHeight() == 0) {
			if (canvas != null) {
				super.onDraw(canvas);
			}
		} else {
			Bitmap bm = drawable.getBitmap();
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Stretches the bitmap to the view's measured size, bypassing the scale type; a new
			// bitmap is made on each draw when sizes differ.
			if (width!=bm.getWidth() || height!=bm.getHeight()) {
				bm = Bitmap.createScaledBitmap(bm, width, height, false);
			}
			bm = getRoundedCornerBitmap(getContext(), bm, this.radius, width, height, squareTopLeft, squareTopRight, squareBottomRight, squareBottomLeft);
			canvas.drawBitmap(bm, 0, 0, null);
		}
	}
	
	/** @hide */
	public Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels , int w , int h, boolean squareTL, boolean squareTR, boolean squareBR, boolean squareBL ) {
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Draws the opaque mask: a full-size rounded rectangle in the default black paint.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// Filling a quadrant covers the rounded corner there, leaving it square.
		if (squareTL ){
			canvas.drawRect(0, 0, w / 2, h / 2, paint);
		}
		if (squareTR ){
			canvas.drawRect(w / 2, 0, w, h / 2, paint);
		}
		if (squareBL ){
			canvas.drawRect(0, h / 2, w / 2, h, paint);
		}
		if (squareBR ){
			canvas.drawRect(w / 2, h / 2, w, h, paint);
		}
		// SRC_IN keeps input pixels only where the mask is drawn, so the rounded-off corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The input is drawn at the origin unscaled, so it should already be w by h, as onDraw
		// ensures.
		canvas.drawBitmap(input, 0.0f, 0.0f, paint);
		return output;
	}
}
