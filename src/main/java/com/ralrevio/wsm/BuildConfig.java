package com.ralrevio.wsm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ralrevio.wsm";
  public static final String BUILD_TYPE = "release";
  public static final long VERSION_CODE = 1;
  public static final String VERSION_NAME = "10.13.8";
  public static final String PLUGIN_VERSION = "10.13.8";
  public static final String API_URL_STAGING = "https://api-staging.training.example/";
  public static final String API_URL_PROD = "https://api.training.example/";
}
