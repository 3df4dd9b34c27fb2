package com.lanvolin.squirrelaccountbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvolin.squirrelaccountbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "安卓Songshu";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR_qudao = "安卓";
  public static final String FLAVOR_version = "songshu";
}
