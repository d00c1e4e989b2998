/*
 * Holds the package name string shared by the native daemon code.
 */
package com.landanix.nativedaemonprocess;

public class CommonDefine
{
    public static final String PACKAGE_NAME = "com.meldenor.app2";
}
