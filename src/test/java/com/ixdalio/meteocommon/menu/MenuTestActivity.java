package com.ixdalio.meteocommon.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.popup.PopupManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu screen that records what the menu rows ask of the activity.
 */
public class MenuTestActivity extends BaseActivity {

	SearchInterface.Search search;
	String searchText;
	int searchClicks;
	MeteoAddress changedAddress;
	String localeChanged, languageWhenLocaleChanged;
	String purchasedSku;
	MeteoAddress currentCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWrapContentView(true, true);
		setContentView(new FrameLayout(this));
	}

	@Override
	public void onClickOnSearchButton(View view) {
		searchClicks++;
		searchText = ((SearchInterface) getRightMenuAdapter()).getSearchText();
	}

	@Override
	public void onAddressChanged(MeteoAddress address) {
		changedAddress = address;
	}

	@Override
	public void onLocaleChanged(String locale) {
		localeChanged = locale;
		languageWhenLocaleChanged = MeteoUtil.getLanguage(this);
	}

	@Override
	public void launchPurchaseFlow(String sku) {
		purchasedSku = sku;
	}

	@Override public SearchInterface.Search getSearch() { return search; }
	@Override public void resetSearch() { search = null; }
	@Override public MeteoAddress getCurrentCity() { return currentCity; }
	@Override public String getAppNameComplete() { return "App"; }
	@Override public List<AdViewConfiguration> getAdmobExtraConfigurations() { return null; }
	@Override public List<AdViewConfiguration> getLeadboltExtraConfigurations() { return null; }
	@Override public void showBanner() { }
	@Override public void hideBanner() { }
	@Override public boolean userPaid() { return false; }
	@Override public void onElevationChanged(int elevation) { }
	@Override public void onTemperatureChanged() { }
	@Override public void onSpeedChanged() { }
	@Override public void displayForecasts(Forecasts forecasts) { }
	@Override public PopupManager getPopupManager() { return null; }
	@Override public void notifyLoad() { }
	@Override public List<MenuListItem> getGoogleMenuItems() { return new ArrayList<MenuListItem>(); }
	@Override public List<MenuListItem> getAmazonMenuItems() { return new ArrayList<MenuListItem>(); }
	@Override public List<MenuListItem> getSamsungMenuItems() { return new ArrayList<MenuListItem>(); }
	@Override public List<MenuListItem> getHuaweiMenuItems() { return new ArrayList<MenuListItem>(); }
	@Override public void showHelpDialog(int index) { }
}
