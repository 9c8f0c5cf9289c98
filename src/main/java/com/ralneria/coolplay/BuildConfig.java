package com.ralneria.coolplay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralneria.coolplay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.1.6";
  public static final String PRIVACY_URL = System.getProperty("coolplay.site.privacyUrl", "https://site.example/privacyPolicy");
  public static final boolean LOG_DEBUG = true;
  public static final String IM_HOST = System.getProperty("coolplay.im.host", "wss://app.example/v1/message/conn");
  public static final String SERVER_HOST = System.getProperty("coolplay.server.host", "https://app.example");
}
