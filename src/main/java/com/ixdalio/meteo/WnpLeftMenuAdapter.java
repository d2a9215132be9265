/*
 * Builds the app's slide-out left menu as one flat list of rows and opens or closes its
 * collapsible sections in place. The constructor adds a fixed run of action rows, then expands the
 * options section and the "more" section. Each section is spliced in just before a row it treats
 * as an anchor: option and language rows go before the "more" row, and localized rows go before
 * the share row. Open flags and the stored option-row count tell the close methods how many rows
 * to remove, and from where. Option changes are saved through OptionDao, reported to Analytics,
 * and passed to MainActivity callbacks.
 */
package com.ixdalio.meteo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.ixdalio.android.OnSpinnerOptionSelectedListener;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.menu.ActionItem;
import com.ixdalio.meteocommon.menu.LanguageItem;
import com.ixdalio.meteocommon.menu.MenuUtil;
import com.ixdalio.meteocommon.menu.MeteoOptionItem;
import com.ixdalio.meteocommon.menu.OptionsInterface;
import com.ixdalio.meteocommon.model.Language;
import com.ixdalio.meteocommon.views.PurchaseDialog;

import java.util.Collections;
import java.util.List;

public class WnpLeftMenuAdapter extends MenuListAdapter implements OptionsInterface {
	
	/**
	 * Display-block indices 0 to 7. They follow the order of getBlockStrings and of the flags read
	 * in showDisplayMenu, so a block's index is also its row in the display dialog.
	 */
	public static final int BLOCK_RADARS = 0;	
	public static final int BLOCK_VIDEOS = 1;	
	public static final int BLOCK_WEBCAMS = 2;	
	public static final int BLOCK_ANIMATIONS = 3;	
	public static final int BLOCK_STATIONS = 4;	
	public static final int BLOCK_WATERS = 5;
	public static final int BLOCK_POLLENS = 6;
	public static final int BLOCK_POLLUTANTS = 7;
	
	/**
	 * Open-state flags. They make each open or close call a no-op when the section is already in
	 * that state, which prevents rows being inserted or removed twice.
	 */
	private boolean isOptionsOpened = false;
	private boolean isMoreOpened = false;
	private boolean isLanguagesOpened = false;
	private String country = null;

	/**
	 * Number of rows the last openOptions inserted: 5, or 4 when auto-location is opted out.
	 * closeOptions removes exactly this many rows.
	 */
	private int optionItemCount = 0;

	/**
	 * Created only when in-app billing is available and the user has not paid at construction
	 * time; otherwise it stays null and removeADS does nothing.
	 */
	private ActionItem inappBillingItem;
	private ActionItem weatherByPhoneItem;	
	private ActionItem optionItem;
	private ActionItem moreItem;
	private MenuListItem shareItem;
	
	/**
	 * Loaded lazily from the activity on the first openMore and then reused, so closeMore can
	 * remove the same row objects by reference.
	 */
	private List<MenuListItem> localizedItems;
	
	/**
	 * Store identifier passed to both the rating action and getLocalizedMenuItems.
	 */
	private int store;
	
	private MainActivity activity;
	
	/**
	 * The add order sets the fixed layout: optional remove-ads, options, more, share, bug report,
	 * rating, optional help, privacy, and finally the attribution row, which has a null action.
	 * openOptions and openMore rely on options sitting directly above more, and more above share.
	 */
	public WnpLeftMenuAdapter(final MainActivity activity, int store) {
		super(activity.getSlideHolder(), false);
		this.activity = activity;
		this.store = store;
		
		if (Billing.hasInappBilling(activity, 0) && !activity.userPaid()) {			
			inappBillingItem = new ActionItem(activity, R.drawable.bt_menu_remove_ads, R.string.option_remove_ads, 
					null, new Runnable() {
						@Override
						public void run() {
							new PurchaseDialog(activity).show();
						}				
					}, activity.getResources().getColor(R.color.menu_item_background));
			add(inappBillingItem);
		}
		
		optionItem = new ActionItem(activity, R.drawable.bt_menu_settings, R.string.options, R.drawable.bt_menu_down, 
				new Runnable() {
					@Override
					public void run() {
						toggleOptions();							
					}				
				}, 
				activity.getResources().getColor(R.color.menu_item_background));
		add(optionItem);

		moreItem = new ActionItem(activity, R.drawable.bt_menu_ourapps, R.string.option_more, R.drawable.bt_menu_down, 
				new Runnable() {
					@Override
					public void run() {
						toggleMore();							
					}				
				}, 
				activity.getResources().getColor(R.color.menu_item_background));
		add(moreItem);
		
		shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, 
				null, new Runnable() {
					@Override
					public void run() {
						activity.share();
					}				
				}, activity.getResources().getColor(R.color.menu_item_background));
		add(shareItem);

