package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.R;

/**
 * The slopes/waters screen ("webapp"): ski slopes in winter ("meteoski"), waters in summer
 * ("meteofun"), the names used for its ad unit and its analytics page.
 */
public class WebappUtil {

	public static String getWebappName(boolean isWinter) {
		return isWinter ? "meteoski" : "meteofun";
	}

	public static int getWebappButtonbarIconOn(boolean isWinter) {
		return isWinter ? R.drawable.ico_tab_webapp_ski_on : R.drawable.ico_tab_webapp_fun_on;
	}

	public static int getWebappButtonbarIconOff(boolean isWinter) {
		return isWinter ? R.drawable.ico_tab_webapp_ski_off : R.drawable.ico_tab_webapp_fun_off;
	}
}
