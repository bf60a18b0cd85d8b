/*
 * Collects an organization's name, description, category and two images (an icon and a
 * registration image), then hands them to a host listener as one OrganizationInfo. A tapped image
 * goes through camera or gallery, then a square UCrop crop, then an upload through OssManager,
 * whose callback stores the resulting URL in iconUrl or registerUrl. The imageType field links
 * that chain: startEditPortrait sets it, and doEditPortrait reads it after the crop returns.
 * Category and description come back from other activities through onActivityResult, and submit
 * copies everything into info after checking the name and description.
 */
package com.dorlebex.msdx.module.mine.apply

import android.app.Activity
import android.content.DialogInterface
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
import androidx.fragment.app.Fragment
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
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [OrganizationInformationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class OrganizationInformationFragment : AppBaseFragment() {

    /**
     * The request codes must stay distinct from one another, because onActivityResult picks its
     * branch by request code alone.
     */
    private val REQUEST_IMAGE_CAPTURE = 100//拍照

    private val REQUEST_IMAGE_GALLERY = 101//选择图片

    private val REQUEST_IMAGE_CROP = 102

    private val REQUEST_TYPE = 200

    private val REQUEST_CODE_TEXT = 103

    /**
     * Set only when the camera is chosen, and used as the crop source for a REQUEST_IMAGE_CAPTURE
     * result; while it is null, a camera result starts no crop.
     */
    private var mCaptureUri: Uri? = null

    lateinit var ivOrginIcon: ImageView

    lateinit var ivOrginRegister: ImageView

    lateinit var etOrganizationName: EditText

    lateinit var tvOrganizationDesc: TextView

    lateinit var tvType: TextView

    /**
     * Created in initData and filled in two places: the category result writes operatingType and
     * submit writes the rest, so the same object reaches onSubmit each time.
     */
    lateinit var info: OrganizationInfo

    /**
     * Starts at 0, which doEditPortrait treats like 2 (the registration image), since only the
     * value 1 selects the icon.
     */
    var imageType = 0

    var iconUrl: String? = null

    var registerUrl: String? = null

    /**
     * Supplied by the host; while it is null, the previous and submit buttons do nothing.
     */
    var listener: OnCallListener? = null

    /**
     * Placeholder shown in tvType until a category result replaces it.
     */
    var typeHint = "请选择分类"

    override fun initData() {
        info = OrganizationInfo()
    }

    /**
     * Binds the lateinit views; onClick and onActivityResult use them, so they depend on this
     * having run first.
     */
    override fun initView(parentView: View, savedInstanceState: Bundle?) {
        ivOrginIcon = parentView.findViewById(R.id.iv_orgin_icon)
        ivOrginRegister = parentView.findViewById(R.id.iv_orgin_register)
        etOrganizationName = parentView.findViewById(R.id.et_organization_name)
        tvOrganizationDesc = parentView.findViewById(R.id.tv_organization_info_desc)
        tvOrganizationDesc.setOnClickListener(this)
        // Grey marks placeholder text; the result handlers switch to biank333 once a real value is
        // set.
        tvOrganizationDesc.setTextColor(resources.getColor(R.color.biank999))
        tvType = parentView.findViewById(R.id.tv_type)
        tvType.text = typeHint
        tvType.setTextColor(resources.getColor(R.color.biank999))
        // The safe calls skip these listeners when the layout has no such view.
        parentView.findViewById<TextView>(R.id.tv_prev)?.setOnClickListener(this)
        parentView.findViewById<TextView>(R.id.tv_submit)?.setOnClickListener(this)
        ivOrginIcon.setOnClickListener(this)
        ivOrginRegister.setOnClickListener(this)
        tvType.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_orgin_icon -> {
                startEditPortrait(1)
            }
            R.id.iv_orgin_register -> {
                startEditPortrait(2)
            }
            R.id.tv_type -> {
                StartActivityUtils.gotoApplyTypeText(this, REQUEST_TYPE)
            }
            R.id.tv_organization_info_desc -> {
                val intent = Intent(activity, EditTextActivity::class.java)
                // Sends the current text to the editor, which may still be the placeholder.
                intent.putExtra(EditTextActivity.DEFAULT_TEXT, tvOrganizationDesc.text.toString())
                startActivityForResult(intent, REQUEST_CODE_TEXT)
            }
            R.id.tv_prev -> {
                listener?.onPre()
            }
            R.id.tv_submit -> {
                val name = etOrganizationName.text.toString()
                val desc = tvOrganizationDesc.text.toString()
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getString(R.string.empty_organization_name))
                    return
                }
                // Text equal to apply_user_info_hint counts as not filled in, so the unedited
                // placeholder cannot be submitted.
                if (TextUtils.isEmpty(desc) || desc == getString(R.string.apply_user_info_hint)) {
                    ToastUtils.showShort(getString(R.string.empty_organization_desc))
                    return
                }
                info.organizationName = name
                info.organizationDesc = desc
                // iconUrl and registerUrl stay null until their uploads succeed (a failed one says
                // so), so submit can pass null image URLs; only the name and description are checked.
                info.organizationUrl = iconUrl
                info.orginRegisterUrl = registerUrl
                listener?.onSubmit(info)
            }
        }
    }

    /**
     * Records which image is being edited, then opens a picker whose result comes back through
     * onActivityResult.
     */
    private fun startEditPortrait(type: Int) {
        // imageType records which image is being edited (1 for the organization icon, any other
        // value for the registration image) and is read again after the crop finishes.
        imageType = type
        Task.getOssParam()
        // The picker dialog is offered when external storage is writable and a camera is
        // available, the gallery alone without a camera; otherwise storage permissions are
        // requested and no picker opens.
        if (FileUtil.isExternalStorageWritable() && FileUtil.isCameraAvailable()) {
            // Item 0 opens the camera and keeps its output Uri; item 1 opens the gallery.
            activity?.let { AlertDialog.Builder(it) }?.apply {
                setItems(arrayOf("拍照", "图库"), DialogInterface.OnClickListener { _, which ->
                    if (which == 0) {
                        // 拍照
                        mCaptureUri = ImageUtil.takeCamera(this@OrganizationInformationFragment, REQUEST_IMAGE_CAPTURE)
                    } else {
                        // 选择图片
                        ImageUtil.selectImage(this@OrganizationInformationFragment, REQUEST_IMAGE_GALLERY)
                    }
                })
            }?.show()
        } else if (FileUtil.isExternalStorageWritable()) {
            ImageUtil.selectImage(this@OrganizationInformationFragment, REQUEST_IMAGE_GALLERY)
        } else {
            FileUtil.verifyStoragePermissions(activity)
        }
    }

    /**
     * Non-OK results are ignored. Camera and gallery results both start a 1:1 crop, capped at
     * 120×120, into a new file from ImageUtil.getImageFile(). The UCrop.REQUEST_CROP result then
     * drives the upload through doEditPortrait.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {//拍照
                val dest = Uri.fromFile(ImageUtil.getImageFile())
                mCaptureUri?.let { source ->
                    context?.let { ctx ->
                        UCrop.of(source, dest)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(120, 120)
                                .start(ctx, this@OrganizationInformationFragment)
                    }
                }
            } else if (requestCode == REQUEST_IMAGE_GALLERY) {//选择
                // The picked image's Uri is in the result intent's data; if that is null, no crop
                // starts.
                val source = data!!.data
                val dest = Uri.fromFile(ImageUtil.getImageFile())
                source?.let { src ->
                    context?.let { ctx ->
                        UCrop.of(src, dest)
                                .withAspectRatio(1f, 1f)
                                .withMaxResultSize(120, 120)
                                .start(ctx, this@OrganizationInformationFragment)
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                if (data == null) {
                    return
                }
                // The cropped file's Uri, which is passed on for preview and upload.
                val resultUri: Uri = UCrop.getOutput(data)!!
                doEditPortrait(resultUri)
            } else if (requestCode == REQUEST_TYPE) {
                if (data == null) {
                    return
                }
                val typeName = data.getStringExtra(ApplyTypeActivity.TYPE_NAME)
                // A result without a TYPE extra stores -1 as the operating type.
                val type = data.getIntExtra(ApplyTypeActivity.TYPE, -1)
                tvType.text = typeName
                tvType.setTextColor(resources.getColor(R.color.biank333))
                info.operatingType = type
            } else if (requestCode == REQUEST_CODE_TEXT) {
                // A missing or empty result leaves the earlier description and its colour
                // unchanged.
                val result = data?.getStringExtra(EditTextActivity.RESULT_TEXT) ?: return
                if (!TextUtils.isEmpty(result)) {
                    tvOrganizationDesc.text = result
                    tvOrganizationDesc.setTextColor(resources.getColor(R.color.biank333))
                }
            }
        }
    }

    /**
     * Shows the cropped local file at once, then uploads it; the upload callback later replaces
     * the preview with the remote image.
     */
    private fun doEditPortrait(resultUri: Uri) {
        // The upload takes a filesystem path, so the crop output Uri is turned back into a File.
        val file = File(resultUri.path)
        // The image this upload is for; a later tap changes imageType before the upload ends.
        val type = imageType
        if (imageType == 1) {
            ivOrginIcon.setImageURI(resultUri)
        } else {
            ivOrginRegister.setImageURI(resultUri)
        }
        // The callback is set on the instance returned by OssManager.getInstance(), so it is
        // shared with any other caller of that instance.
        val ossManager = OssManager.getInstance()
        ossManager.asyncUpload(activity, file.absolutePath)
        ossManager.setCallBack(object : OssManager.OnCallback {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // Builds the public URL from the request's bucket name and object key, using the
                // oss_file_path_format string resource.
                val imagePath = String.format(getString(R.string.oss_file_path_format), request!!.bucketName, request.objectKey)
                // The type kept when the upload started decides the field, so picking the other
                // image before this callback runs does not move the URL.
                if (type == 1) {
                    iconUrl = imagePath
                } else {
                    registerUrl = imagePath
                }
                Log.d("PutObject", "imagePath=" + imagePath)
                // Reloads the view from the uploaded URL, so the shown image matches what submit
                // will send.
                GlideManager.loadImage(activity, imagePath, if (type == 1) ivOrginIcon else ivOrginRegister)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常: the view goes back to the last uploaded image (none yet: empty)
                ToastUtils.showShort("图片上传失败，请重试")
                GlideManager.loadImage(activity, if (type == 1) iconUrl else registerUrl, if (type == 1) ivOrginIcon else ivOrginRegister)
            }

            // Upload progress is not shown.
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {

            }
        })
    }

    /**
     * The layout must contain every id that initView looks up without a safe call.
     */
    override fun getLayoutResId(): Int = R.layout.fragment_organization_information

    /**
     * The host implements this: onPre for the previous-step button and onSubmit with the validated
     * info.
     */
    interface OnCallListener {
        fun onPre()

        /**
         * Receives info with name and description checked; the category and both image URLs may
         * still be unset.
         */
        fun onSubmit(info: OrganizationInfo)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment OrganizationInformationFragment.
         */
        @JvmStatic
        fun newInstance(): OrganizationInformationFragment =
                OrganizationInformationFragment().apply {
                    // The arguments bundle is empty; the fragment reads nothing from it.
                    arguments = Bundle().apply {

                    }
                }
    }
}
