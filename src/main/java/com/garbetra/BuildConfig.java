package com.garbetra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garbetra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor4";
  public static final int VERSION_CODE = 20160323;
  public static final String VERSION_NAME = "10.21";

}
