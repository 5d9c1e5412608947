package net.dorteno;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.dorteno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 156;
  public static final String VERSION_NAME = "0.2.1";
  public static final int NOTIFY_INTERVAL = 20;
  public static final boolean API_HTTPS = Boolean.parseBoolean(System.getProperty("dorteno.https", "true"));
  public static final String API_DOMAIN = System.getProperty("dorteno.domain", "dorteno.net");
}
