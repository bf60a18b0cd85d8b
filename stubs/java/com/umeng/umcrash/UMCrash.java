/*
 * Stand-in for Umeng's UMCrash (com.umeng.umsdk:apm, not served). There is no crash service:
 * the custom log goes to the Android log.
 */
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {
    public static void generateCustomLog(Throwable e, String type) {
        Log.e("UMCrash", type, e);
    }
}
