/*
 * Stand-in for OkGo's CacheManager (com.lzy.net:okgo, not served). The stand-in keeps no
 * response cache, so clearing always succeeds.
 */
package com.lzy.okgo.db;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public boolean clear() {
        return true;
    }
}
