/*
 * Builds a menu row with an optional icon and a text label, and handles tap and long press the
 * same way. When the activity has no popup manager, it opens the developer page URL from AppUtil
 * for the stored store value. Otherwise it asks the popup manager to show its more-apps view.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class MoreappsItem extends MenuListItem {
	
	private BaseActivity activity;
	private int store;
	private Integer iconDrawable;
	private Integer textResource;

	public MoreappsItem(BaseActivity activity) {
		super(activity);
	}

	public MoreappsItem(BaseActivity activity, int store, int iconDrawable, int textResource) {
		super(activity);
		this.activity = activity;
		this.store = store;
		this.iconDrawable = iconDrawable;
		this.textResource = textResource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = getLayoutInflater().inflate(R.layout.menuitem_moreapps, parent, false);
		
		ImageView icon = (ImageView)v.findViewById(R.id.main_icon);
		// A null icon is hidden with INVISIBLE rather than GONE, so the row keeps the icon's space
		// and the text stays aligned.
		if (iconDrawable == null) {
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setBackgroundResource(iconDrawable);
			icon.setVisibility(View.VISIBLE);
		}
		
		TextView tv = (TextView)v.findViewById(R.id.text);
		tv.setText(textResource);
		
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity.getPopupManager() == null) {
			activity.showUrl(AppUtil.getDeveloperPageUrl(store));
		} else {
			activity.getPopupManager().showMoreapps();
		}
	}

	@Override
	protected int getViewType(int position) {
		return 9;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
				
		if (activity.getPopupManager() == null) {
			activity.showUrl(AppUtil.getDeveloperPageUrl(store));
		} else {
			activity.getPopupManager().showMoreapps();
		}
		
		// Returning true consumes the long press, so the list does not also treat it as a click.
		return true;
	}
	

}
