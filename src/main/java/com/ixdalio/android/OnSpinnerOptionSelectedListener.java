package com.ixdalio.android;

/**
 * Told the index and the label of the option chosen in a menu spinner.
 */
public interface OnSpinnerOptionSelectedListener {
	public void onSpinnerOptionSelected(int position, String label);
}
