package com.ixdalio.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Screen with two sliding side menus. Its three children, in this order, are the left menu, the
 * right menu and the content drawn over them. Opening a menu slides the content aside to uncover
 * it; a tap on the uncovered part of the content closes the menu. A menu is maxDrawerWidth (a
 * fraction of the holder's width) wide. Only one menu is open at a time.
 */
public class DoubleSlideHolder extends FrameLayout {

	public interface OnSlideListener {
		/**
		 * @param opening true when a menu starts opening, false when it starts closing
		 */
		public void onSlideStart(boolean opening);

		/**
		 * @param opened true when a menu is now open, false when the menus are now closed
		 */
		public void onSlideCompleted(boolean opened);
	}

	private static final int SIDE_NONE = 0;
	private static final int SIDE_LEFT = 1;
	private static final int SIDE_RIGHT = 2;

	private static final int SLIDE_DURATION = 250;
	private static final float DEFAULT_MAX_DRAWER_WIDTH = 0.8f;

	private int openedSide = SIDE_NONE;
	private boolean rightEnabled = true;
	private float maxDrawerWidth = DEFAULT_MAX_DRAWER_WIDTH;
	private OnSlideListener onSlideListener;
	private Animator slideAnimator;

	public DoubleSlideHolder(Context context) {
		super(context);
	}

	public DoubleSlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getMenu(int side) {
		return getChildAt(side == SIDE_LEFT ? 0 : 1);
	}

	private View getContent() {
		return getChildAt(2);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * Without a right menu, openRight and toggleRight do nothing.
	 */
	public void setRightEnabled(boolean rightEnabled) {
		this.rightEnabled = rightEnabled;
	}

	/**
	 * @param fraction menu width as a fraction of the holder's width, e.g. 0.25f
	 */
	public void setMaxDrawerWidth(float fraction) {
		maxDrawerWidth = fraction;
		requestLayout();
	}

	private int getDrawerWidth() {
		return Math.round(getWidth() * maxDrawerWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int drawerWidth = Math.round(MeasureSpec.getSize(widthMeasureSpec) * maxDrawerWidth);
		getMenu(SIDE_LEFT).getLayoutParams().width = drawerWidth;
		getMenu(SIDE_RIGHT).getLayoutParams().width = drawerWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isOpened() {
		return openedSide != SIDE_NONE;
	}

	public boolean isClosed() {
		return openedSide == SIDE_NONE;
	}

	public void openLeft() {
		open(SIDE_LEFT);
	}

	public void openRight() {
		if (rightEnabled) {
			open(SIDE_RIGHT);
		}
	}

	public void toggleLeft() {
		if (openedSide == SIDE_LEFT) {
			close();
		} else {
			openLeft();
		}
	}

	public void toggleRight() {
		if (openedSide == SIDE_RIGHT) {
			close();
		} else {
			openRight();
		}
	}

	private void open(int side) {
		if (openedSide == side) {
			return;
		}
		openedSide = side;
		getMenu(side).setVisibility(VISIBLE);
		getMenu(side == SIDE_LEFT ? SIDE_RIGHT : SIDE_LEFT).setVisibility(INVISIBLE);
		slide(side == SIDE_LEFT ? getDrawerWidth() : -getDrawerWidth(), true);
	}

	public void close() {
		if (openedSide == SIDE_NONE) {
			return;
		}
		openedSide = SIDE_NONE;
		slide(0, false);
	}

	/**
	 * A slide started during another one replaces it; the replaced slide reports no completion.
	 */
	private void slide(float translation, final boolean opening) {
		if (slideAnimator != null) {
			slideAnimator.cancel();
		}
		if (onSlideListener != null) {
			onSlideListener.onSlideStart(opening);
		}
		slideAnimator = ObjectAnimator.ofFloat(getContent(), View.TRANSLATION_X, translation).setDuration(SLIDE_DURATION);
		slideAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled) {
					return;
				}
				if (!opening) {
					getMenu(SIDE_LEFT).setVisibility(INVISIBLE);
					getMenu(SIDE_RIGHT).setVisibility(INVISIBLE);
				}
				if (onSlideListener != null) {
					onSlideListener.onSlideCompleted(opening);
				}
			}
		});
		slideAnimator.start();
	}

	/**
	 * While a menu is open, touches on the content are taken here and a tap closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isOpened() && isOnContent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isOpened() && isOnContent(event)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOnContent(MotionEvent event) {
		View content = getContent();
		float x = event.getX() - content.getTranslationX();
		return x >= content.getLeft() && x < content.getRight();
	}
}
