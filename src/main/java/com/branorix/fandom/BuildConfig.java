package com.branorix.fandom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.branorix.fandom.iu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iu";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "2.2.5";
  // Field from Flavor iu:
  public static final String IDOL_NAME = "iu";
}
