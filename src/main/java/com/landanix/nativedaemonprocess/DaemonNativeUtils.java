/*
 * Declares JNI entry points whose bodies live in a native library.
 */
package com.landanix.nativedaemonprocess;

public class DaemonNativeUtils {

    public static native String stringFromJNI();

    public static native int start(String appProcessName, String dexPath);

    public static native int connectToDaemonSocketServer();
}
