package com.ixdalio.meteocommon.tasks;

import android.os.AsyncTask;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.tools.AddressProvider;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

/**
 * Searches cities by name in the background; searchInterface.onAddressesFound is called once on
 * the UI thread, with (null, true) when the search failed, and not at all when cancelled.
 */
public class SearchTask extends AsyncTask<Object, Object, Object> implements OnAddressesFoundListener {

	private BaseActivity activity;
	private SearchInterface.Search search;
	private SearchInterface searchInterface;
	private List<MeteoAddress> addresses;
	private boolean aborted;

	public SearchTask(BaseActivity activity, SearchInterface.Search search, SearchInterface searchInterface) {
		this.activity = activity;
		this.search = search;
		this.searchInterface = searchInterface;
	}

	@Override
	protected Object doInBackground(Object... params) {
		AddressProvider.searchAddressOnProxy(activity, search, this);
		return null;
	}

	@Override
	public void onAddressesFound(List<MeteoAddress> addresses, boolean aborted) {
		this.addresses = addresses;
		this.aborted = aborted;
	}

	@Override
	protected void onPostExecute(Object result) {
		searchInterface.onAddressesFound(addresses, aborted);
	}
}
