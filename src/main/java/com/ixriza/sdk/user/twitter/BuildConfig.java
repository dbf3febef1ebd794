package com.ixriza.sdk.user.twitter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriza.sdk.user.twitter";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.user.twitter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "5.6.001";
}
