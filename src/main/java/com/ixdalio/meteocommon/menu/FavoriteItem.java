/*
 * Menu row for one favourite MeteoAddress, labelled through getAddressForList with
 * Config.COUNTRY_ISO2. The owner toggles editionMode, and the flag is read each time the view is
 * built and on every click, so the owner must refresh the list for the delete button to appear or
 * vanish. Outside edition mode a click hides the keyboard, shows the progress dialog, resets the
 * search, closes the menu and reports the address to the activity.
 */
package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.model.MeteoAddress;

/**
 * Favourite city row. A click loads the city as a search result does; in edition mode the row
 * shows a delete button that hands the row to its owner instead.
 */
public class FavoriteItem extends MenuListItem {

	private BaseActivity activity;
	private MeteoAddress address;
	private SearchInterface owner;
	private boolean editionMode = false;

	public FavoriteItem(BaseActivity activity, MeteoAddress address, SearchInterface owner) {
		super(activity);
		this.activity = activity;
		this.address = address;
		this.owner = owner;
	}

	public MeteoAddress getAddress() {
		return address;
	}

	public void setEditionMode(boolean editionMode) {
		this.editionMode = editionMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.menuitem_favorite, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(address.getAddressForList(activity, Config.COUNTRY_ISO2));
		View delete = v.findViewById(R.id.delete);
		// This sets visibility only: the listener is attached either way, but a GONE button cannot
		// be tapped.
		delete.setVisibility(editionMode ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.notifyAction();
				owner.deleteFavorite(FavoriteItem.this);
			}
		});
		return v;
	}

	@Override
	protected int getViewType(int position) {
		return 5;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editionMode) {
			// In edition mode the row click does nothing, and only the delete button acts.
			return;
		}
		activity.hideKeyboard();
		activity.notifyAction();
		activity.setShowProgressDialog(true);
		activity.resetSearch();
		activity.close();
		activity.onAddressChanged(address);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": address=" + address;
	}
}
