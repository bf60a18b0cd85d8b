/*
 * Collects one step of a verification application: a name, an ID number, front and back card
 * photos and one or more qualification photos. Tapping an image slot records which slot it is,
 * lets the user pick a photo by camera or gallery, crops it to 856:540 with UCrop and uploads the
 * result through OssManager. A successful upload stores the uploaded file's path in the field or
 * list for that slot. The next button checks every input, copies them into an ApplyVerified and
 * hands it to the listener.
 */
package com.dorlebex.msdx.module.mine.apply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.OssManager
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.utils.FileUtil
import com.dorlebex.msdx.utils.ImageUtil
import com.yalantis.ucrop.UCrop

import java.io.File

class ApplyVerifiedFragment : AppBaseFragment() {

    /**
     * Gets the filled ApplyVerified from the next button and the previous-button tap; while null,
     * both buttons do nothing past validation.
     */
    var listener: OnCallListener? = null

    /**
     * Built once in initData and reused; its fields are written only when every check in the next
     * branch passes.
     */
    lateinit var verified: ApplyVerified

    lateinit var etName: EditText
    lateinit var etNo: EditText
    lateinit var imageFront: ImageView
    lateinit var imageBack: ImageView
    lateinit var imageOther: ImageView

    /**
     * Each successful slot-3 upload appends a path and none is removed, so picking again adds an
     * entry rather than replacing one.
     */
    private lateinit var otherImages: ArrayList<String>

    /**
     * Stay null until an upload for slot 1 or 2 succeeds, so the next button refuses until both
     * uploads have finished.
     */
    var cardFront: String? = null
    var cardBack: String? = null

    private  val REQUEST_IMAGE_CAPTURE = 100
    private  val REQUEST_IMAGE_GALLERY = 101
    private  val REQUEST_IMAGE_CROP = 102

    /**
     * Set when the camera is chosen and read back when the capture result arrives.
     */
    private  var mCaptureUri: Uri?=null
    /**
     * 0 until the first tap, then 1 for front, 2 for back and 3 for other; the crop and upload
     * steps read it to pick the slot.
     */
    private var imgType:Int=0

    companion object {
        @JvmStatic
        fun newInstance() = ApplyVerifiedFragment()
    }

    /**
     * Must run before any click, since onClick and the upload callback use both values.
     */
    override fun initData() {
        verified = ApplyVerified()
        otherImages= ArrayList()
    }

