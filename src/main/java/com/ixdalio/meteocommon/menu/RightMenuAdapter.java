/*
 * Keeps the right-hand menu list in a fixed order: the search row at position 0, an optional
 * localize row, the favorites header, then one FavoriteItem per favorite address at the end.
 * Search results are inserted just after the search row and removed from there later, tracked by
 * searchResultShown and searchResults. The favorites header toggles edit mode on the trailing
 * favorite rows. Favorite lists are replaced or deleted by position, counting from the end of the
 * list.
 */
package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

public class RightMenuAdapter extends MenuListAdapter implements SearchInterface {

	private static final boolean LOG = false;

	private List<MeteoAddress> favorites;
	private BaseActivity activity;
	private ResultItem.OnResultSelectedListener onResultSelected;
	private boolean editingFavorites = false;
	private boolean searchResultShown = false;
	private List<MeteoAddress> searchResults;
	private SearchItem searchItem;
	private MenuListItem favoriteItem;
	private MenuListItem localizeItem;
	
	public RightMenuAdapter(BaseActivity activity, List<MeteoAddress> favorites, ResultItem.OnResultSelectedListener onResultSelected) {
		super(activity.getSlideHolder(), false);
		this.favorites = favorites;
		this.activity = activity;
		this.onResultSelected = onResultSelected;
		searchResults = new ArrayList<MeteoAddress>();
		addItems();
	}

	private void addItems() {

		searchItem = new SearchItem(activity);
		add(searchItem);

		// The localize row is added only when the opt-out option is off, so the positions of later
		// rows depend on it, while search results still go to position 1.
		if (!new OptionDao(activity).getOptOut()) {
			localizeItem = new LocalizeItem(activity);
			add(localizeItem);
		}

		favoriteItem = new ActionItem(activity, R.drawable.bt_menu_favorites, R.string.favoris, R.drawable.bt_menu_edit_fav, 
				new Runnable() {
					@Override
					public void run() {
						activity.notifyAction();
						toggleFavoriteMode();
					}
				}, activity.getResources().getColor(R.color.menu_item_background));
		add(favoriteItem);

		for (MeteoAddress address : favorites) {
			add(new FavoriteItem(activity, address, this));
		}
	}

	private void toggleFavoriteMode() {
		editingFavorites = !editingFavorites;

		int size = favorites.size();
		// Assumes the last favorites.size() rows are the favorite rows; with 10 rows and 3
		// favorites it updates positions 9, 8 and 7.
		for (int i = 1; i <= size; i++) {
			FavoriteItem itemToDelete = (FavoriteItem)getItem(getCount() - i);
			itemToDelete.setEditionMode(editingFavorites);
		}
		activity.getRightMenuListView().invalidateViews();
	}

	@Override
	public void deleteFavorite(FavoriteItem item) {
		remove(item);
		favorites.remove(item.getAddress());
		new AddressDao(activity).deleteAddress(item.getAddress());
		notifyDataSetChanged();
	}

	@Override
	public String getSearchText() {
		return searchItem.getSearchString();
	}

	@Override
	public void setFavorites(List<MeteoAddress> favorites) {
		// Removes as many rows from the end as the old favorites list had, then switches to the
		// new list and appends its rows.
		int size = this.favorites.size();
		for (int i = 0; i < size; i++) {
			remove(getCount() - 1);
		}
		this.favorites = favorites;
		size = favorites.size();
		for (int i = 0; i < size; i++) {
			add(new FavoriteItem(activity, favorites.get(i), this));
		}
		notifyDataSetChanged();
	}

	@Override
	public void removeSearchResult() {
		if (searchResultShown) {
			searchResultShown = false;
			// An empty result set shows exactly one row at position 1, either the no-result row or
			// the more-results row, so one removal clears it.
			if (searchResults.size() == 0) {
				remove(1);
			} else {
				int size = searchResults.size();
				if (size > 0) {
					// The result rows are removed, then the MoreResultsItem shown after them, if any.
					for (int i = 0; i < size; i++) {
						remove(1);
					} 
					if (getItem(1) instanceof MoreResultsItem) {
						remove(1);
					}
				} 
			}
		}
		searchResults = new ArrayList<MeteoAddress>();
	}

	public void setSearchResult(List<MeteoAddress> addresses) {
		searchResults = addresses;
		int size = searchResults.size();
		Search search = activity.getSearch();
		if (search != null) {
			if (size == 0) {
				if (search.country == null) {
					insert(new DisplayItem(activity, R.string.searchTextNoResult), 1);	
				} else {
					insert(new MoreResultsItem(activity, search), 1);
				}
			} else {
				if (search.country != null) {
					insert(new MoreResultsItem(activity, search), 1);
				}
				// Inserting at position 1 from the last address to the first keeps the original
				// order. For [A, B] with a country, the list goes [Search, More], then [Search, B,
				// More], then [Search, A, B, More].
				for (int i = size - 1; i >= 0; i--) {
					insert(new ResultItem(activity, addresses.get(i), onResultSelected), 1);
				}
			}
			searchResultShown = true;
		}
	}

	@Override
	public void removeADS() {}

	@Override
	public void onAddressesFound(final List<MeteoAddress> finalAddresses, boolean aborted) {

		activity.hideKeyboard();		
		activity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {

				// A null result list is handled as an empty one, so the no-result or more-results
				// row still appears.
				if (finalAddresses == null) {
					setSearchResult(new ArrayList<MeteoAddress>());
				} else {
					setSearchResult(finalAddresses);
				}

				activity.setShowProgressDialog(false);
			}});
	}

	@Override
	public void refreshItems() {
		// The rebuilt list shows no search result.
		searchResultShown = false;
		removeAll();
		addItems();
		notifyDataSetChanged();
	}
}
