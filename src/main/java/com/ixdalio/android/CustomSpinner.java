package com.ixdalio.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of the side-menu option rows, declared in their layouts. A plain Spinner reports
 * nothing when the user picks the option already selected; this one reports it too, so picking
 * an option always reaches the row's listener (the option listeners ignore an unchanged value).
 */
public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position);
		// Spinner only notifies a changed position, so a re-selection is passed on here.
		if (sameSelected && getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
