package com.ralrevio.fitness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.ralrevio.fitness";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20017627;
  public static final String VERSION_NAME = "6.53.0";
  public static final String API_VERSION = "10.13.8";
  public static final String APPCOMPAT_VERSION = "1.7.0";
  public static final String BARCODE_SCANNING_VERSION = "17.2.0";
  public static final String BROWSER_VERSION = "null";
  public static final String BUGSNAG_ANDROID_PERFORMANCE_VERSION = "1.1.0";
  public static final String BUGSNAG_ANDROID_VERSION = "5.+";
  public static final String CAMERA_CAMERA2_VERSION = "1.2.3";
  public static final String CAMERA_CORE_VERSION = "1.2.3";
  public static final String CAMERA_LIFECYCLE_VERSION = "1.2.3";
  public static final String CAMERA_VIEW_VERSION = "1.3.0-beta01";
  public static final String COMPOSE_VERSION = "0.23.2";
  public static final String CONNECT_CLIENT_VERSION = "1.1.0-alpha06";
  public static final String CORE_KTX_VERSION = "1.13.1";
  public static final String CORE_SPLASHSCREEN_VERSION = "1.0.0";
  public static final String CREDENTIALS_VERSION = "1.3.0";
  public static final String EXTENSIONS_VERSION = "1.1.1";
  public static final String FIREBASE_ANALYTICS_KTX_VERSION = "null";
  public static final String FIREBASE_ANALYTICS_VERSION = "null";
  public static final String FIREBASE_AUTH_VERSION = "null";
  public static final String FIREBASE_BOM_VERSION = "28.2.0";
  public static final String FIREBASE_CONFIG_KTX_VERSION = "null";
  public static final String FIREBASE_FIRESTORE_VERSION = "null";
  public static final String GUAVA_VERSION = "31.1-jre";
  public static final String KOTLINX_COROUTINES_ANDROID_VERSION = "1.6.4";
  public static final String KOTLIN_REFLECT_VERSION = "1.9.25";
  public static final String KOTLIN_STDLIB_JDK7_VERSION = "1.9.25";
  public static final String LOBBY_ANDROID_VERSION = "10.5.0";
  public static final String MEDIA3_EXOPLAYER_VERSION = "1.1.1";
  public static final String MEDIA3_UI_VERSION = "1.1.1";
  public static final String MATERIAL_VERSION = "1.8.0";
  public static final String MOCKITO_ANDROID_VERSION = "5.1.1";
  public static final String MOCKITO_CORE_VERSION = "5.1.1";
  public static final String MOCKITO_KOTLIN_VERSION = "4.1.0";
  public static final String PORTALS_VERSION = "0.8.4";
  public static final String SETTINGS_ANDROID_VERSION = "11.13.0";
  public static final String PLAYR_ANDROID_VERSION = "15.0.2";
  public static final String SUPPORT_VERSION = "10.13.8";
  public static final String WSM_VERSION = "10.13.8";
}
