package com.ixtedex.pasajeros;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtedex.pasocars";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pasocars";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5";
}
