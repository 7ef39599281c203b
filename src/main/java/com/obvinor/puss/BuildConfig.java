package com.obvinor.puss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvinor.puss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MZA_100_C_408";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
