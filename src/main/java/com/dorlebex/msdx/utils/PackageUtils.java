/*
 * Helpers for the running app's identity and environment: the package name, version name and
 * version code are read once from the application or PackageManager and then held in static
 * fields, so later calls skip the lookup. Process checks compare the current process name against
 * the package name or a given string. The notification helpers check whether notifications are
 * enabled and open the system notification settings for this package. Application metadata is read
 * from the manifest by key.
 */
package com.dorlebex.msdx.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.dorlebex.msdx.MsdxApplication;

import java.util.List;

public class PackageUtils {

	private static String packageName;
	/**
	 * The cache is filled lazily and fetched again while it is still empty, so it does no lookup
	 * once a non-empty name is stored.
	 */
	public static String getPackageName() {
        if(TextUtils.isEmpty(packageName)){
            packageName = MsdxApplication.getInstance().getPackageName();
        }
        return packageName;
	}
	private static String versionName;
	public static String getVersionName(Context context) {
		// Any non-empty cached value is returned as is, including the fallback stored on failure.
		if(!TextUtils.isEmpty(versionName)){
			return versionName;
		}
		try {
			versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
            e.printStackTrace();
            // The "1" fallback is cached too, so a failed lookup is not retried in this process.
            versionName = String.valueOf(1);
        }
        return versionName;
	}
	private static int versionCode;
	public static int getVersionCode(Context context) {
        return getAppVersionCode(context);
    }

	/**
	 * 获取App versionCode
	 *
	 * @param context context
	 * @return versionCode
	 */
	public static int getAppVersionCode(Context context) {
		// A null context returns whatever is cached, which is 0 if nothing has loaded yet.
		if (context == null) {
			return versionCode;
		}
		// Zero means "not loaded": a failed lookup leaves 0, so the next call tries again.
		if (versionCode != 0) {
			return versionCode;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return versionCode;
	}

    /**
     * Finds this process's name by matching its pid in the running-process list; returns null when
     * the ActivityManager or a matching entry is missing.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(null == activityManager) return null;

        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if(appProcessList != null && appProcessList.size()>0){
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null){
            return false;
        }
        // The app counts as foreground only when its own process has foreground importance.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()){
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Matching on the package name means only the process whose name equals the
                // package name can make this true.
                if(appProcess.processName.equals(getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The main process is named after the package; a null process name makes equals return false.
     */
    public static boolean isMainProcess(){
        String processName = PackageUtils.getCurProcessName(MsdxApplication.getInstance());
        return PackageUtils.getPackageName().equals(processName);
    }
    public static boolean isProcess(String name){
        if(!TextUtils.isEmpty(name)){
            String processName = PackageUtils.getCurProcessName(MsdxApplication.getInstance());
            return name.equals(processName);
        }
        return false;
    }
    /**
     * Substring match, so for example "remote" matches a process named "<package>:remote"; an
     * empty or null current process name gives false.
     */
    public static boolean isProcessContains(String name){
        String processName = PackageUtils.getCurProcessName(MsdxApplication.getInstance());
        if(!TextUtils.isEmpty(processName)){
            return processName.contains(name);
        }
        return false;
    }
    public static boolean isNotificationEnable() {
        return NotificationManagerCompat.from(MsdxApplication.getInstance()).areNotificationsEnabled();
    }

    public static void openNotification(){
        Intent intent = new Intent();
        String packageName = MsdxApplication.getInstance().getPackageName();
        // android 8.0引导
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
        } else {
            // android 8.0以下
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", MsdxApplication.getInstance().getApplicationInfo().uid);
        }
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MsdxApplication.getInstance().startActivity(intent);
    }


    /**
     * 获取 application metadata
     *
     * @param context 上下文
     * @param key     key
     * @return meta
     */
    public static String getApplicationMetadata(Context context, String key) {
        String metadata = null;
        ApplicationInfo ai;
        try {
            PackageManager pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // String.valueOf turns a missing key into the text "null"; a missing metaData bundle
            // throws, which the catch turns into a null return.
            metadata = String.valueOf(bundle.get(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metadata;
    }

}
