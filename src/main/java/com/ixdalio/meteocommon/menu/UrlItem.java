/*
 * Menu row that the list adapter draws through getView and that hands its URL to the hosting
 * activity's showUrl on a tap. Which constructor built it decides whether the label comes from a
 * string resource or a plain string.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.R;

/**
 * Menu row (icon and label, as the more-apps rows) that opens a URL in the browser.
 */
public class UrlItem extends MenuListItem {

	private Integer iconRes;
	private Integer textRes;
	private String text;
	private String url;

	public UrlItem(DoubleSideMenuActivity activity, int iconRes, int textRes, String url) {
		super(activity);
		this.iconRes = iconRes;
		this.textRes = textRes;
		this.url = url;
	}

	/**
	 * A null icon keeps the icon's space empty.
	 */
	public UrlItem(DoubleSideMenuActivity activity, Integer iconRes, String text, String url) {
		super(activity);
		this.iconRes = iconRes;
		this.text = text;
		this.url = url;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not reused.
		View v = getLayoutInflater().inflate(R.layout.menuitem_moreapps, parent, false);
		ImageView icon = (ImageView) v.findViewById(R.id.main_icon);
		if (iconRes == null) {
			// INVISIBLE, not GONE, so the label stays aligned with rows that have icons.
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setBackgroundResource(iconRes);
		}
		TextView tv = (TextView) v.findViewById(R.id.text);
		// Only the first constructor sets textRes, so it wins over text; the second constructor
		// leaves textRes null and shows text.
		if (textRes != null) {
			tv.setText(textRes);
		} else {
			tv.setText(text);
		}
		return v;
	}

	@Override
	protected int getViewType(int position) {
		// Same layout as MoreappsItem
		return 9;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getActivity().showUrl(url);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
}
