/*
 * Shows each MeteoAddress of the list it was given as one text row, labelled by getAddressForList
 * with Config.COUNTRY_ISO2. It keeps the caller's list itself, so the count and rows follow that
 * list's current contents.
 */
package com.ixdalio.meteocommon.appwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * One row per city (the widget city picker, the favourites dialog); getItem returns the
 * MeteoAddress.
 */
public class CitiesAdapter extends BaseAdapter {

	private Context context;
	private List<MeteoAddress> addresses;

	public CitiesAdapter(Context context, List<MeteoAddress> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and cast to TextView, which holds because every row
		// here comes from simple_list_item_1.
		TextView v = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		v.setText(addresses.get(position).getAddressForList(context, Config.COUNTRY_ISO2));
		return v;
	}
}
