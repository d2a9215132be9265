package com.ixdalio.meteocommon;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.menu.UrlItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Default "more" entries per store, for apps that bring no list of their own: the developer's
 * page in that store.
 */
public class DefaultMenuItemProvider {

	public static List<MenuListItem> getGoogleMenuItems(DoubleSideMenuActivity activity) {
		return getItems(activity, 0);
	}

	public static List<MenuListItem> getAmazonMenuItems(DoubleSideMenuActivity activity) {
		return getItems(activity, 1);
	}

	public static List<MenuListItem> getSamsungMenuItems(DoubleSideMenuActivity activity) {
		return getItems(activity, 2);
	}

	public static List<MenuListItem> getHuaweiMenuItems(DoubleSideMenuActivity activity) {
		return getItems(activity, 4);
	}

	private static List<MenuListItem> getItems(DoubleSideMenuActivity activity, int store) {
		List<MenuListItem> items = new ArrayList<MenuListItem>();
		items.add(new UrlItem(activity, R.drawable.ic_app_ourapps, R.string.all_apps, AppUtil.getDeveloperPageUrl(store)));
		return items;
	}
}
