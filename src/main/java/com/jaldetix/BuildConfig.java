package com.jaldetix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.voidwalker.official";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2.0";
  public static final String SDK_URL = System.getProperty("sdk.url", "https://sdk-api.example");
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean SDK_URL_OVERRIDE = false;
  public static final boolean IS_CUSTOM_FLOAT_ICON = true;
  public static final String CHANNEL_PACKAGE_NAME = "";
  public static final String GAME_ENV = "";
}
