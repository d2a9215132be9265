/*
 * Builds a dialog whose only content is a ListView over the given addresses, shown through
 * CitiesAdapter; a tap forwards the chosen address to the activity.
 */
package com.ixdalio.meteocommon.views;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.appwidget.CitiesAdapter;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * Lists the favourite cities (tablet title bar); picking one closes the dialog and loads it as a
 * search result does.
 */
public class FavoritesDialog extends Dialog {

	public FavoritesDialog(final BaseActivity activity, List<MeteoAddress> addresses) {
		super(activity);
		setTitle(R.string.favoris);
		ListView list = new ListView(activity);
		list.setAdapter(new CitiesAdapter(activity, addresses));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				activity.notifyAction();
				// The progress flag is set before onAddressChanged is called, so it is already on
				// when that call runs.
				activity.setShowProgressDialog(true);
				activity.resetSearch();
				// The cast expects every item of the adapter to be a MeteoAddress.
				activity.onAddressChanged((MeteoAddress) parent.getItemAtPosition(position));
			}
		});
		setContentView(list);
	}
}
