package com.baidu.eduai.notchcompat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baidu.eduai.notchcompat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String BASE_SERVER_URL = "https://study.example";
 public static final boolean IS_OFFLINE_ENV = false;
}
