package com.ixdalio.meteocommon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * @deprecated Use "BuildConfig.LIBRARY_PACKAGE_NAME" instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixdalio.meteocommon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aapi16Google";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "1.9.9";
  // Fields from product flavor: aapi16
  public static final String FLAVOR_aapi = "aapi16";
  // Fields from product flavor: google
  public static final int STORE = 0;
  public static final String FLAVOR_store = "google";
  // Field from the library
  public static final String LIBRARY_PACKAGE_NAME = "com.ixdalio.meteocommon";
}
