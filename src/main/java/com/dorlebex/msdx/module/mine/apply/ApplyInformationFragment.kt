/*
 * Collects a portrait, a category and a description for an application, then hands them to the
 * host as an ApplyInfo. Tapping the portrait offers camera or gallery, and the chosen image is
 * cropped square with UCrop. The cropped image is uploaded through OssManager, and its remote
 * address is stored only when the upload succeeds. The category and description come back from
 * other screens through onActivityResult. Submit checks that a header and a real description exist
 * before calling the listener.
 */
package com.dorlebex.msdx.module.mine.apply

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.dorlebex.msdx.module.mine.text.EditTextActivity
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.utils.FileUtil
import com.dorlebex.msdx.utils.ImageUtil
import com.dorlebex.msdx.utils.StartActivityUtils
import com.yalantis.ucrop.UCrop

import java.io.File

class ApplyInformationFragment : AppBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ApplyInformationFragment {
            return ApplyInformationFragment()
        }
    }

    lateinit var ivPortrait: ImageView
    /**
     * Created in initData and filled piecewise: type from the category result, header after a
     * successful upload, desc only at submit.
     */
    lateinit var info: ApplyInfo
    lateinit var infoEdit: TextView
    lateinit var tvType: TextView
    /**
     * Shown in gray until a category comes back, then replaced and recolored.
     */
    var typeHint = "请选择分类"


    /**
     * These codes tell apart the results arriving in onActivityResult.
     */
    private val REQUEST_IMAGE_CAPTURE = 100
    private val REQUEST_IMAGE_GALLERY = 101
    private val REQUEST_IMAGE_CROP = 102
    private val REQUEST_TYPE = 103
    private val REQUEST_CODE_TEXT = 104

    /**
     * Camera output location, kept from takeCamera because the capture result is cropped from this
     * Uri and the result intent is not read.
     */
    private var mCaptureUri: Uri? = null

    var listener: OnCallListener? = null


    override fun initData() {
        info = ApplyInfo("", 0, "")
    }

    override fun initView(parentView: View, savedInstanceState: Bundle?) {
        ivPortrait = parentView.findViewById(R.id.iv_portrait)
        ivPortrait.setOnClickListener(this)
        infoEdit = parentView.findViewById(R.id.tv_user_info_desc)
        infoEdit.setOnClickListener(this)
        // Gray marks placeholder text; it turns dark only when a non-empty edited text returns.
        infoEdit.setTextColor(resources.getColor(R.color.biank999))
        tvType = parentView.findViewById(R.id.tv_type)

        tvType.text = typeHint
        tvType.setTextColor(resources.getColor(R.color.biank999))

        val type = parentView.findViewById<LinearLayout>(R.id.ll_type)
        type?.setOnClickListener(this)

        val prev = parentView.findViewById<TextView>(R.id.tv_prev)
        prev?.setOnClickListener(this)
        val submit = parentView.findViewById<TextView>(R.id.tv_submit)
        submit?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The category screen returns TYPE_NAME and TYPE, which are read back under
            // REQUEST_TYPE.
            R.id.ll_type -> StartActivityUtils.gotoApplyTypeText(this, REQUEST_TYPE)
            R.id.iv_portrait -> {
                startEditPortrait(0)
            }
            R.id.tv_user_info_desc -> {
                val textIntent = Intent(activity, EditTextActivity::class.java)
                // The current text is passed as the default, which may still be the hint string.
                textIntent.putExtra(EditTextActivity.DEFAULT_TEXT, infoEdit.text.toString())
                startActivityForResult(textIntent, REQUEST_CODE_TEXT)
            }
            R.id.tv_prev ->{
                listener?.onPrev()
            }
            R.id.tv_submit ->{
                // header stays empty until an upload succeeds, so submit is refused while
                // uploading or after a failed upload.
                if (TextUtils.isEmpty(info.header)) {
                    ToastUtils.showShort(getString(R.string.empty_header))
                    return
                }
                val desc = infoEdit.text.toString()
                // The TextView shows the hint until edited, so text equal to the hint counts as
                // empty.
                if (TextUtils.isEmpty(desc) || desc == resources.getString(R.string.apply_user_info_hint)) {
                    ToastUtils.showShort(getString(R.string.empty_desc))
                    return
                }
                // The description is copied into info only here, on a valid submit.
                info.desc = desc
                listener?.onSubmit(info)
            }
        }
    }

    interface OnCallListener {
        fun onPrev()
        fun onSubmit(info: ApplyInfo)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_apply_information
    }

    private fun showPermissionRationaleDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("权限请求")
        builder.setMessage("我们需要访问您的摄像头来拍摄照片,或者访问手机存储及相册来获取照片用以设置你的用户头像。")
        builder.setPositiveButton("确定") { dialog, which -> FileUtil.verifyStoragePermissions(
            activity
        ) }
        builder.setNegativeButton("取消") { dialog, which -> }
        builder.show()
    }

    private fun startEditPortrait(type: Int) {
        Task.getOssParam()
        // Without a camera the gallery opens at once; the rationale dialog is shown when storage
        // is not writable, and its confirm button asks only for storage permission.
        if (FileUtil.isExternalStorageWritable() && FileUtil.isCameraAvailable()) {
            val activity = getActivity()
            if (activity != null) {
                val modeAlertDialog = AlertDialog.Builder(activity)
                        .setItems(arrayOf<CharSequence>("拍照", "图库")) { dialog, which ->
                            if (which == 0) {
                                mCaptureUri = ImageUtil.takeCamera(this,REQUEST_IMAGE_CAPTURE)
                            } else {
                                ImageUtil.selectImage(this,REQUEST_IMAGE_GALLERY)
                            }
                        }
                modeAlertDialog.show()
            }
        } else if (FileUtil.isExternalStorageWritable()) {
            ImageUtil.selectImage(this, REQUEST_IMAGE_GALLERY)
        } else {
            showPermissionRationaleDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving every field as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // 拍照处理
                val destinationUri = Uri.fromFile(ImageUtil.getImageFile())
                if (mCaptureUri != null && context != null) {
                    // Crops 1:1 and caps the result at 120×120 pixels; the result returns under
                    // UCrop.REQUEST_CROP, handled below.
                    UCrop.of(mCaptureUri!!, destinationUri)
                            .withAspectRatio(1f, 1f)
                            .withMaxResultSize(120, 120)
                            .start(context!!, this)
                }

            } else if (requestCode == REQUEST_IMAGE_GALLERY) {
                // 相册处理
                val uri = data!!.data
                val destinationUri = Uri.fromFile(ImageUtil.getImageFile())
                if (uri != null && context != null) {
                    UCrop.of(uri, destinationUri)
                            .withAspectRatio(1f, 1f)
                            .withMaxResultSize(120, 120)
                            .start(context!!, this)
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // 裁剪后处理
                if (data == null) {
                    return
                }
                //获取剪切之后的图片
                val resultUri = UCrop.getOutput(data)
                doEditPortrait(resultUri!!)
            } else if (requestCode == REQUEST_TYPE) {
                if (data == null) {
                    return
                }
                val typeName = data.getStringExtra(ApplyTypeActivity.TYPE_NAME)
                // Falls back to -1 when the extra is missing, and that value is stored into
                // info.type as is.
                val type = data.getIntExtra(ApplyTypeActivity.TYPE, -1)
                tvType.text = typeName
                tvType.setTextColor(resources.getColor(R.color.biank333))
                info.type = type
            }else if(requestCode == REQUEST_CODE_TEXT){
                if (data == null) {
                    return
                }
                val textValue = data.getStringExtra(EditTextActivity.RESULT_TEXT)
                // An empty returned text leaves the previous text and color unchanged.
                if (!TextUtils.isEmpty(textValue)) {
                    infoEdit.text = textValue
                    infoEdit.setTextColor(resources.getColor(R.color.biank333))
                }
            }
        }
    }


    private fun doEditPortrait(resultUri: Uri) {
        //展示控件
        val file = File(resultUri.path!!)
        // The local crop is shown at once as a preview, before the upload finishes.
        ivPortrait.setImageURI(resultUri)
        //上传到存储
        val instance = OssManager.getInstance()
        instance.asyncUpload(activity, file.absolutePath)

        // The callback is set on the shared OssManager instance after asyncUpload has started.
        instance.setCallBack(object : OssManager.OnCallback {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Fills the oss_file_path_format string with the bucket name first and the object
                // key second to build the remote image address.
                val imageUri = String.format(getString(R.string.oss_file_path_format), request!!.bucketName, request.objectKey)
                //更新oss之后获取到图片地址
                info.header = imageUri
                Log.d("PutObject", "imagePath=$imageUri")
                // Loading from the remote address replaces the local preview with the uploaded
                // image.
                GlideManager.loadImage(getActivity(), imageUri, ivPortrait)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {

            }

            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

            }
        })
    }

}
