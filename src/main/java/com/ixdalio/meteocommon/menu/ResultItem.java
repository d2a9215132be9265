/*
 * Shows one address search result as a text row. When tapped, it settles the activity's search
 * state and passes the address to the OnResultSelectedListener given at construction.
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

public class ResultItem extends MenuListItem {

	private BaseActivity activity;
	private MeteoAddress address;
	private OnResultSelectedListener listener;

	public ResultItem(BaseActivity activity, MeteoAddress address, OnResultSelectedListener listener) { 
		super(activity); 
		this.activity = activity;
		this.address = address;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
		
		// The row text comes from the address's list formatting, called with the activity and
		// Config.COUNTRY_ISO2.
		String strAdress = address.getAddressForList(getActivity(), Config.COUNTRY_ISO2);

		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(strAdress);

		return v;
	}

	@Override
	protected int getViewType(int position) {
		return 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keyboard, progress dialog and search are settled and the activity closed before the
		// listener runs, so the listener is called with the progress dialog already requested.
		activity.hideKeyboard();
		activity.notifyAction();
		activity.setShowProgressDialog(true);
        activity.resetSearch();

		activity.close();
		listener.onResultSelected(address);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public String toString() {
		// Gives the simple class name followed by the address's own string form.
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName()).append(": ");
		sb.append("address=").append(address);
		return sb.toString();
	}

    public static interface OnResultSelectedListener {
		void onResultSelected(MeteoAddress address);
	}

}
