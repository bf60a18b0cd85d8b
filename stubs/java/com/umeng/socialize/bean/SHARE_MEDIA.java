/*
 * Stand-in for Umeng's SHARE_MEDIA (com.umeng.umsdk:share-core, not served): the platforms the
 * app shares to.
 */
package com.umeng.socialize.bean;

/**
 * Only two values here; Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
