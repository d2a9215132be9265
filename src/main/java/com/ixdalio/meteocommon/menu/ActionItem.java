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
 * Menu row with a left icon, a label, an optional right "extra" icon (arrow, edit) and a
 * background colour, or a row inflated from a custom layout. A click runs the action; a null
 * action leaves the row inert.
 */
public class ActionItem extends MenuListItem {

	private Integer iconRes;
	private Integer textRes;
	private String text;
	private Integer extraIconRes;
	private Runnable action;
	private int backgroundColor;
	private int layoutRes = R.layout.menuitem_action;

	public ActionItem(DoubleSideMenuActivity activity, int iconRes, int textRes, Integer extraIconRes, Runnable action, int backgroundColor) {
		super(activity);
		this.iconRes = iconRes;
		this.textRes = textRes;
		this.extraIconRes = extraIconRes;
		this.action = action;
		this.backgroundColor = backgroundColor;
	}

	public ActionItem(DoubleSideMenuActivity activity, String text, Runnable action) {
		super(activity);
		this.text = text;
		this.action = action;
		this.backgroundColor = activity.getResources().getColor(R.color.menu_item_background);
	}

	/**
	 * The custom layout is shown as it is: its labels and icons are static.
	 */
	public ActionItem(DoubleSideMenuActivity activity, int layoutRes, Runnable action) {
		super(activity);
		this.layoutRes = layoutRes;
		this.action = action;
	}

	/**
	 * Takes effect on the next getView (callers invalidate or notify the list).
	 */
	public void setExtraIconBackgroundResource(int resId) {
		this.extraIconRes = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(layoutRes, parent, false);
		if (layoutRes != R.layout.menuitem_action) {
			return v;
		}
		v.setBackgroundColor(backgroundColor);
		ImageView icon = (ImageView) v.findViewById(R.id.main_icon);
		if (iconRes == null) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setBackgroundResource(iconRes);
		}
		TextView tv = (TextView) v.findViewById(R.id.text);
		if (textRes != null) {
			tv.setText(textRes);
		} else {
			tv.setText(text);
		}
		ImageView extraIcon = (ImageView) v.findViewById(R.id.extra_icon);
		if (extraIconRes == null) {
			extraIcon.setVisibility(View.GONE);
		} else {
			extraIcon.setBackgroundResource(extraIconRes);
		}
		return v;
	}

	@Override
	protected int getViewType(int position) {
		return layoutRes == R.layout.menuitem_action ? 0 : 2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (action != null) {
			action.run();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
