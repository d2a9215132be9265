/*
 * Builds the cross-promotion menu entries for each store: four app entries followed by store link
 * entries. Both lists hold the same apps in the same order. The last AppItem argument is 0 in
 * every Google entry and 1 in every Amazon entry. The Amazon list also adds one more link.
 */
package com.ixdalio.meteo;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.UrlItem;

import java.util.ArrayList;
import java.util.List;

public class Menu {
	
	/**
	 * Each call builds a new list, so a caller can change it without affecting other callers. The
	 * list order is the menu order, and the list holds five entries.
	 */
	public static List<MenuListItem> getGoogleItems(DoubleSideMenuActivity activity) {
		List<MenuListItem> items = new ArrayList<>();
		
		items.add(new AppItem(activity, R.drawable.ic_app_meteo_fr, R.string.france_meteo, "com.ixdalio.francemeteo", 0));
		items.add(new AppItem(activity, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", 0));
		items.add(new AppItem(activity, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 0));
		items.add(new AppItem(activity, R.drawable.ic_app_dailyhoroscope, R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 0));

		// This link goes last, after the app entries.
		items.add(new UrlItem(activity, R.drawable.ic_app_ourapps, R.string.all_apps, "https://play.google.com/store/apps/developer?id=Example+Developer"));
		
		return items;
	}
	
	/**
	 * Holds the same four apps as getGoogleItems but passes 1 as the last argument, then adds two
	 * links, for six entries in all.
	 */
	public static List<MenuListItem> getAmazonItems(DoubleSideMenuActivity activity) {
		List<MenuListItem> items = new ArrayList<>();
		
		items.add(new AppItem(activity, R.drawable.ic_app_meteo_fr, R.string.france_meteo, "com.ixdalio.francemeteo", 1));
		items.add(new AppItem(activity, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", 1));
		items.add(new AppItem(activity, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 1));
		items.add(new AppItem(activity, R.drawable.ic_app_dailyhoroscope, R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 1));

		items.add(new UrlItem(activity, R.drawable.ic_app_ourapps, R.string.all_apps, "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011"));
		
		items.add(new UrlItem(activity, R.drawable.ic_app_idmobile, R.string.idmobile, "http://www.developer.example"));
		
		return items;
	}
}
