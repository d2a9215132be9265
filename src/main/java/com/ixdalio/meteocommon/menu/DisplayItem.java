/*
 * Menu list row that inflates the result-row layout and sets its text from a string resource id
 * fixed at construction; it ignores clicks and long clicks.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Text-only row in the search results (e.g. "no result"); clicks do nothing.
 */
public class DisplayItem extends MenuListItem {

	private int textRes;

	public DisplayItem(BaseActivity activity, int textRes) {
		super(activity);
		this.textRes = textRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		View v = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(textRes);
		return v;
	}

	@Override
	protected int getViewType(int position) {
		// Same layout as ResultItem
		return 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
