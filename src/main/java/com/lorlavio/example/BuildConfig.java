package com.lorlavio.example;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorlavio.josh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavourAMG";
  public static final int VERSION_CODE = 273;
  public static final String VERSION_NAME = "2.73";
}
