/*
 * Sends one file to a fixed activity of the app named by WECHAT_PACKAGE, showing a toast instead
 * when that app is not installed.
 */
package com.dorlebex.msdx.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

/**
 * 分享文件到微信好友
 */
public class ShareFile {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void shareWechatFriend(Context context, File file) {
        if (!AppUtils.isAppInstalled(WECHAT_PACKAGE)) {
            ToastUtils.showShort("您还没有安装微信");
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component skips the system chooser; the read grant flag below lets that
        // activity open the content Uri.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
