package com.quavolio.evsato;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quavolio.unicor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unicor";
  public static final int VERSION_CODE = 323;
  public static final String VERSION_NAME = "2.0.8";
  public static final int FLAVOR_INDEX = 1;
  public static final boolean IS_PRERELEASE = false;
}
