/*
 * Stand-in for OkGo's CacheMode (com.lzy.net:okgo, not served). The stand-in keeps no response
 * cache, so the mode names are all there is.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE,
    IF_NONE_CACHE_REQUEST,
    FIRST_CACHE_THEN_REQUEST
}
