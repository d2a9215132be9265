package com.ixdalio.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Row of dots showing which page (day) is displayed: dotCount dots spread evenly over a centred
 * row no wider than maxWidth, inside the side and vertical margins; the active dot is bigger and
 * opaque. An active index outside the row highlights no dot.
 */
public class SelectionView extends View {

	private static final int INACTIVE_COLOR = 0x80FFFFFF;

	private int dotCount = 0;
	private int activeDot = 0;
	private int maxWidth = Integer.MAX_VALUE;
	private int sideMargin = 0;
	private int verticalMargin = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectionView(Context context) {
		super(context);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		invalidate();
	}

	public void setDotCount(int dotCount) {
		this.dotCount = dotCount;
		invalidate();
	}

	public void setActiveDot(int activeDot) {
		this.activeDot = activeDot;
		invalidate();
	}

	public void setMargins(int sideMargin, int verticalMargin) {
		this.sideMargin = sideMargin;
		this.verticalMargin = verticalMargin;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = Math.min(getWidth() - 2 * sideMargin, maxWidth);
		int height = getHeight() - 2 * verticalMargin;
		if (dotCount <= 0 || width <= 0 || height <= 0) {
			return;
		}
		float step = (float) width / dotCount;
		float radius = Math.min(step / 3f, height / 2f);
		float left = (getWidth() - width) / 2f;
		for (int i = 0; i < dotCount; i++) {
			boolean active = i == activeDot;
			paint.setColor(active ? Color.WHITE : INACTIVE_COLOR);
			canvas.drawCircle(left + step * (i + 0.5f), getHeight() / 2f, active ? radius : radius * 0.6f, paint);
		}
	}
}
