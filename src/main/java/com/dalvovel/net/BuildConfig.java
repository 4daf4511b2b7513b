package com.dalvovel.net;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvovel.net";
  public static final String BUILD_TYPE = "release";
  public static final String TRACKER_URL = "https://tktracker.dalvovel.net";
  public static final String MFTC_URL = "https://tkmftc.dalvovel.net";
  public static final String SDK_VERSION = "4.3.2";
  public static final String SDK_VERSION_CODE = "4";
  public static final String OS = "android";
}