    override fun initView(parentView: View, savedInstanceState: Bundle?) {
        parentView.findViewById<TextView>(R.id.tv_prev)?.run {
            this.setOnClickListener(this@ApplyVerifiedFragment)
        }
        parentView.findViewById<TextView>(R.id.tv_next)?.run {
            this.setOnClickListener(this@ApplyVerifiedFragment)
        }
        imageFront = parentView.findViewById(R.id.image1)
        imageFront.setOnClickListener(this)
        imageBack = parentView.findViewById(R.id.image2)
        imageBack.setOnClickListener(this)
        imageOther = parentView.findViewById(R.id.iv_other)
        imageOther.setOnClickListener(this)

        etName = parentView.findViewById(R.id.et_name)
        etNo = parentView.findViewById(R.id.et_no)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.image1 -> {
                startEditPortrait(1)
            }
            R.id.image2 -> {
                startEditPortrait(2)
            }
            R.id.iv_other -> {
                startEditPortrait(3)
            }
            R.id.tv_prev -> {
                listener?.onPre()
            }
            R.id.tv_next -> {
                // Checks run in this order and the first failure shows one toast and returns, so
                // an empty name hides a missing ID number.
                val name= etName.text.toString()
                val no= etNo.text.toString()
                if (TextUtils.isEmpty(name)){
                    ToastUtils.showShort(getString(R.string.empty_name))
                    return
                }
                if (TextUtils.isEmpty(no)){
                    ToastUtils.showShort(getString(R.string.empty_id_no))
                    return
                }
                if (TextUtils.isEmpty(cardFront)||TextUtils.isEmpty(cardBack)){
                    ToastUtils.showShort(getString(R.string.empty_card_img))
                    return
                }
                if (otherImages.size==0){
                    ToastUtils.showShort(getString(R.string.empty_qualification))
                    return
                }
                this.verified.name=name
                this.verified.idNo=no
                this.verified.cardFront=cardFront
                this.verified.cardBack=cardBack
                this.verified.qualification=otherImages
                listener?.onNext(this.verified)
            }
        }
    }



    /**
     * The slot is stored before any picker opens, because the result comes back later through
     * onActivityResult with no slot attached.
     */
    private fun startEditPortrait(type:Int) {
        Task.getOssParam()
        imgType=type
        Log.d("PutObject","imageType=$imgType")
        if (FileUtil.isExternalStorageWritable()
            && FileUtil.isCameraAvailable()){
            // With no activity the builder is null and no dialog appears.
            val builder= activity?.let { AlertDialog.Builder(it) }
            builder?.setItems(arrayOf("拍照", "图库")) { dialog, which ->
                if (which == 0) { // 打开照相机
                    mCaptureUri = ImageUtil.takeCamera(this, REQUEST_IMAGE_CAPTURE);
                } else { // 打开相册
                    ImageUtil.selectImage(this, REQUEST_IMAGE_GALLERY);
                }
            }
            builder?.show()
        } else if (FileUtil.isExternalStorageWritable()) {
            // Without a camera the gallery opens at once.
            ImageUtil.selectImage(this, REQUEST_IMAGE_GALLERY)
        } else {
            // When storage is not writable, the picker is not shown. The user is only asked for
            // storage permission and has to tap again.
            FileUtil.verifyStoragePermissions(activity)
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or crop changes nothing. The camera and
     * gallery results both go to UCrop, whose result returns under UCrop.REQUEST_CROP because
     * start is given this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {

                // A new image file becomes the crop output, so the original capture or gallery
                // file is not overwritten.
                val destinationUri: Uri? = Uri.fromFile(ImageUtil.getImageFile())
                if (mCaptureUri != null) {
                    context?.let {
                        // The 856:540 ratio fixes the crop box's shape, and the max size caps the
                        // output: a 1712x1080 crop is scaled to at most 856x540.
                        UCrop.of(mCaptureUri!!, destinationUri!!)
                            .withAspectRatio(856.0F,540.0F)
                            .withMaxResultSize(856, 540)
                            .start(it, this)
                    }
                }
            } else if (requestCode == REQUEST_IMAGE_GALLERY) {
                val sourceUri: Uri? = data!!.data
                val destinationUri: Uri? = Uri.fromFile(ImageUtil.getImageFile())
                if (sourceUri != null) {
                    context?.let {
                        UCrop.of(sourceUri, destinationUri!!)
                            .withAspectRatio(856.0F, 540.0F)
                            .withMaxResultSize(856, 540)
                            .start(it, this)
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (data == null) {
                    return
                }
                // The cropped file's URI, which doDoEditPortrait turns back into a local path for
                // upload.
                val resultUri: Uri? = UCrop.getOutput(data)
                doEditPortrait(resultUri!!)
            }
        }
    }

    private fun doEditPortrait(resultUri: Uri) {
        // The local crop file; its absolute path is what gets uploaded.
        val file = File(resultUri.path)
        // The slot this image was picked for; a later tap changes imgType before the upload ends.
        val type = imgType
        // The local crop is shown at once, before the upload ends.
        if (imgType == 1){
            imageFront.setImageURI(resultUri)
        }
        if(imgType == 2){
            imageBack.setImageURI(resultUri)
        }
        if(imgType == 3){
            imageOther.setImageURI(resultUri)
        }

        val manager= OssManager.getInstance()
        manager.asyncUpload(activity, file.absolutePath)
        // The callback is set after asyncUpload has started. The slot checks below read the
        // type kept when the upload began.
        manager.setCallBack(object : OssManager.OnCallback {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

            }
            // The stored path is built from the string template filled with the bucket name and
            // then the object key of the finished request.
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                val template= getString(R.string.oss_file_path_format)
                val imagePath = String.format(template, request!!.bucketName, request.objectKey)
                if(type == 1){
                    cardFront=imagePath
                }
                if(type == 2){
                    cardBack=imagePath
                }
                if(type == 3){
                    otherImages.add(imagePath)
                }

                Log.d("PutObject","imagePath=$imagePath")
                // Front, back and "other" (imgType 1, 2 and 3) use the same picker, so type
                // records which slot a result belongs to, even if a new pick has started since.
                val target = when (type) {
                    1 -> imageFront
                    3 -> imageOther
                    else -> imageBack
                }
                // Reloads the slot from the uploaded path, replacing the local preview set
                // earlier.
                GlideManager.loadImage(activity,imagePath,target)

            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?,
                                   serviceException: ServiceException?) {
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.fragment_apply_verified

    /**
     * onNext fires only after every input is valid; onPre fires on every previous-button tap with
     * no checks.
     */
    interface OnCallListener {
        fun onNext(verified: ApplyVerified)
        fun onPre()
    }
}
