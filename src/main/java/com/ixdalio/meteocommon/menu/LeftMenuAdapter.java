/*
 * Builds the app's left slide-out menu as a flat list whose sections expand and collapse by
 * inserting and removing rows around fixed anchor rows. The constructor adds the fixed action
 * rows, then opens the options and localized-app sections without animation. Option rows, and
 * language rows when that submenu is open, are inserted directly above the "more" row. Every
 * removal counts back from that anchor, so language rows must go before option rows. Localized
 * rows sit between "more" and "share", and a phone row for some countries is placed just before
 * the last row.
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
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.Collections;
import java.util.List;

public class LeftMenuAdapter extends MenuListAdapter implements
		OptionsInterface {

	/**
	 * Host activity; it supplies menu content and resources, and every action the rows trigger.
	 */
	private BaseActivity activity;

	private ActionItem optionItem;

	private ActionItem moreItem;

	private ActionItem weatherByPhoneItem;

	/**
	 * Set only when the remove-ads row was added; removeADS checks it before removing.
	 */
	private ActionItem inappBillingItem;

	private MenuListItem shareItem;

	/**
	 * Store identifier passed to rating and to the activity when it builds the localized rows.
	 */
	private int store;

	private boolean isOptionsOpened = false;

	private boolean isMoreOpened = false;

	private boolean isLanguagesOpened = false;

	/**
	 * Loaded on the first openMore and then reused, so later opens insert the same row objects
	 * that closeMore removes by identity.
	 */
	private List<MenuListItem> localizedItems;

	/**
	 * Last country given to setCountry; a call with the same reference does nothing.
	 */
	private String country = null;

	/**
	 * Number of rows inserted by the last openOptions, 3 or 4 depending on the autolocation
	 * opt-out, so that closeOptions removes exactly that many.
	 */
	private int optionItemCount = 0;

	public LeftMenuAdapter(final BaseActivity activity, int store) {
		super(activity.getSlideHolder(), false);
		this.activity = activity;
		this.store = store;

		// The remove-ads row is offered only when in-app billing is available and the user has not
		// already paid.
		if (Billing.hasInappBilling(activity, 0) && !activity.userPaid()) {
			inappBillingItem = new ActionItem(activity,
					R.drawable.bt_menu_remove_ads, R.string.option_remove_ads,
					null, new Runnable() {

						@Override
						public void run() {
							new PurchaseDialog(activity).show();
						}

					}, activity.getResources().getColor(
							R.color.menu_item_background));
			add(inappBillingItem);
		}

		// list of options
		optionItem = new ActionItem(activity, R.drawable.bt_menu_settings,
				R.string.options, R.drawable.bt_menu_down, new Runnable() {

					@Override
					public void run() {
						toggleOptions();
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background));
		add(optionItem);

		// list of other apps
		moreItem = new ActionItem(activity, R.drawable.bt_menu_ourapps,
				R.string.option_more, R.drawable.bt_menu_down, new Runnable() {

					@Override
					public void run() {
						toggleMore();
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background));
		add(moreItem);

		// share
		shareItem = new ActionItem(activity, R.drawable.bt_menu_share,
				R.string.option_share, null, new Runnable() {

					@Override
					public void run() {
						activity.share();
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background));
		add(shareItem);

		// bug report and rating
		add(new ActionItem(activity, R.drawable.bt_menu_signalbug,
				R.string.option_send_bug, null, new Runnable() {

					@Override
					public void run() {
						MenuUtil.bugReport(activity);
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background)));
		add(new ActionItem(activity, R.drawable.bt_menu_rating,
				R.string.rating_text, null, new Runnable() {

					@Override
					public void run() {
						activity.rate(store, "menu");
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background)));

		// help
		if (Config.SHOW_HELP_ITEM) {
			add(new ActionItem(activity, R.drawable.ic_menu_help,
					R.string.help, null, new Runnable() {

						@Override
						public void run() {
							activity.showHelpDialog(0);
							Analytics.getInstance(activity)
									.onPageView("help");
						}

					}, activity.getResources().getColor(
							R.color.menu_item_background)));
		}

		// privacy policy
		add(new ActionItem(activity, R.drawable.ic_menu_privacy,
				R.string.privacy_policy, null, new Runnable() {

					@Override
					public void run() {
						activity.showPrivacyPolicy();
						Analytics.getInstance(activity).onPageView("privacy");
					}

				}, activity.getResources().getColor(
						R.color.menu_item_background)));

		// meteonews logo
		add(new ActionItem(activity, R.drawable.ic_app_meteonews,
				R.string.content_from_meteonews, null, null,
				activity.getResources().getColor(
						R.color.meteonews_item_background)));

		if (AppUtil.isIdmobileDevice(activity)) {
			add(new UrlItem(activity, null, "Towns",
					"http://www.towns.example/info/towns.php"));
			add(new ActionItem(activity, "Remove ads for screenshots",
					new Runnable() {

						@Override
						public void run() {
							activity.removeADS();
						}

					}));

		}

		// Both expandable sections start open, built with add rather than insert since animate is
		// false.
		openOptions(false);
		openMore(false);
	}

	@Override
	public void setCountry(final String country) {

		// The menu is rebuilt only when the country changes. The old phone row is removed first,
		// so at most one exists.
		if (this.country != country) {
			this.country = country;

			// the phone button will be located 1 item before the end of the menu
			if (weatherByPhoneItem != null) {
				remove(weatherByPhoneItem);
				weatherByPhoneItem = null;
			}

			// Only FR and CH get a phone row, matched case-insensitively, and each picks its own
			// label string.
			if (country != null && (country.equalsIgnoreCase("FR")
					|| country.equalsIgnoreCase("CH"))) {
				int resourceId = 0;
				if (country.equalsIgnoreCase("FR")) {
					resourceId = R.string.weather_by_phone_fr;
				} else if (country.equalsIgnoreCase("CH")) {
					resourceId = R.string.weather_by_phone_ch;
				}

				weatherByPhoneItem = new ActionItem(activity, R.drawable.ic_menu_call, resourceId, null, new Runnable() {
					
					@Override
					public void run() {
						activity.callMeteonews(country);
						Analytics.getInstance(activity).onPageView("phone-" + country);
					}
					
				}, activity.getResources().getColor(
						R.color.menu_item_background));
				// getCount() - 1 places the row just above the current last row. For example, with
				// 10 rows it goes to index 9 and the last row moves to 10.
				add(getCount() - 1, weatherByPhoneItem);
			}

			notifyDataSetChanged();
		}
	}

	private void toggleMore() {
		if (isMoreOpened) {
			closeMore();
		} else {
			openMore(true);
		}
	}

	private void toggleOptions() {
		if (isOptionsOpened) {
			closeOptions(true);
		} else {
			openOptions(true);
		}
	}

	/**
	 * Opening the language list animates, but closing it from here does not.
	 */
	private void toggleLanguages() {
		if (isLanguagesOpened) {
			closeLanguages(false);
		} else {
			openLanguages(true);
		}
	}

	private int getPositionForMore() {
		return getPosition(moreItem);
	}

	private int getPositionForShare() {
		return getPosition(shareItem);
	}

	/**
	 * Inserts the localized rows between "more" and "share", keeping their list order through
	 * position + i. Nothing happens when the activity returns no rows or the section is already
	 * open. If the share row is not found, the current rows are logged instead.
	 */
	private void openMore(boolean animate) {
		if (localizedItems == null) {
			localizedItems = activity.getLocalizedMenuItems(store);
		}

		if (localizedItems != null && localizedItems.size() > 0 && !isMoreOpened) {
			// add localized items under the more item
			int position = getPositionForShare();
			if (position >= 0) {
				moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
				for (int i = 0; i < localizedItems.size(); i++) {
					if (animate) {
						insert(localizedItems.get(i), position + i);
					} else {
						add(position + i, localizedItems.get(i));
					}
				}
				isMoreOpened = true;
				notifyDataSetChanged();
			} else {
				Log.e("IDMOBILE", "LeftMenuAdapter.openMore: share item not found");
				logItems();
			}
			
		}

	}

	/**
	 * Removes the same cached row objects by identity, last to first, and restores the down arrow.
	 */
	private void closeMore() {
		if (isMoreOpened) {
			moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
			for (int i = localizedItems.size() - 1; i >= 0; i--) {
				remove(localizedItems.get(i));
			}
			isMoreOpened = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * Builds the option rows above "more" in this order: the optional autolocation checkbox, the
	 * temperature spinner, the speed spinner and the language row. insertPos starts at the index
	 * of "more" and grows after each insert so the rows keep this order. optionItemCount records
	 * how many rows were added.
	 */
	private void openOptions(boolean animate) {
		if (!isOptionsOpened) {
			optionItemCount = 0;
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);

			int insertPos = getPositionForMore();

			// autolocation check box
			final OptionDao optionDao = new OptionDao(activity);
			// The autolocation checkbox is left out when the user has opted out, leaving three
			// option rows.
			if (!optionDao.getOptOut()) {
				MeteoOptionItem autoLocationItem = new MeteoOptionItem(activity,
						R.layout.menuitem_option_autolocation,
						new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								// Saves the checkbox's new state, reports it and closes the slide
								// menu.
								boolean state = ((CheckBox) v).isChecked();
								optionDao.saveAutoLocation(state);
								Analytics.getInstance(activity)
								.onEvent("autolocalize", String.valueOf(state));
								getSlideHolder().close();
							}
	
						}, optionDao.getAutolocation());
				autoLocationItem.setName("autoloc");
				if (animate) {
					insert(autoLocationItem, insertPos);
				} else {
					add(insertPos, autoLocationItem);
				}
				optionItemCount++;
				insertPos++;
			}

			// temperature
			String[] temperatureOptions = new String[] { "°C", "°F" };
			int temperatureIndex = 0;
			int temperatureUnit = optionDao.getTemperatureUnit();
			// Saved units 0 and 1 select °C and °F; any other value leaves the spinner on °C.
			switch (temperatureUnit) {
			case 0:
				temperatureIndex = 0;
				break;
			case 1:
				temperatureIndex = 1;
				break;
			default:
				break;
			}

			OnSpinnerOptionSelectedListener listener = new OnSpinnerOptionSelectedListener() {

				@Override
				public void onSpinnerOptionSelected(int id, String string) {
					Integer unit = null;
					String value = "undefined";
					switch (id) {
					case 0:
						unit = 0;
						value = "celsius";
						break;
					case 1:
						unit = 1;
						value = "farenheit";
						break;
					}

					// Only a real change is saved, passed to the activity and reported.
					// Re-reporting the current choice rewrites nothing and leaves the menu open.
					if (unit != optionDao.getTemperatureUnit()) {
						optionDao.saveTemperatureUnit(unit);
						activity.onTemperatureChanged();
						Analytics.getInstance(activity).onEvent("temperature",
								value);

						// close the menu
						getSlideHolder().close();
					}
				}
			};

			MeteoOptionItem temperatureItem = new MeteoOptionItem(activity,
					R.layout.menuitem_option_temperature, temperatureOptions,
					temperatureIndex, listener);
			temperatureItem.setName("temperature");
			if (animate) {
				insert(temperatureItem, insertPos);
			} else {
				add(insertPos, temperatureItem);
			}
			optionItemCount++;
			insertPos++;

			// speed
			String[] speedOptions = new String[] { "km/h", "mph", "m/s", "kts", "Bft" };

			int speedIndex = 0;
			int speedUnit = optionDao.getSpeedUnit();
			// Saved units 0 to 4 index speedOptions directly; any other value falls back to km/h
			// at index 0.
			switch (speedUnit) {
			case 0:
				speedIndex = 0;
				break;
			case 1:
				speedIndex = 1;
				break;
			case 2:
				speedIndex = 2;
				break;
			case 3:
				speedIndex = 3;
				break;
			case 4:
				speedIndex = 4;
				break;
			}

			OnSpinnerOptionSelectedListener speedListener = new OnSpinnerOptionSelectedListener() {

				@Override
				public void onSpinnerOptionSelected(int id, String string) {
					Integer unit = null;
					String value = "undefined";
					switch (id) {
					case 0:
						unit = 0;
						value = "kmh";
						break;
					case 1:
						unit = 1;
						value = "mph";
						break;
					case 2:
						unit = 2;
						value = "ms";
						break;
					case 3:
						unit = 3;
						value = "kts";
						break;
					case 4:
						unit = 4;
						value = "bft";
						break;
					}

					// As with temperature, a unit equal to the saved one is ignored.
					if (unit != optionDao.getSpeedUnit()) {
						optionDao.saveSpeedUnit(unit);
						activity.onSpeedChanged();
						Analytics.getInstance(activity).onEvent("speed", value);

						// close the menu
						getSlideHolder().close();
					}
				}
			};

			MeteoOptionItem speedItem = new MeteoOptionItem(activity,
					R.layout.menuitem_option_speed, speedOptions,
					speedIndex, speedListener);
			speedItem.setName("speed");
			if (animate) {
				insert(speedItem, insertPos);
			} else {
				add(insertPos, speedItem);
			}
			optionItemCount++;
			insertPos++;

			// languages
			View.OnClickListener languagesListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					toggleLanguages();
				}
			};
			// The saved locale is used first; without one, the device configuration locale is
			// used. An unknown locale leaves flagResource at 0.
			String localeString = new OptionDao(activity).getLocale();
			if (localeString == null) {
				localeString = activity.getResources().getConfiguration().locale.toString();
			}
			Language language = Language.getFromLocale(localeString);
			int flagResource = 0;
			if (language != null) {
				flagResource = language.getFlagResourceId();
			}
			MeteoOptionItem languageItem = new MeteoOptionItem(activity, R.layout.menuitem_option_language,
					languagesListener, flagResource);
			languageItem.setName("language");
			if (animate) {
				insert(languageItem, insertPos);
			} else {
				add(insertPos, languageItem);
			}
			optionItemCount++;

			this.isOptionsOpened = true;
			notifyDataSetChanged();
		}

	}

	/**
	 * Language rows sit between the option rows and "more", so they are closed first. Then
	 * optionItemCount rows are removed, counting back from the row just above "more". For example,
	 * with "more" at index 6 and 4 option rows, indexes 5, 4, 3 and 2 are removed.
	 */
	@Override
	public void closeOptions(boolean animate) {
		if (isOptionsOpened) {
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
			closeLanguages(false);
			int startPos = getPositionForMore() - 1;
			for (int i = 0; i < optionItemCount; i++) {
				remove(startPos - i, animate);
			}
			this.isOptionsOpened = false;
			notifyDataSetChanged();
		}
	}

	/**
	 * Inserting each language at the same index pushes earlier ones down, so the list is reversed
	 * first to end in its original order. For example, [A,B,C] becomes [C,B,A], and inserting C, B
	 * and A at p leaves A,B,C.
	 */
	private void openLanguages(boolean animate) {
		List<Language> languageList = Language.getLanguages();
		Collections.reverse(languageList);
		if (!isLanguagesOpened) {
			int position = getPositionForMore();
			for (Language language : languageList) {
				if (animate) {
					insert(new LanguageItem(activity, language), position);
				} else {
					add(position, new LanguageItem(activity, language));
				}
			}
			isLanguagesOpened = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes Language.LANGUAGE_COUNT rows counting back from just above "more", so that constant
	 * must match the number of rows openLanguages inserted.
	 */
	@Override
	public void closeLanguages(boolean animate) {
		if (isLanguagesOpened) {
			int startPos = getPositionForMore() - 1;
			for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
				remove(startPos - i, animate);
			}
			isLanguagesOpened = false;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Writes each row's index and toString while holding the items lock. MeteoOptionItem rows
	 * print the name set in openOptions.
	 */
	public void logItems() {
		// debug
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				Log.v("IDMOBILE", "LeftMenuAdapter.logItems: #" + i + " " + String.valueOf(items.get(i)));
			}
		}
	}

	/**
	 * Drops the remove-ads row if it was created.
	 */
	@Override
	public void removeADS() {
		if (inappBillingItem != null) {
			remove(inappBillingItem);
		}
	}
	
}
