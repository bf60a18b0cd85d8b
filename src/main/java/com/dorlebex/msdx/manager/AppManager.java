/*
 * Collects app-wide helpers: finding and finishing open activities by exact class, resolving the
 * activity behind a view, a press-twice-to-exit check, reading and comparing version names and
 * codes, and building a device id string. The activity methods scan the list kept by
 * ActivityUtils. The exit check keeps its last press time in a static field shared by all callers.
 * Instance methods go through the single eagerly created instance.
 */
package com.dorlebex.msdx.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.utils.toast.SealingToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * AppManager 类
 */

public class AppManager {

    /**
     * Evaluated once when the class loads: true for a debuggable build or when the isDebug flag is
     * set in the default SPUtils store. A later flag change is not seen until the process
     * restarts.
     */
    public final static boolean ISAPPDEBUG = AppUtils.isAppDebug() || SPUtils.getInstance().getBoolean("isDebug");
    private static final AppManager INSTANCE = new AppManager();
    /**
     * Time in ms of the last back press that showed the exit toast. The starting 0 makes the first
     * press always show it.
     */
    private static long mFirstTime = 0;
    private TelephonyManager telephonyManager;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Matches the exact runtime class, so subclasses are not included. Returns null rather than an
     * empty list when nothing matches.
     */
    public List<Activity> findActivitysByClass(Class<?> clazz) {
        List<Activity> activitys = null;
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity != null) {
                if (activity.getClass().equals(clazz)) {
                    if (activitys == null) {
                        activitys = new ArrayList<>();
                    }
                    activitys.add(activity);
                }
            }
        }
        return activitys;
    }

    public void finishActivitysByClass(Class<?> clazz) {
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity != null) {
                if (activity.getClass().equals(clazz)) {
                    // Finishes each matching activity, not only the top one.
                    activity.finish();
                }
            }
        }
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until one is an Activity, which covers
     * views inflated with a themed wrapper. Returns null if the chain ends without one. The cast
     * is unchecked, so a wrong T fails at the caller.
     */
    public static <T> T getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void exit(Activity activity) {
        long secondTime = System.currentTimeMillis();
        // A press more than 2000 ms after the last toast only shows the toast and restarts the
        // window. For example, presses at 10 000 and 11 500 ms send the task to back, while
        // presses at 10 000 and 12 500 ms show the toast twice.
        if (secondTime - mFirstTime > 2000) {
            SealingToast.showToast(Utils.getApp(), activity.getResources().getString(R.string.common_exit));
            mFirstTime = secondTime;
        } else {
            // The task moves to the background instead of finishing, with no exit animation.
            activity.moveTaskToBack(true);
            activity.overridePendingTransition(0, 0);
        }
    }

    public static long getAppVersionCode(Context context) {
        long versioncode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code is used, which also carries the major version bits. Older
            // releases only expose the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versioncode = packageInfo.getLongVersionCode();
            } else {
                versioncode = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        // Stays 0 if the package lookup fails.
        return versioncode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        // Stays an empty string if the package lookup fails.
        return versionName;
    }

    /**
     * Compares two version names part by part, so 1.3.0 is newer than 1.2.10 and 1.0.0 newer than
     * 0.9.12; a missing part counts as 0. A part that is not a number throws NumberFormatException.
     */
    public static int compareVersion(String version, String other) {
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Example: 1.2 against 1.2.0 compares 1 with 1, 2 with 2, then 0 with 0 for the
            // missing part, and returns 0.
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    /**
     * Looks up the service once and reuses it on later calls.
     */
    private TelephonyManager getTelephonyManager(Context context) {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public String generateUniqueId(Context context) {
        String deviceId = Build.MODEL;
        // Falls back to the brand when the model is empty. For example, model Pixel 5 on API 33
        // gives Pixel5-33- followed by a random UUID and JLC once spaces are removed, so every
        // call returns a new value.
        deviceId = (TextUtils.isEmpty(deviceId) ? Build.BRAND : deviceId) + "-" +
                Build.VERSION.SDK_INT + "-" + UUID.randomUUID().toString() + "JLC";
        return deviceId.replace(" ", "");
    }
}
