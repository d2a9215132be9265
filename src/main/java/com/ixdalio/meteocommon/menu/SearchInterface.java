package com.ixdalio.meteocommon.menu;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.OnAddressesFoundListener;

import java.util.List;

/**
 * Menus holding the city search and the favourites; search results arrive through
 * onAddressesFound (null = none).
 */
public interface SearchInterface extends OnAddressesFoundListener {

	void setFavorites(List<MeteoAddress> favorites);

	void refreshItems();

	void removeSearchResult();

	void deleteFavorite(FavoriteItem item);

	/**
	 * The text of the search field, trimmed; null when the field was never shown.
	 */
	String getSearchText();

	/**
	 * One city search. country null means worldwide.
	 */
	public static class Search {
		public String text;
		public String language;
		public String country;
	}
}
