/*
 * Lets the signed-in user edit their profile: avatar, nickname, self-description, gender, birthday
 * and city. initData fills the views from the user held by UserManager, and initView's click
 * wiring sends each field to a picker, a dialog or EditTextActivity, whose text results come back
 * through onActivityResult. A picked avatar is shown at once and uploaded through OssManager; only
 * a successful upload replaces imagePath with the bucket/key URL. save checks the fields, sends
 * them through MineRepo.updateUserInfo, and on success copies them into the cached user, saves it,
 * posts an update event and finishes. The avatar URL and description are also carried across
 * recreation through the instance-state bundle.
 */
package com.dorlebex.msdx.module.mine.edit

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.OssManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.RequestUserInfo
import com.dorlebex.msdx.module.mine.text.EditTextActivity
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.utils.ImagePickerUtil
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.view.CircleImageView
import com.dorlebex.msdx.view.datepicker.CustomDatePicker
import com.dorlebex.msdx.view.datepicker.DateFormatUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import java.io.File
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

class EditUserInfoActivity : AppBaseActivity() {
    /**
     * Log tag used for the avatar path messages.
     */
    private val LOG_TAG = "EditUserInfoActivity"
    /**
     * Avatar URL sent as headUrl. It starts as the stored user's headUrl, is replaced by the
     * uploaded file's URL, and is restored from instance state. While null, save leaves headUrl
     * out of the request.
     */
    var imagePath: String? = null
    /**
     * Bundle keys for the avatar URL and description in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private val PARAM_IMAGE_URL = "image_url"
    private val PARAM_DESC = "desc"
    /**
     * Current gender choice, set from the stored user and from showGender, and sent as "gender" by
     * save.
     */
    private var genderValue = RequestUserInfo.GENDER_MAN //1代表男

    /**
     * Request codes that tell onActivityResult whether the returned text belongs to the name or
     * the description.
     */
    private val REQUEST_CODE_NAME = 100
    private val REQUEST_CODE_DESC = 101
    /**
     * Built by initDatePicker and null before it runs, which is why onClick calls show through a
     * safe call.
     */
    private var mDatePicker: CustomDatePicker? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun addCommonTitlebar(mFrmRoot: RelativeLayout): View {
        val titleBar = CommonTitleBar(this, mFrmRoot)
        titleBar.initTitleBar(
                this, resources.getString(R.string.edit_title), null, null
        )
        return titleBar
    }

    companion object {
        /**
         * Intent extra key read in initData. JvmField exposes it to Java callers as a plain static
         * field.
         */
        @JvmField
        var IS_REGISTER = "isRegister"
    }

