package org.valrivik.pchepvs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.valrivik.pchepvs";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12170100;
  public static final String VERSION_NAME = "12.17.1";
  public static final boolean PC_DEBUG = false;
}
