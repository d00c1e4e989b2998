package com.meldenor.app2;

/**
 * BuildConfig类的主要作用就是能在代码中动态识别当前是什么开发环境，
 * 就能根据不同的环境执行不同的代码了
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldenor.app2";
  public static final String BUILD_TYPE = "ZS";
  public static final String FLAVOR = "officialWebsite";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "1.8.0";
  public static final String NET_MAIN_HOST = "http://app.medapp.example";//通用的host
  public static final String NET_QRCODEMAIN_HOST = "http://i.medapp.example";//扫描二维码的host
  public static final String TIME_STAMP = "1255F65329A6";//显示的时间戳
  public static final boolean IS_PRODUCT_ENVIRONMENT = true;//是否是生产环境
}
