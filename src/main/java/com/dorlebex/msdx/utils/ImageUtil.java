/*
 * Starts camera capture or gallery picking from a fragment; takeCamera first builds a new file
 * path with getImageFile, wraps it in a FileProvider content Uri and hands that Uri to the camera
 * app as the output target.
 */
package com.dorlebex.msdx.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 拍照、相册选图，结果回到 fragment 的 onActivityResult
 */
public class ImageUtil {

    /**
     * 打开相机，照片写入新文件
     *
     * @return 照片的 Uri（结果 intent 中不带，调用方需保存）
     */
    public static Uri takeCamera(Fragment fragment, int requestCode) {
        File file = getImageFile();
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(fragment.requireContext(), fragment.requireContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
        return uri;
    }

    /**
     * 打开相册选图
     */
    public static void selectImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 应用私有目录下的新图片文件
     */
    public static File getImageFile() {
        // Only a path is built; the file is created by whoever writes it, and names differ by
        // millisecond timestamp.
        return new File(Utils.getApp().getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