		add(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug, 
				null, new Runnable() {
					@Override
					public void run() {
						MenuUtil.bugReport(activity);
					}				
				}, activity.getResources().getColor(R.color.menu_item_background)));
		
		add(new ActionItem(activity, R.drawable.bt_menu_rating, R.string.rating_text, 
				null, new Runnable() {
					@Override
					public void run() {
						activity.rate(WnpLeftMenuAdapter.this.store, "menu");
					}				
				}, activity.getResources().getColor(R.color.menu_item_background)));

		if (com.ixdalio.meteocommon.Config.SHOW_HELP_ITEM) {
			add(new ActionItem(activity, R.drawable.ic_menu_help, R.string.help, 
					null, new Runnable() {
						@Override
						public void run() {
							activity.showHelpDialog(0);								
							Analytics.getInstance(activity).onPageView("help");
						}				
					}, activity.getResources().getColor(R.color.menu_item_background)));
		}
		
		add(new ActionItem(activity, R.drawable.ic_menu_privacy, R.string.privacy_policy, 
				null, new Runnable() {
					@Override
					public void run() {
						activity.showPrivacyPolicy();
						Analytics.getInstance(activity).onPageView("privacy");
					}				
				}, activity.getResources().getColor(R.color.menu_item_background)));
		
		add(new ActionItem(activity, R.drawable.ic_app_meteonews, R.string.content_from_meteonews, 
				null, null, activity.getResources().getColor(R.color.meteonews_item_background)));

		// Options are expanded first while the "more" row still directly follows the options row,
		// and both start open without animation.
		openOptions(false);
		openMore(false);
	}

	public void setCountry(final String country) {
		// The rows are rebuilt only when the new reference differs from the stored one. Any old
		// phone row is removed first, so at most one exists.
		if (this.country != country) {
			this.country = country;
			if (weatherByPhoneItem != null) {
				remove(weatherByPhoneItem);
				weatherByPhoneItem = null;
			}
			
			// Case-insensitive, so "fr" and "FR" both select the French label. Any other country,
			// or null, leaves no phone row.
			if (country != null && (country.equalsIgnoreCase("FR") || 
					country.equalsIgnoreCase("CH"))) {
				int stringResId = 0;
				if (country.equalsIgnoreCase("FR")) {
					stringResId = R.string.weather_by_phone_fr;
				} else if (country.equalsIgnoreCase("CH")) {
					stringResId = R.string.weather_by_phone_ch;
				}
				weatherByPhoneItem = new ActionItem(activity, R.drawable.ic_menu_call, stringResId, 
						null, new Runnable() {
							@Override
							public void run() {
								activity.callMeteonews(country);
								Analytics.getInstance(activity).onPageView("phone-"+country);								
							}				
						}, activity.getResources().getColor(R.color.menu_item_background));
				// Inserted at getCount()-1, just above the last row. The other sections insert
				// higher up, so that last row stays the attribution row added last in the
				// constructor.
				add(getCount()-1, weatherByPhoneItem);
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
	 * Closing is never animated, but opening is.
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
	 * The animation flag only chooses insert over add(index, item). The position logic is the same
	 * either way.
	 */
	private void openMore(boolean animation) {
		if (localizedItems == null) {
			localizedItems = activity.getLocalizedMenuItems(store);			
		}
		// An empty or null localized list leaves the section closed and the arrow unchanged.
		if (localizedItems != null && localizedItems.size() > 0 && !isMoreOpened) {
			// Rows go at share's index plus i, so they keep their list order between the "more"
			// row and share. If share is missing, the list is dumped to the log.
			int pos = getPositionForShare();			
			if (pos >= 0) {
				moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
				for (int i = 0; i < localizedItems.size(); i++) {
					if (animation) {
						insert(localizedItems.get(i), pos + i);
					} else {
						add(pos + i, localizedItems.get(i));
					}
				}
				isMoreOpened = true;
				notifyDataSetChanged();
			} else {
				Log.e("IDMOBILE", "WnpLeftMenuAdapter.openMore: share item not found");
				logItems();
			}
		}
	}

	
	private void closeMore() {
		if (isMoreOpened) {
			moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
			// Rows are removed by reference, not position, so this works however the other
			// sections have shifted the indices.
			for (int i = localizedItems.size()-1; i >= 0 ; i--) {
				remove(localizedItems.get(i));
			}
			isMoreOpened = false;
			notifyDataSetChanged();						
		}
	}	
	
	/**
	 * Each row is inserted at pos and pos then increments, so the rows appear in code order just
	 * before the "more" row.
	 */
	private void openOptions(boolean animation) {
		if (!isOptionsOpened) {
			optionItemCount = 0;
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);		
			int pos = getPositionForMore();

			final OptionDao optionDao = new OptionDao(activity);
			
			// auto-location
			if (!optionDao.getOptOut()) {
				// This row appears only if the user has not opted out. That is why optionItemCount
				// is counted rather than fixed.
				MeteoOptionItem option = new MeteoOptionItem(activity, R.layout.menuitem_option_autolocation, 
						new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean checked = ((CheckBox) v).isChecked();
						optionDao.saveAutoLocation(checked);

						Analytics.getInstance(activity).onEvent("autolocalize", String.valueOf(checked));
						// Each option change closes the slide holder after saving.
						getSlideHolder().close();
					}
				}, optionDao.getAutolocation());				
				option.setName("autoloc");
				
				if (animation) {
					insert(option, pos);					
				} else {
					add(pos, option);
				}
				optionItemCount++;
				pos++;				
			}
			
			// temperature unit
			String[] values = { "°C", "°F" };			
			int temperatureUnit = optionDao.getTemperatureUnit();
			int selectedPos = 0;
			// A stored unit maps directly to a spinner index. Any value other than 0 or 1 falls
			// back to index 0 (°C).
			switch (temperatureUnit) {
			case 0 :
				break;
			case 1 :
				selectedPos = 1;
				break;
			}
			OnSpinnerOptionSelectedListener listener = new OnSpinnerOptionSelectedListener() {
				@Override
				public void onSpinnerOptionSelected(int position, String key) {
					Integer value = null;
					String valueName = "undefined";
					switch (position) {
					case 0:
						value = 0;
						valueName = "celsius";
						break;
					case 1 :
						value = 1;
						valueName = "farenheit";
						break;						
					}
					// Saving, the activity callback, analytics and closing happen only when the
					// chosen unit differs from the stored one. Reselecting the current unit does
					// nothing.
					if (value != optionDao.getTemperatureUnit()) {
						optionDao.saveTemperatureUnit(value);
						activity.onTemperatureChanged();
						
						Analytics.getInstance(activity).onEvent("temperature", valueName);
						getSlideHolder().close();
					}
				}
			};
			MeteoOptionItem option = new MeteoOptionItem(activity, R.layout.menuitem_option_temperature, 
					values, selectedPos, listener);
			option.setName("temperature");				
			if (animation) {
				insert(option, pos);
			} else {
				add(pos, option);
			}
			pos++;	
			optionItemCount++;				

			//  speed unit
			String[] valuesSpeed = { "km/h", "mph", "m/s", "kts", "Bft" };
			OptionDao optionDaoSpeed = new OptionDao(activity);
			int speedUnit = optionDaoSpeed.getSpeedUnit();
			selectedPos = 0;
			// Same direct mapping for the five speed units. An unknown stored value shows km/h.
			switch (speedUnit) {
			case 0 :
				break;
			case 1 :
				selectedPos = 1;
				break;
			case 2 :
				selectedPos = 2;
				break;
			case 3 :
				selectedPos = 3;
				break;
			case 4 :
				selectedPos = 4;
				break;
			}
			OnSpinnerOptionSelectedListener listenerSpeed = new OnSpinnerOptionSelectedListener() {
				@Override
				public void onSpinnerOptionSelected(int position, String key) {
					Integer value = null;
					String valueName = "undefined";
					switch (position) {
					case 0:
						value = 0;
						valueName = "kmh";
						break;
					case 1 :
						value = 1;
						valueName = "mph";
						break;
					case 2 :
						value = 2;
						valueName = "ms";
						break;
					case 3 :
						value = 3;
						valueName = "kts";
						break;
					case 4 :
						value = 4;
						valueName = "bft";
						break;
					}
					OptionDao optionDao = new OptionDao(activity);
					// A fresh OptionDao is read here so the comparison uses the currently stored
					// speed unit.
					if (value != optionDao.getSpeedUnit()) {
						optionDao.saveSpeedUnit(value);	
						activity.onSpeedChanged();								
						Analytics.getInstance(activity).onEvent("speed", valueName);
						getSlideHolder().close();
					}
				}
			};
			MeteoOptionItem optionSpeed = new MeteoOptionItem(activity, R.layout.menuitem_option_speed, 
					valuesSpeed, selectedPos, listenerSpeed);
			optionSpeed.setName("speed");
			if (animation) {
				insert(optionSpeed, pos);
			} else {
				add(pos, optionSpeed);
			}
			pos++;	
			optionItemCount++;		
			
			// display blocks
			Runnable action = new Runnable() {
				@Override
				public void run() {
					showDisplayMenu();
				}
			};
			
			ActionItem actionItem = new ActionItem(activity, R.layout.menuitem_option_display, action);
			if (animation) {
				insert(actionItem, pos);		
			} else {
				add(pos, actionItem);
			}			
			pos++;
			optionItemCount++;				
			
			// language
			View.OnClickListener languageListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleLanguages();							
				}				
			};

			// defines the image to use that represents the custom locale
			OptionDao optionDaoLanguage = new OptionDao(activity);
			// A stored locale wins; otherwise the device locale string is used. If Language
			// recognizes neither, flagId stays 0.
			String locale = optionDaoLanguage.getLocale();
			if (locale == null) {
				locale = activity.getResources().getConfiguration().locale.toString();
			}
			Language languageObj = Language.getFromLocale(locale);
			int flagId = 0;
			if (languageObj != null) {
				flagId = languageObj.getFlagResourceId();
			}			
			MeteoOptionItem optionLanguage = new MeteoOptionItem(activity, 
					R.layout.menuitem_option_language, languageListener, flagId);
			optionLanguage.setName("language");
			if (animation) {
				insert(optionLanguage, pos);
			} else {
				add(pos, optionLanguage);
			}		
			// pos is not advanced after the last row, but the count still includes it.
			optionItemCount++;				
			
			isOptionsOpened = true;
			notifyDataSetChanged();
		}
	}
	
	private String[] getBlockStrings() {
		return new String[] {
				activity.getString(R.string.timelapses),
				activity.getString(R.string.videos),
				activity.getString(R.string.webcams),
				activity.getString(R.string.animations),
				activity.getString(R.string.slopes),
				activity.getString(R.string.waters),
				activity.getString(R.string.pollens),
				activity.getString(R.string.pollutants)
			};
	}
	
	private void showDisplayMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.display);	
		// Eight flags, one per BLOCK_* index, pre-check the dialog's boxes.
		boolean[] blocks = new boolean[8];
		OptionDao optionDao = new OptionDao(activity);
		for (int i = 0; i < 8; i++) {
			blocks[i] = optionDao.getDisplayBlock(i);
		}
		builder.setMultiChoiceItems(getBlockStrings(), blocks, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				activity.notifyAction();
				// isChecked is ignored. The stored flag is inverted instead, which assumes the
				// dialog and storage start in agreement.
				toggleBlockVisibility(which);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Flips the stored visibility of one block, logs it, and notifies the activity with that
	 * index.
	 */
	private void toggleBlockVisibility(int block) {
		OptionDao optionDao = new OptionDao(activity);
		boolean visible = optionDao.getDisplayBlock(block);
		// The event name uses the localized label; for example, block 2 gives "display-hide-" plus
		// the translated webcams string.
		String blockName = getBlockStrings()[block];
		optionDao.setDisplayBlock(block, !visible);
		if (visible) {
			Analytics.getInstance(activity).onEvent("display-hide-"+blockName);
		} else {
			Analytics.getInstance(activity).onEvent("display-show-"+blockName);			
		}
		activity.onBlockVisibilityChanged(block);
	}
	
	public void closeOptions(boolean animation) {
		if (isOptionsOpened) {
			optionItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);			
			// Languages must close first. Both sections are removed by counting back from the
			// "more" row, and language rows sit between the option rows and "more", so skipping
			// this would delete language rows in place of option rows.
			closeLanguages(false);
			// The starting point is the row just above "more", and removal walks upward
			// optionItemCount times.
			int pos = getPositionForMore()-1;
			for (int i = 0; i < optionItemCount; i++) {
				remove(pos - i, animation);				
			}
			isOptionsOpened = false;
			notifyDataSetChanged();			
		}
	}

	private void openLanguages(boolean animation) {
		List<Language> langs = Language.getLanguages(); 
		// Each item is inserted at the same index, pushing earlier ones down, so inserting the
		// reversed list restores the original order.
		Collections.reverse(langs);
		if (!isLanguagesOpened) {
			int pos = getPositionForMore();
			for (Language l : langs) {
				if (animation) {
					insert(new LanguageItem(activity, l), pos);
				} else {
					add(pos, new LanguageItem(activity, l));
				}
			}
			isLanguagesOpened = true;
			notifyDataSetChanged();
		}
	}	
	
	public void closeLanguages(boolean animation) {
		if (isLanguagesOpened) {
			int pos = getPositionForMore()-1;
			// Removes LANGUAGE_COUNT rows above "more". This assumes that constant equals the
			// number of rows openLanguages inserted.
			for (int i = 0; i < Language.LANGUAGE_COUNT; i++) {
				remove(pos - i, animation);				
			}
			isLanguagesOpened = false;
			notifyDataSetChanged();
		}
	}
	
	public void logItems() {
		// The inherited items list is locked while iterating, so the dump reflects one consistent
		// state.
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {			
				Log.v("IDMOBILE", "WnpLeftMenuAdapter.logItems: #"+i+" "+String.valueOf(items.get(i)));			
			}
		}		
	}

	/**
	 * The field is not cleared, so a second call passes the same item to remove again.
	 */
	public void removeADS() {
		if (inappBillingItem != null) {
			remove(inappBillingItem);
		}
	}
	
}
