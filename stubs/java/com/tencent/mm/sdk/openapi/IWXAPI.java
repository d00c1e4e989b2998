package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK: the app's link to WeChat. */
public interface IWXAPI {

    /** Registers the app with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);
}
