/*
 * Fetches MMKV's default instance on first request and returns the cached object on later calls.
 */
package com.dorlebex.msdx.manager;

import com.tencent.mmkv.MMKV;

public class KvManager {
    private static MMKV defaultMmkv;

    private KvManager() {
    }

    public static MMKV getInstance() {
        if (defaultMmkv == null) {
            defaultMmkv = MMKV.defaultMMKV();
        }
        return defaultMmkv;
    }
}
