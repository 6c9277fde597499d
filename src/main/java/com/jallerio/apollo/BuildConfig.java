package com.jallerio.apollo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jallerio.apollo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.078";
  public static final int VERSION_CODE = 78;
  // Fields from the variant
  public static final boolean IS_DEBUG = false;
}
