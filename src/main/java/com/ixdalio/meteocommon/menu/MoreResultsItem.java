package com.ixdalio.meteocommon.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

/**
 * Row shown after a search limited to the app's country; a click runs the same search
 * worldwide (the activity keeps its Search while the text is unchanged).
 */
public class MoreResultsItem extends MenuListItem {

	private BaseActivity activity;
	private SearchInterface.Search search;

	public MoreResultsItem(BaseActivity activity, SearchInterface.Search search) {
		super(activity);
		this.activity = activity;
		this.search = search;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.menuitem_result, parent, false);
		((TextView) v.findViewById(R.id.text)).setText(R.string.more_results);
		return v;
	}

	@Override
	protected int getViewType(int position) {
		// Same layout as ResultItem
		return 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		search.country = null;
		activity.onClickOnSearchButton(null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
}