    /**
     * True when the screen is opened with IS_REGISTER set. A successful save then also opens the
     * label chooser.
     */
    private var isRegister = false
    override fun initData() {
        // A missing extra reads as false, which is the plain edit mode.
        isRegister = intent.getBooleanExtra(IS_REGISTER, false)
        Log.d("userInfo", isRegister.toString())
        mStatusBarHelper.setBarStyle(R.color.white)
        Task.getOssParam()
        initDatePicker()
        val user = UserManager.getInstance().user
        if (user != null) {
            // A null or empty headUrl shows the default drawable and leaves imagePath null.
            if (!TextUtils.isEmpty(user.headUrl)) {
                imagePath = user.headUrl
                Log.d(LOG_TAG, "initData imagePath=$imagePath")
                GlideManager.loadCircleImage(this, imagePath,
                        R.drawable.icon_avatar_default,
                        R.drawable.icon_avatar_default,
                        ivUserPortrait)
            } else {
                GlideManager.loadImage(this,
                        R.drawable.icon_avatar_default,
                        ivUserPortrait)
            }
            tvName.text = user.nickname
            tvDesc.text = user.whatMyself
            // Any gender other than 2 shows and is sent as male. The stored gender is a number of
            // any type (Gson reads it back as a Double).
            genderValue = if ((user.gender as? Number)?.toInt() == RequestUserInfo.GENDER_WOMAN) RequestUserInfo.GENDER_WOMAN else RequestUserInfo.GENDER_MAN
            tvGender.text = if (genderValue == RequestUserInfo.GENDER_WOMAN) resources.getString(R.string.gender_woman) else resources.getString(R.string.gender_man)
            tvBirthday.text = user.birthDay
            tvLocation.text = user.city
        }
        // Used by startEditPortrait to show the image source dialog.
        imagePickerUtil = ImagePickerUtil(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The lateinit views are assigned here. initData reads them, so this must run before
        // initData or the property access throws.
        ivUserPortrait = findViewById(R.id.iv_user_portrait)
        tvName = findViewById(R.id.tv_name)
        tvDesc = findViewById(R.id.tv_desc)
        tvGender = findViewById(R.id.tv_gender)
        tvBirthday = findViewById(R.id.tv_birthday)
        tvLocation = findViewById(R.id.tv_location)
        // The activity is the listener for every field; onClick dispatches by view id.
        ivUserPortrait.setOnClickListener(this)
        tvBirthday.setOnClickListener(this)
        tvGender.setOnClickListener(this)
        tvLocation.setOnClickListener(this)
        tvName.setOnClickListener(this)
        tvDesc.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_portrait_change).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_user_portrait, R.id.tv_user_portrait_change -> startEditPortrait()
            R.id.tv_birthday -> {
                // When the birthday still shows its hint or is empty, the picker opens at
                // 1990-1-1. Otherwise it opens at the shown date, for example 1995-03-12.
                var curDate = tvBirthday.text.toString()
                if (TextUtils.isEmpty(curDate) || curDate == getResources().getString(R.string.edit_hint_birthday)) {
                    curDate = "1990-1-1"
                }
                mDatePicker?.show(curDate)
            }
            R.id.tv_gender -> showGender()
            R.id.tv_location -> showAddress()
            // Passes the current text so the editor starts from it. The result returns under
            // REQUEST_CODE_NAME.
            R.id.tv_name -> StartActivityUtils.gotoEditTextActivity(this, REQUEST_CODE_NAME, tvName.getText().toString())
            R.id.tv_desc -> StartActivityUtils.gotoEditTextActivity(this, REQUEST_CODE_DESC, tvDesc.getText().toString())
            R.id.tv_save -> save()
        }
    }

    /**
     * Checks name, birthday and city, then gender, in that order. The first failure shows that
     * field's hint and returns without a request. A text equal to its hint string counts as unset,
     * so a name still showing edit_hint_name is rejected like an empty one. The description is not
     * checked and may be sent empty.
     */
    private fun save() {
        val nameStr = tvName.getText().toString()
        val descStr = tvDesc.getText().toString()
        val cityStr = tvLocation.getText().toString()
        val birthdayStr = tvBirthday.getText().toString()
        if (TextUtils.isEmpty(nameStr) || nameStr == getString(R.string.edit_hint_name)) {
            ToastUtils.showShort(getString(R.string.edit_hint_name))
            return
        }

        if (TextUtils.isEmpty(birthdayStr) || birthdayStr == getString(R.string.edit_hint_birthday)) {
            ToastUtils.showShort(getString(R.string.edit_hint_birthday))
            return
        }

        if (TextUtils.isEmpty(cityStr) || cityStr == getString(R.string.edit_hint_location)) {
            ToastUtils.showShort(getString(R.string.edit_hint_location))
            return
        }

        if (genderValue == RequestUserInfo.GENDER_UNKNOWN) {
            ToastUtils.showShort(getString(R.string.edit_hint_sex))
            return
        }

        // Keys match the user fields that onSuccess writes back.
        val params: HashMap<String, Any> = HashMap()
        if (imagePath != null) {
            params["headUrl"] = imagePath!!
        }
        params["nickname"] = nameStr
        params["whatMyself"] = descStr
        params["city"] = cityStr
        params["birthDay"] = birthdayStr
        params["gender"] = genderValue
        // The response is parsed as RequestUserInfo. The cache below is updated from the local
        // values that were sent, not from that response.
        MineRepo().updateUserInfo(TAG, params,
                object : ResultCallback<RequestUserInfo>(RequestUserInfo::class.java) {
                    override fun onSuccess(data: RequestUserInfo) {
                        Toast.makeText(this@EditUserInfoActivity, getString(R.string.edit_success), Toast.LENGTH_SHORT).show()
                        Log.d("userInfo", isRegister.toString())
                        // In registration the label chooser is started before this screen
                        // finishes.
                        if (isRegister) {
                            StartActivityUtils.gotoChooseLabel(this@EditUserInfoActivity)
                        }
                        val user = UserManager.getInstance().user
                        if (imagePath != null && user != null) {
                            user.headUrl = imagePath!!
                        }
                        if (user != null) {
                            user.nickname = nameStr
                        }
                        if (user != null) {
                            user.birthDay = birthdayStr
                        }
                        if (user != null) {
                            user.city = cityStr
                        }
                        if (user != null) {
                            user.whatMyself = descStr
                        }
                        if (user != null) {
                            user.gender = genderValue
                        }
                        // Saving before posting means any listener that reads UserManager on the
                        // event sees the new values.
                        UserManager.getInstance().saveUser(user)
                        // UPDATE_USERINFO tells listeners the profile changed.
                        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_USERINFO))
                        finish()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit or a missing intent leaves the field unchanged. The request code picks
        // which view gets the text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val text = data.getStringExtra(EditTextActivity.RESULT_TEXT)
            if (requestCode == REQUEST_CODE_NAME) tvName.text = text
            if (requestCode == REQUEST_CODE_DESC) tvDesc.text = text
        }
    }

    /**
     * 修改头像
     */
    private fun startEditPortrait() {
        // A null uri means nothing was chosen and is ignored. Exceptions from starting the upload
        // are caught here, so the screen stays open.
        imagePickerUtil.showImageSelectionDialog { uri: Uri? ->
            if (uri != null) {
                try {
                    Log.d("madx:::::", "选择的图片:::$uri")
                    doEditPortrait(uri)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Row 0 maps to GENDER_MAN and any other row to GENDER_WOMAN. The label and genderValue change
     * together, so the shown text always matches what save sends.
     */
    private fun showGender() {
        val builder = AlertDialog.Builder(this)
        builder.setItems(arrayOf("男", "女"))
        { dialog: DialogInterface?, which: Int ->
            if (which == 0) {
                genderValue = RequestUserInfo.GENDER_MAN
                tvGender.text = resources.getString(R.string.gender_man)
            } else {
                genderValue = RequestUserInfo.GENDER_WOMAN
                tvGender.text = resources.getString(R.string.gender_woman)
            }
        }
        builder.show()
    }

    private fun showAddress() {
        val picker = AddressPicker(this)
        picker.setAddressMode(0)
        // The picker opens at this default. The picked province, city and district names are
        // joined with no separator, and save sends that text as "city".
        picker.setDefaultValue("北京市", "北京市", "朝阳区")
        picker.setOnAddressPickedListener { province, city, county ->
            tvLocation.setText(province?.name + city?.name + county?.name)
        }
        picker.show()
    }

    /**
     * These are assigned in initView; reading any of them before that throws.
     */
    private lateinit var ivUserPortrait: CircleImageView
    private lateinit var tvLocation: TextView
    private lateinit var tvName: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvGender: TextView
    private lateinit var tvBirthday: TextView
    private lateinit var imagePickerUtil: ImagePickerUtil

    //上传头像
    private fun doEditPortrait(resultUri: Uri) {
        // The preview comes straight from the picked uri, before the upload finishes. Until
        // onSuccess runs, imagePath still holds the earlier URL.
        val file = File(resultUri.path)
        ivUserPortrait.setImageURI(resultUri)
        val ossManager = OssManager.getInstance()
        ossManager.asyncUpload(this, file.absolutePath)
        ossManager.setCallBack(object : OssManager.OnCallback {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // oss_file_path_format takes the bucket name and then the object key, so the URL
                // points at the uploaded object.
                imagePath = String.format(
                        getString(R.string.oss_file_path_format),
                        request!!.bucketName,
                        request.objectKey)
                Log.d(LOG_TAG, " 上传成功 imagePath=" + imagePath + " : filePath=" + file.absolutePath)
                // After upload the view shows the local file, while imagePath holds the remote URL
                // that save will send.
                GlideManager.loadRoundedCornersImage(this@EditUserInfoActivity,
                        file.absolutePath, 90,
                        ivUserPortrait)
            }

            // Upload progress is not shown.
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {}
            // On failure imagePath keeps its earlier value, so the view goes back to that avatar,
            // which save sends, and the user is told.
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                ToastUtils.showShort("头像上传失败，请重试")
                GlideManager.loadCircleImage(this@EditUserInfoActivity, imagePath,
                        R.drawable.icon_avatar_default,
                        R.drawable.icon_avatar_default,
                        ivUserPortrait)
            }
        })
    }

    /**
     * Only the avatar URL and description are restored here; the other fields are not stored in
     * the bundle by this class. An empty saved description is skipped so the current text stays.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val path = savedInstanceState.getString(PARAM_IMAGE_URL)
        if (path != null) {
            imagePath = path
            Log.d(LOG_TAG, "onRestoreInstanceState imagePath=$imagePath")
            GlideManager.loadRoundedCornersImage(
                    this,
                    imagePath,
                    90,
                    ivUserPortrait)
        }
        val desc = savedInstanceState.getString(PARAM_DESC)
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.text = desc
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An empty path is not written, so restore reads null and keeps the current imagePath.
        if (!TextUtils.isEmpty(imagePath)) {
            outState.putString(PARAM_IMAGE_URL, imagePath)
        }
        // The description is stored only when non-empty, which matches the empty check on restore.
        val desc = tvDesc.text
        if (!TextUtils.isEmpty(desc)) {
            outState.putString(PARAM_DESC, desc as String)
        }
    }

    private fun initDatePicker() {
        // The selectable range runs from 1970-06-01 to the current time, so a future birthday
        // cannot be picked. The same false flag is passed to str2Long and long2Str, so the range
        // start and the shown date use one format.
        val beginTimestamp = DateFormatUtils.str2Long("1970-06-01", false)
        val endTimestamp = System.currentTimeMillis()
        mDatePicker = CustomDatePicker(this,
                object : CustomDatePicker.Callback {
                    override fun onTimeSelected(timestamp: Long) {
                        // The formatted date becomes the birthday text, which save validates and
                        // sends as birthDay.
                        tvBirthday.text = DateFormatUtils.long2Str(timestamp, false)
                    }
                }, beginTimestamp, endTimestamp)
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker!!.setCancelable(false)
        // 不显示时和分
        mDatePicker!!.setCanShowPreciseTime(false)
        // 不允许循环滚动
        mDatePicker!!.setScrollLoop(false)
        // 不显示滚动动画
        mDatePicker!!.setCanShowAnim(false)
    }
}
