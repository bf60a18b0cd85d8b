/*
 * Stand-in for Umeng's PlatformConfig (com.umeng.umsdk:share-core, not served). Sharing always
 * reports that WeChat is not installed, so the WeChat keys and file provider have no use here.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
