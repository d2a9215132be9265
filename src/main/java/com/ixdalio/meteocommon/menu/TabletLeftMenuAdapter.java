/*
 * Keeps the tablet side menu as one flat, ordered list of rows: a search row, an optional localize
 * row, a favorites header followed by one row per favorite, an optional remove-ads row, the
 * options and more headers, then share, bug report, rating, an optional help row and a content
 * attribution row. Expandable sections are added and removed by position relative to anchor rows:
 * option and language rows go just above the more header, and extra more rows go just above the
 * share row. The flags isOptionsOpened, isMoreOpened, isLanguagesOpened and searchResultShown
 * record what is currently inserted, so each open and close must stay paired. Search results are
 * always placed directly under the search row at position 1, and refreshItems resets every flag
 * and rebuilds the rows from scratch.
 */
package com.ixdalio.meteocommon.menu;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabletLeftMenuAdapter extends MenuListAdapter implements SearchInterface, OptionsInterface {

    private static final String TAG = "IDMOBILE";

    private BaseActivity activity;

    private List<MeteoAddress> favorites;
    /**
     * Store identifier, used both to fetch the extra rows for the more section and to open the
     * rating page.
     */
    private int store;
    private ResultItem.OnResultSelectedListener onResultSelected;

    private SearchItem searchItem;
    private ActionItem optionItem;
    private ActionItem moreItem;
    private MenuListItem shareItem;
    private MenuListItem favoriteItem;
    private MenuListItem localizeItem;
    private ActionItem inappBillingItem;
    private ActionItem weatherByPhoneItem;

    /**
     * Rows shown under the more header, fetched from the activity the first time they are needed
     * and then reused, including across refreshItems.
     */
    private List<MenuListItem> localizedItems;

    private boolean editingFavorites = false;

    private List<MeteoAddress> searchResults;
    private boolean searchResultShown = false;

    private boolean  isOptionsOpened  = false;
    private boolean  isMoreOpened     = false;
    private boolean  isLanguagesOpened     = false;

    /**
     * Last country passed to setCountry. It decides whether a weather-by-phone row exists.
     */
    private String country = null;

    /**
     * Number of rows openOptions inserted. closeOptions removes exactly this many rows.
     */
    private int optionItemCount = 0;

    public TabletLeftMenuAdapter(BaseActivity activity, List<MeteoAddress> favorites, int store, ResultItem.OnResultSelectedListener onResultSelected) {
        super(activity.getSlideHolder(), false);

        this.activity = activity;
        this.favorites = favorites;
        this.store = store;
        this.onResultSelected = onResultSelected;

        // Starts empty so that removeSearchResult and setSearchResult always have a list to read.
        this.searchResults = new ArrayList<>();

        addItems();
    }

    /**
     * Appends the base rows in display order. It ends by opening the more section without
     * animation, so the menu starts with that section expanded.
     */
    private void addItems() {
        searchItem = new SearchItem(activity);
        add(searchItem);

        // The localize row is added only when the stored opt-out flag is off.
        OptionDao optionDao = new OptionDao(activity);
        if (!optionDao.getOptOut())
            add(localizeItem = new LocalizeItem(activity));

        favoriteItem = new ActionItem(activity, R.drawable.bt_menu_favorites, R.string.favoris, R.drawable.bt_menu_edit_fav, new Runnable() {
            @Override
            public void run() {
                toggleFavoriteMode();
            }
        },activity.getResources().getColor(R.color.menu_item_background));
        add(favoriteItem);
        // Favorite rows sit directly under the favorites header, where toggleFavoriteMode finds
        // them.
        for (MeteoAddress address : favorites) {
            add(new FavoriteItem(activity, address, this));
        }
        // The remove-ads row exists only when in-app billing is available and the user has not
        // paid. The field stays null otherwise, which removeADS checks.
        if (Billing.hasInappBilling(activity, 0) && !activity.userPaid())
            add(inappBillingItem = new ActionItem(activity, R.drawable.bt_menu_remove_ads, R.string.option_remove_ads, null, new Runnable() {
                @Override
                public void run() {
                    new PurchaseDialog(activity).show();
                }
            },activity.getResources().getColor(R.color.menu_item_background)));
        optionItem = new ActionItem(activity, R.drawable.bt_menu_settings, R.string.options, R.drawable.bt_menu_down, new Runnable() {
            @Override
            public void run() {
                toggleOptions();
            }
        },activity.getResources().getColor(R.color.menu_item_background));
        add(optionItem);
        moreItem = new ActionItem(activity, R.drawable.bt_menu_ourapps, R.string.option_more, R.drawable.bt_menu_down, new Runnable() {
            @Override
            public void run() {
                toggleMore();
            }
        },activity.getResources().getColor(R.color.menu_item_background));
        add(moreItem);
        shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, null, new Runnable() {
            @Override
            public void run() {
                activity.share();
            }
        },activity.getResources().getColor(R.color.menu_item_background));
        add(shareItem);

        add(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug, null, new Runnable() {
            @Override
            public void run() {
                MenuUtil.bugReport(activity);
            }
        },activity.getResources().getColor(R.color.menu_item_background)));
        add(new ActionItem(activity, R.drawable.bt_menu_rating, R.string.rating_text, null, new Runnable() {
            @Override
            public void run() {
                activity.rate(store, "menu");
            }
        },activity.getResources().getColor(R.color.menu_item_background)));
        if (Config.SHOW_HELP_ITEM) {
            add(new ActionItem(activity, R.drawable.bt_menu_help, R.string.help, null, new Runnable() {
                @Override
                public void run() {
                    activity.showHelpDialog(0);
                    Analytics.getInstance(activity).onPageView("help");
                }
            },activity.getResources().getColor(R.color.menu_item_background)));
        }


        // Attribution row with no click action and its own background colour. It is the last row,
        // and setCountry inserts just above it.
        add(new ActionItem(activity, R.drawable.ic_app_meteonews, R.string.content_from_meteonews, null, null, activity.getResources().getColor(R.color.meteonews_item_background)));

        openMore(false);
    }

    /*
     * --------------------------------------------------
     * 									Interface Search[Dialog]Screen
     * ---------------------------------------------------
     */

    @Override
    public void setCountry(String country) {
        // The identity test returns early only when the same reference is passed again, or when
        // null follows null.
        if (this.country == country)
            return;
        this.country = country;

        // Any earlier weather-by-phone row is dropped first, so at most one exists.
        if (weatherByPhoneItem != null) {
            remove(weatherByPhoneItem);
            weatherByPhoneItem = null;
        }
        // Only FR and CH, matched case-insensitively, get a row, and each uses its own string
        // resource.
        if (country != null && (country.equalsIgnoreCase("FR") || country.equalsIgnoreCase("CH"))) {
            int resourceId = 0;
            if (country.equalsIgnoreCase("FR"))
                resourceId = R.string.weather_by_phone_fr;
            else if (country.equalsIgnoreCase("CH"))
                resourceId = R.string.weather_by_phone_ch;

            weatherByPhoneItem = new ActionItem(activity, R.drawable.ic_app_meteonews, resourceId, null, new Runnable() {
                @Override
                public void run() {
                }
            },activity.getResources().getColor(R.color.menu_item_background));
            // Inserted one above the current last row. With 12 rows, it goes to index 11, and the
            // attribution row moves down to 12.
            add(getCount() - 1, weatherByPhoneItem);
        }
    }

    private void toggleMore() {
        if (this.isMoreOpened)
            closeMore();
        else
            openMore(true);
    }

    private void toggleOptions() {
        if (this.isOptionsOpened)
            closeOptions(true);
        else
            openOptions(true);
    }

    private void toggleLanguages() {
        if (this.isLanguagesOpened)
            closeLanguages(false);
        else
            openLanguages(true);
    }

    private int getPositionForOptions() {
        return getPosition(optionItem);
    }

    private int getPositionForMore() {
        return getPosition(moreItem);
    }

    private int getPositionForShare() {
        return getPosition(shareItem);
    }

    /**
     * Inserts the cached more rows between the more header and the share row. Does nothing when
     * there are no such rows, so the header keeps its down icon and toggling it has no effect.
     */
    private void openMore(boolean animate) {
        if (localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems(store);
        }

        if (localizedItems == null || localizedItems.size() <= 0)
            return;

        if (!isMoreOpened) {
            int positionForShare = getPositionForShare();
            // A negative position means the share row is missing from the list. The items are
            // logged and nothing is inserted.
            if (positionForShare < 0) {
                Log.e("LeftMenuAdapter", "openMore: share item not found");
                logItems();
                return;
            }
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);

            // Each row goes to share position plus i, so the rows keep their list order and the
            // share row ends up just below them.
            for (int i = 0; i < localizedItems.size(); i++) {
                if (animate)
                    insert(localizedItems.get(i), positionForShare + i);
                else
                    add(positionForShare + i, localizedItems.get(i));
            }
            // The flag is set only after localizedItems holds rows, which closeMore depends on
            // when it reads that list.
            this.isMoreOpened = true;
            notifyDataSetChanged();
        }
    }

    private void closeMore() {
        if (isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            // Rows are removed by identity rather than by index, so their positions do not matter
            // here.
            for (int i = localizedItems.size()-1; i >= 0; i--) {
                remove(localizedItems.get(i));
            }
            this.isMoreOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts four rows under the options header, above the more header, in this order:
     * auto-location checkbox, temperature spinner, speed spinner and language button. With the
     * options header at 5 and the more header at 6, the new rows take 6 to 9 and the more header
     * moves to 10. The animate flag chooses insert over add.
     */
    private void openOptions(boolean animate) {
        Log.i("LeftMenuAdapter", "openOptions: isOptionsOpened=" + isOptionsOpened);
        if (!isOptionsOpened) {
            // Reset before counting, so the count always matches the rows inserted by this call.
            optionItemCount = 0;

            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);

            int positionForMore = getPositionForMore();
            Log.d("LeftMenuAdapter", "openOptions: positionForMore=" + positionForMore);

            final OptionDao optionDao = new OptionDao(activity);

            // Saves the checkbox state as soon as it is clicked and reports it to analytics.
            View.OnClickListener autoLocationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    boolean checked = checkBox.isChecked();
                    optionDao.saveAutoLocation(checked);

                    Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(checked));
                }
            };

            MeteoOptionItem autoLocationOption = new MeteoOptionItem(activity, R.layout.menuitem_option_autolocation, autoLocationClickListener, optionDao.getAutolocation());
            autoLocationOption.setName("autoloc");

            if (animate)
                insert(autoLocationOption, positionForMore);
            else
                add(positionForMore, autoLocationOption);
            optionItemCount++;
            // Each later option row goes one below the previous one, so the block stays in order.
            int insertIndex = 1 + positionForMore;

            String[] temperatureStrings = new String[] {"°C", "°F"};
            int rawTemperatureWanted = optionDao.getTemperatureUnit();
            // Stored units 0 and 1 select the matching spinner entry. Any other stored value falls
            // back to index 0, the °C entry.
            int temperatureIndex;
            if (rawTemperatureWanted == 0)
                temperatureIndex = 0;
            else if (rawTemperatureWanted == 1)
                temperatureIndex = 1;
            else
                temperatureIndex = 0;
            OnSpinnerOptionSelectedListener temperatureListener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int which, String value) {
                    Integer chosenTemperatureUnit = null;
                    String chosenString = null;
                    switch (which) {
                        case 0:
                            chosenTemperatureUnit = 0;
                            chosenString = "celsius";
                            break;
                        case 1:
                            chosenTemperatureUnit = 1;
                            chosenString = "farenheit";
                            break;
                        default:
                            chosenTemperatureUnit = null;
                            chosenString = "undefined";
                            break;
                    }
                    // Saves the unit, notifies the activity and logs an event only when the choice
                    // differs from the stored unit, so reselecting the current unit does nothing.
                    if (chosenTemperatureUnit != optionDao.getTemperatureUnit()) {
                        optionDao.saveTemperatureUnit(chosenTemperatureUnit);
                        activity.onTemperatureChanged();

                        Analytics.getInstance(activity).onEvent("temperature", chosenString);
                    }
                }
            };
            MeteoOptionItem temperatureOption = new MeteoOptionItem(activity, R.layout.menuitem_option_temperature, temperatureStrings, temperatureIndex, temperatureListener);
            temperatureOption.setName("temperature");

            if (animate)
                insert(temperatureOption, insertIndex);
            else
                add(insertIndex, temperatureOption);
            optionItemCount++;
            insertIndex++;

            String[] speedStrings = new String[] {"km/h", "mph", "m/s", "kts", "Bft"};
            int speedIndex;
            // Stored speed units 0 to 4 map directly onto the five spinner entries. Any other
            // value falls back to index 0, the km/h entry.
            int speedUnitWanted = new OptionDao(activity).getSpeedUnit();
            if (speedUnitWanted == 0)
                speedIndex = 0;
            else if (speedUnitWanted == 1)
                speedIndex = 1;
            else if (speedUnitWanted == 2)
                speedIndex = 2;
            else if (speedUnitWanted == 3)
                speedIndex = 3;
            else if (speedUnitWanted == 4)
                speedIndex = 4;
            else
                speedIndex = 0;
            OnSpinnerOptionSelectedListener speedListener = new OnSpinnerOptionSelectedListener() {
                @Override
                public void onSpinnerOptionSelected(int which, String value) {
                    Integer chosenSpeedUnit = null;
                    String chosenString = null;
                    switch (which) {
                        case 0:
                            chosenSpeedUnit = 0;
                            chosenString = "kmh";
                            break;
                        case 1:
                            chosenSpeedUnit = 1;
                            chosenString = "mph";
                            break;
                        case 2:
                            chosenSpeedUnit = 2;
                            chosenString = "ms";
                            break;
                        case 3:
                            chosenSpeedUnit = 3;
                            chosenString = "kts";
                            break;
                        case 4:
                            chosenSpeedUnit = 4;
                            chosenString = "bft";
                            break;
                        default:
                            chosenSpeedUnit = null;
                            chosenString = "undefined";
                    }
                    // As with temperature, saving and notifying the activity happen only on a real
                    // change of unit.
                    if (chosenSpeedUnit != optionDao.getSpeedUnit()) {
                        optionDao.saveSpeedUnit(chosenSpeedUnit);
                        activity.onSpeedChanged();

                        Analytics.getInstance(activity).onEvent("speed", chosenString);
                    }
                }
            };
            MeteoOptionItem speedOption = new MeteoOptionItem(activity, R.layout.menuitem_option_speed, speedStrings, speedIndex, speedListener);
            speedOption.setName("speed");

            if (animate)
                insert(speedOption, insertIndex);
            else
                add(insertIndex, speedOption);
            optionItemCount++;
            insertIndex++;

            View.OnClickListener languagesClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLanguages();
                }
            };
            int flagResource;
            // Uses the stored locale if there is one, otherwise the device locale. If that locale
            // maps to no Language, the flag resource is 0.
            String currentLocaleStr = new OptionDao(activity).getLocale();
            if (currentLocaleStr == null)
                currentLocaleStr = activity.getResources().getConfiguration().locale.toString();
            Language lang = Language.getFromLocale(currentLocaleStr);
            if (lang != null)
                flagResource = lang.getFlagResourceId();
            else
                flagResource = 0;
            MeteoOptionItem languageButton = new MeteoOptionItem(activity, R.layout.menuitem_option_language, languagesClickListener, flagResource);
            languageButton.setName("language");

            if (animate)
                insert(languageButton, insertIndex);
            else
                add(insertIndex, languageButton);
            // The language button opens its own sub-list through toggleLanguages, with rows
            // inserted just above the more header.
            optionItemCount++;

            this.isOptionsOpened = true;
            notifyDataSetChanged();
        }

    }

    /**
     * Removes the option rows by counting back from the row above the more header. With the more
     * header at 10 and four option rows, it removes 9, 8, 7 and 6.
     */
    @Override
    public void closeOptions(boolean animate) {
        if (isOptionsOpened) {
            optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            // Language rows sit between the option rows and the more header, so they must be
            // removed first. Otherwise the countdown below would delete language rows instead of
            // option rows.
            closeLanguages(false);
            int lastPositionForOptions = getPositionForMore() - 1;
            for (int i = 0; i < optionItemCount; i++) {
                remove(lastPositionForOptions - i, animate);
            }
            this.isOptionsOpened = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Reversing the list and inserting every row at the same index leaves the rows in the list's
     * original order. For A, B, C reversed to C, B, A, C goes in first and is pushed down by B and
     * then A.
     */
    private void openLanguages(boolean animate) {
        List<Language> languages = Language.getLanguages();
        Collections.reverse(languages);
        if (!isLanguagesOpened) {
            int positionForLanguages = getPositionForMore();

            for (Language language : languages) {
                if (animate)
                    insert(new LanguageItem(activity, language), positionForLanguages);
                else
                    add(positionForLanguages, new LanguageItem(activity, language));
            }
            this.isLanguagesOpened = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Removes Language.LANGUAGE_COUNT rows counting back from just above the more header, so
     * openLanguages must have inserted exactly that many rows.
     */
    @Override
    public void closeLanguages(boolean animate) {
        if (isLanguagesOpened) {
            int positionForLanguages = getPositionForMore() - 1;

            for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
                remove(positionForLanguages - i, animate);
            }
            this.isLanguagesOpened = false;

            notifyDataSetChanged();
        }
    }

    public void logItems() {
        // Holds the lock on the inherited items list while reading it, so the list is read under
        // the same lock as other code that synchronizes on it.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Log.v(TAG, "TabletLeftMenuAdapter.logItems: #" + i + " " + items.get(i));
            }
        }
    }

    @Override
    public void removeADS() {
        if (inappBillingItem != null) {
            remove(inappBillingItem);
        }
    }

    /*
     * -------------------------------------------------- Favorite item
     * ---------------------------------------------------
     */

    private void toggleFavoriteMode() {
        // Walks the favorites.size() rows under the favorites header, whatever follows them.
        editingFavorites = !editingFavorites;
        // Only FavoriteItem rows are switched, so a row of another type inside this range is left
        // as it is.
        int favoriteCount = favorites.size();
        int favoritePosition = getPosition(favoriteItem);
        for (int i = 0; i < favoriteCount; i++) {
            MenuListItem menuListItem = (MenuListItem) getItem(favoritePosition + 1 + i);
            if (menuListItem instanceof FavoriteItem) {
                ((FavoriteItem)menuListItem).setEditionMode(editingFavorites);
            }
        }
        // The views are redrawn so every visible favorite shows the new edit state without
        // changing the row count.
        activity.getLeftMenuListView().invalidateViews();
    }

    /**
     * Removes the row, the list entry and the stored address together. toggleFavoriteMode and
     * setFavorites count rows by favorites.size(), so the list and the rows must shrink as one.
     */
    @Override
    public void deleteFavorite(FavoriteItem item) {
        this.remove(item);
        this.favorites.remove(item.getAddress());

        new AddressDao(activity).deleteAddress(item.getAddress());
        notifyDataSetChanged();
    }

    /*
     * -------------------------------------------------- Search
     * ---------------------------------------------------
     */

    @Override
    public String getSearchText() {
        return searchItem.getSearchString();
    }

    @Override
    public void setFavorites(List<MeteoAddress> favorites) {
        // remove them all, from under the favorites header
        int favoritePosition = getPosition(favoriteItem);
        // The old count must be read before the field is replaced, because it says how many rows
        // sit under the header. With three old favorites, row header+1 is removed three times.
        int previousFavoriteCount = this.favorites.size();
        for (int i = 0; i < previousFavoriteCount; i++) {
            remove(favoritePosition + 1);
        }
        this.favorites = favorites;

        // add them all
        int newFavoriteCount = this.favorites.size();
        for (int i = 0; i < newFavoriteCount; i++) {
            // New rows go to header+1+i, so they appear in the order of the given list.
            add(favoritePosition + 1 + i, new FavoriteItem(activity, favorites.get(i), this));
        }
        notifyDataSetChanged();
    }

    /**
     * Undoes setSearchResult. With no results, only the single message or more-results row at
     * position 1 is removed. Otherwise the result rows are removed, then the more-results row that
     * follows them, if present.
     */
    @Override
    public void removeSearchResult() {
        if (searchResultShown) {
            searchResultShown = false;
            if (this.searchResults.size() == 0)
                remove(1);
            else {
                int searchResultCount = this.searchResults.size();

                // The results sit just after the top level search item
                if (searchResultCount > 0) {
                    for (int i = 0; i < searchResultCount; i++) {
                        // Results are inserted at position 1, right after the search item, so
                        // removing position 1 repeatedly peels them off in order.
                        remove(1);
                    }
                    if (getItem(1) instanceof MoreResultsItem) {
                        remove(1);
                    }
                }
            }
        }
        // Reset even when nothing was shown, so a later call does not try to remove rows again.
        this.searchResults = new ArrayList<MeteoAddress>();
    }

    /**
     * Inserts rows under the search row without clearing earlier ones, so removeSearchResult has
     * to run first for old rows to go. The stored list tells removeSearchResult how many rows to
     * take out.
     */
    public void setSearchResult(List<MeteoAddress> results) {
        this.searchResults = results;

        int searchResultCount = results.size();

        Search search = activity.getSearch();
        // An empty result gives one row: a no-result message when the search has no country,
        // otherwise a more-results row.
        if (searchResultCount == 0) {
            if (search.country == null) {
                insert(new DisplayItem(activity, R.string.searchTextNoResult), 1);
            } else {
                insert(new MoreResultsItem(activity, search), 1);
            }
        } else {
            // add more result option before result
            if (search.country != null) {
                // Inserted before the results, so the results pushed in at position 1 end up above
                // it.
                insert(new MoreResultsItem(activity, search), 1);
            }

            // Inserting from last to first at position 1 keeps the original order. For A and B
            // with a country set, the list reads search, A, B, more-results.
            for (int i = searchResultCount - 1; i >= 0; i--) {
                insert(new ResultItem(activity, results.get(i), onResultSelected), 1);
            }
        }
        this.searchResultShown = true;
    }

    @Override
    public void onAddressesFound(final List<MeteoAddress> finalAddresses, final boolean aborted) {
        // The keyboard is hidden on the calling thread, while the list changes are posted to the
        // UI thread, where Android adapter updates have to happen.
        activity.hideKeyboard();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null address list is shown like an empty one, as the no-result or more-results
                // row.
                if (finalAddresses == null) {
                    setSearchResult(new ArrayList<MeteoAddress>());
                } else {
                    setSearchResult(finalAddresses);
                }
                activity.setShowProgressDialog(false);
            }
        });
    }

    @Override
    public void refreshItems() {
        // Rebuilds everything closed and without search results; addItems then opens more as at
        // the start.
        isOptionsOpened = isMoreOpened = isLanguagesOpened = searchResultShown = false;
        // The more section opens again through addItems' openMore call, reusing the cached
        // localizedItems.
        removeAll();
        addItems();
        notifyDataSetChanged();
    }

}
