package com.dallavan.community.pub;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dallavan.community.pub.chendu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chengdu";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.5";
  public static final String areaId = "650699";
  public static final String areaName = "成都市";
  public static final String HttpUrl = "http://203.0.113.10:8081";
}
