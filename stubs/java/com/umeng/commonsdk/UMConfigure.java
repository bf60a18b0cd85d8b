/*
 * Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common, not served). There is no Umeng
 * service here: init only logs, and no OAID is known (the listener gets an empty one).
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (logEnabled) {
            Log.i(TAG, "preInit (stand-in, no Umeng service) channel=" + channel);
        }
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.i(TAG, "init (stand-in, no Umeng service) channel=" + channel);
        }
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            listener.onGetOaid("");
        }
    }
}
