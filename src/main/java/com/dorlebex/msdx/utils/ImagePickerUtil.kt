/*
 * Lets a ComponentActivity get a square, cropped image from the camera or the gallery, and passes
 * its Uri to a caller callback, or null on denial, failure or cancel. showImageSelectionDialog
 * starts the flow: the chosen option stores the callback, checks or requests the permission, then
 * launches the camera or picker. Camera shots are written to a temp file in filesDir, and gallery
 * picks are re-encoded as JPEG into filesDir; both then go through UCrop. One crop launcher serves
 * both sources, so the shared isFromCamera flag decides which callback gets the crop result.
 */
package com.dorlebex.msdx.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.yalantis.ucrop.UCrop
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImagePickerUtil(private val activity: ComponentActivity) {
    /**
     * Receives the cropped camera image, or null when permission is denied, the file can't be
     * created, capture is cancelled, or the crop fails or is cancelled.
     */
    var onCameraResult: ((Uri?) -> Unit)? = null
    /**
     * Receives the cropped gallery image, or null on denial, a missing or uncopyable pick, cancel
     * or a crop error.
     */
    var onGalleryResult: ((Uri?) -> Unit)? = null

    /**
     * Path of the newest file from createImageFile; the camera result handler rebuilds its content
     * Uri from it, and a gallery copy also overwrites it.
     */
    private var currentPhotoPath: String? = null
    private lateinit var takePictureLauncher: ActivityResultLauncher<Intent>
    private lateinit var pickImageFromGalleryLauncher: ActivityResultLauncher<Intent>
    private lateinit var uCropLauncher: ActivityResultLauncher<Intent>
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var galleryPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Set just before a source is launched and read by uCropLauncher to route the crop result.
     */
    private var isFromCamera: Boolean = false

    init {
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // helper has to be built during activity creation.
        setupLaunchers()
    }

    private fun setupLaunchers() {
        cameraPermissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            SnackBarutils.dismiss()
            if (isGranted) {
                openCamera()
            } else {
                Log.d("msdx:::::::", "Camera permission denied")
                // On denial the user gets a dialog leading to app settings, and the caller still
                // gets null so its flow ends.
                showPermissionRationaleDialog("拍照", Manifest.permission.CAMERA)
                onCameraResult?.invoke(null)
            }
        }

        galleryPermissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            SnackBarutils.dismiss()
            if (isGranted) {
                openGallery()
            } else {
                Log.d("msdx:::::::", "Read external storage permission denied")
                showPermissionRationaleDialog("访问相册", Manifest.permission.READ_EXTERNAL_STORAGE)
                onGalleryResult?.invoke(null)
            }
        }

        takePictureLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && currentPhotoPath != null) {
                // Rebuilt with the same FileProvider authority used when the capture was launched.
                val photoUri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", File(currentPhotoPath!!))
                startUCrop(photoUri)
            } else {
                Log.d("msdx:::::::", "Camera action cancelled")
                onCameraResult?.invoke(null)
            }
        }

        pickImageFromGalleryLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uri = result.data?.data
                if (uri != null) {
                    // The pick is copied into app storage first, so UCrop works on a FileProvider
                    // Uri of a local file.
                    val savedUri = saveSelectedImageToPrivateDir(uri)
                    if (savedUri != null) {
                        startUCrop(savedUri)
                        // Skips the null callback below; a missing Uri or a failed copy falls
                        // through to it.
                        return@registerForActivityResult
                    }
                }
                Log.d("msdx:::::::", "No URI found in intent data")
                onGalleryResult?.invoke(null)
            } else {
                Log.d("msdx:::::::", "Gallery selection cancelled")
                onGalleryResult?.invoke(null)
            }
        }

        uCropLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resultData = result.data!!
                // On RESULT_OK the result intent carries the crop output Uri, and these assertions
                // expect it to be present.
                val resultUri = UCrop.getOutput(resultData)!!
                if (isFromCamera) {
                    onCameraResult?.invoke(resultUri)
                } else {
                    onGalleryResult?.invoke(resultUri)
                }
            } else if (result.resultCode == UCrop.RESULT_ERROR) {
                val resultData = result.data!!
                UCrop.getError(resultData)
                if (isFromCamera) {
                    onCameraResult?.invoke(null)
                } else {
                    onGalleryResult?.invoke(null)
                }
            } else {
                Log.d("msdx:::::::", "UCrop cancelled")
                if (isFromCamera) {
                    onCameraResult?.invoke(null)
                } else {
                    onGalleryResult?.invoke(null)
                }
            }
        }
    }

    fun showImageSelectionDialog(onResult: (Uri?) -> Unit) {
        val options = arrayOf("拍照", "相册")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("选择图片")
        // Index 0 maps to the camera path and 1 to the gallery path; if the dialog is dismissed
        // with no choice, onResult is never called.
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> requestCameraPermission(onResult)
                1 -> requestGalleryPermission(onResult)
            }
        }
        builder.show()
    }

    private fun requestCameraPermission(onResult: (Uri?) -> Unit) {
        onCameraResult = onResult
        when {
            // If permission is already granted the prompt is skipped; otherwise
            // cameraPermissionLauncher's callback opens the camera or reports null.
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                openCamera()
            }
            else -> {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                SnackBarutils.show(activity,"相机权限申请", "我们需要访问您的摄像头来拍摄照片来获取照片用以设置你的用户头像。")
            }
        }
    }

    private fun requestGalleryPermission(onResult: (Uri?) -> Unit) {
        onGalleryResult = onResult
        when {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED -> {
                openGallery()
            }
            else -> {
                galleryPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                SnackBarutils.show(activity,"相册权限申请", "我们需要访问访问手机存储及相册来获取照片用以设置你的用户头像。")
            }
        }
    }

    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // An IOException is logged and turned into null, which leads to the run block below.
        val photoFile = try { createImageFile() } catch (ex: IOException) { Log.e("msdx:::::::", "Failed to create image file", ex); null }

        // also returns the file, so the run branch runs only when photoFile is null.
        photoFile?.also {
            val photoURI = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", it)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            isFromCamera = true
            takePictureLauncher.launch(takePictureIntent)
        } ?: run {
            Log.e("msdx:::::::", "Could not create image file")
            onCameraResult?.invoke(null)
        }
    }

    private fun openGallery() {
        val pickPhotoIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        isFromCamera = false
        pickImageFromGalleryLauncher.launch(pickPhotoIntent)
    }

    private fun createImageFile(): File {
        // Names have seconds resolution; createTempFile adds its own unique part, so two calls in
        // the same second still make different files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())
        val storageDir: File = activity.filesDir
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
            // Side effect used by the camera result handler to find the captured file.
            currentPhotoPath = absolutePath
        }
    }

    private fun saveSelectedImageToPrivateDir(imageUri: Uri): Uri? {
        try {
            activity.contentResolver.openInputStream(imageUri) ?: return null
            // Decodes the full image and re-encodes it as JPEG at quality 85, so the private copy
            // is always JPEG whatever the source format.
            val bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            val byteArray = stream.toByteArray()

            val privateFile = createImageFile()
            FileOutputStream(privateFile).use {
                it.write(byteArray)
            }
            return FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", privateFile)
        } catch (e: Exception) {
            Log.e("msdx:::::::", "Failed to save image to private dir", e)
            return null
        }
    }

    private fun startUCrop(sourceUri: Uri) {
        // A millisecond timestamp keeps repeated crops from overwriting each other in cacheDir.
        val destinationFileName = "cropped_${System.currentTimeMillis()}.jpg"
        // The output is square and at most 120 by 120 pixels; this file Uri in cacheDir is what
        // UCrop.getOutput later yields to the callbacks.
        val uCrop = UCrop.of(sourceUri, Uri.fromFile(File(activity.cacheDir, destinationFileName)))
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(120, 120)
        uCropLauncher.launch(uCrop.getIntent(activity))
    }

    /**
     * The positive button only opens this app's system settings page; it does not restart
     * selection, so the user must pick again after granting.
     */
    private fun showPermissionRationaleDialog(permissionDescription: String, permission: String) {
        AlertDialog.Builder(activity)
            .setTitle("权限请求")
            .setMessage("为了正常使用${permissionDescription}功能，请授予相应的权限。")
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // A package scheme with this app's name targets its own details page.
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    companion object {
        private const val REQUEST_IMAGE_CROP = 100
        private const val TAG = "msdx:::::::"
    }
}
