package com.veldatix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.veldatix.app";
  public static final String BUILD_TYPE = "debug";
  public static final String API_BASE_URL = "${api.base.url}";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.2-auth-splash";
}
