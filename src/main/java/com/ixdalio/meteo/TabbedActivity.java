/*
 * Supplies the shared tabbed main activity with this app's specifics. The Google and Amazon menus
 * come from Menu, the Huawei menu from DefaultMenuItemProvider, the full name from a string
 * resource, and extra ad configurations from AdUtil built with the application context.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.DefaultMenuItemProvider;
import com.ixdalio.meteocommon.util.AdUtil;

import java.util.List;

public class TabbedActivity extends com.ixdalio.meteocommon.MainActivity {

    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        return Menu.getGoogleItems(this);
    }
    
    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        return Menu.getAmazonItems(this);
    }

    @Override
    public List<MenuListItem> getHuaweiMenuItems() {
        return DefaultMenuItemProvider.getHuaweiMenuItems(this);
    }
    
    @Override
    public String getAppNameComplete() {
        return getString(R.string.app_name_complete);
    }
    
    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        return AdUtil.getLeadboltConfigurations(getApplicationContext());
    }
}
