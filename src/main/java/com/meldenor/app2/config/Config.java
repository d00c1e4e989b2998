/*
 * Holds app-wide constants: a web domain, app key and secret, token and user id.
 */
package com.meldenor.app2.config;

public class Config {
    public final static String WEB_DOMAIN = "www.zoomus.cn";
    public final static String APP_KEY = "YOUR_APP_KEY";
    public final static String APP_SECRET = "YOUR_APP_SECRET";

    public final static String ZOOM_TOKEN = "YOUR_ZOOM_TOKEN";
    public final static String USER_ID = "YOUR_USER_ID";
}
