package com.ixdalio.meteo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixdalio.franceweather";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "franceAapi16Google";
    public static final String FLAVOR_aapi = "aapi16";
    public static final String FLAVOR_store = "google";
    public static final String FLAVOR_country = "france";
    public static final int VERSION_CODE = 330;
    public static final String VERSION_NAME = "1.8.5.16";
    public static final int STORE = 0;
}
