/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common analytics, not served). No
 * analytics are collected, so the page mode has nothing to act on.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
