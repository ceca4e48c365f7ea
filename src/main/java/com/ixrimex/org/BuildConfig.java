package com.ixrimex.org;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dn.tgxm.gg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "out_huawei_pay4W_ad";
  public static final int VERSION_CODE = 1170;
  public static final String VERSION_NAME = "1.1.7";
}
