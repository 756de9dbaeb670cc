package com.midalix.orchestra.accompany;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.midalix.orchestra.accompany";
  public static final String BUILD_TYPE = "release";
}
