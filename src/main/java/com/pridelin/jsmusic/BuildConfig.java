package com.pridelin.jsmusic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridelin.jsmusic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.07";
  // Fields from build type: release
  public static final boolean ENABLE_CRASHLYTICS = true;
  @Deprecated
  public static final String PACKAGE_NAME = "com.pridelin.jsmusic";
}
