package com.quamevan.so;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.quamevan.btso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bt_so_yingyongbao";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.3.4";
}
