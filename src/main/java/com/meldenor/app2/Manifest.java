/*
 * Defines the custom permission names used for push messages within this package.
 */
package com.meldenor.app2;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.meldenor.app2.permission.JPUSH_MESSAGE";
    public static final String SEND_JPUSH_MESSAGE="com.meldenor.app2.permission.SEND_JPUSH_MESSAGE";
  }
}
