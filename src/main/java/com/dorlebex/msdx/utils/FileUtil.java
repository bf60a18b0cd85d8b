/*
 * Static checks for external storage state and camera hardware, plus a runtime request for the
 * storage permissions from an activity; the camera check reaches the package manager through the
 * utilcode Utils application, which must be initialised first.
 */
package com.dorlebex.msdx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * 存储与相机检查
 */
public class FileUtil {
    /**
     * Request code handed back to the activity's onRequestPermissionsResult, so the result of this
     * request can be told apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 外部存储是否可写
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 设备是否有相机
     */
    public static boolean isCameraAvailable() {
        return Utils.getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * 未授予存储权限时申请
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (activity == null) return;
        // Only the write permission is checked, but both are requested together; a granted write
        // skips the request entirely.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
