package com.ixdalio.android.popup;

/**
 * Told each time the user acts on a player or view, so the action can be counted for pacing.
 */
public interface OnActionListener {
	public void onAction();
}
