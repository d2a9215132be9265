/*
 * Build-wide switches for this app variant, extending the shared Config: a download URL plus
 * boolean flags, all true here, that enable waters, slopes, every video kind, the native forecast
 * view, the precise forecast, the main view, menu sections and scales.
 */
package com.ixdalio.meteo;

public class Config extends com.ixdalio.meteocommon.Config {
	
	public static final boolean DISPLAY_SLOPES_IN_SUMMER = true;
	public static final String DOWNLOAD_URL = "http://downloads.example/app";
	
	public static final boolean DISPLAY_WATERS = true;
	public static final boolean DISPLAY_SLOPES = true;
	public static final boolean DISPLAY_WEBCAM_VIDEOS = true;
	public static final boolean DISPLAY_ANIMATION_VIDEOS = true;
	public static final boolean DISPLAY_FLASH_VIDEOS = true;
	public static final boolean DISPLAY_MAP_VIDEOS = true;
	
	public static final boolean DISPLAY_FORECASTVIEW_NATIVE = true;
	public static final boolean DISPLAY_PRECISE_FORECAST = true;
	
	public static final boolean DISPLAY_MAINVIEW = true;
	public static final boolean DISPLAY_MENU_SECTIONS = true;
    public static final boolean DISPLAY_SCALES = true;
}
