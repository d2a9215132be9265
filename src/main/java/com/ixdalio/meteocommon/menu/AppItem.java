package com.ixdalio.meteocommon.menu;

import com.ixdalio.android.DoubleSideMenuActivity;
import com.ixdalio.android.util.AppUtil;

/**
 * Cross-promotion row: opens the store page of the package in the given store (0 Google,
 * 1 Amazon, 2 Samsung, 4 Huawei).
 */
public class AppItem extends UrlItem {

	public AppItem(DoubleSideMenuActivity activity, int iconRes, int textRes, String packageName, int store) {
		super(activity, iconRes, textRes, AppUtil.getRateUrl(store) + packageName);
	}
}
