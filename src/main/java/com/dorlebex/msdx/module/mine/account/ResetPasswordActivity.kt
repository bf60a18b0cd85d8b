/*
 * Lets a user reset a forgotten password by entering a phone-number username, an SMS code and a
 * new password. The views are bound in initView, and every click on them is routed to the one
 * onClick handler in this activity. Tapping the get-code text requests an SMS code and starts a
 * countdown. Tapping the submit button validates the three fields, sends them with the password
 * MD5-hashed, and closes the screen once the reset succeeds.
 */
package com.dorlebex.msdx.module.mine.account

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.entity.UserBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.account.AccountRepo
import com.dorlebex.msdx.utils.CountDownTimerUtils
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class ResetPasswordActivity : AppBaseActivity() {
    private lateinit var btnRegister: Button
    private lateinit var mEtUsername: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mTvGetCode: TextView
    private lateinit var mEtTextPassword: EditText
    private lateinit var mTvCodeTime: TextView
    private lateinit var mIvShow: ImageView
    /**
     * When true, the next tap on the eye icon reveals the password as plain text; each tap flips
     * it.
     */
    private var isPwdShow = true
    override fun getLayoutResId(): Int = R.layout.activity_reset_password

    override fun initView(savedInstanceState: Bundle?) {
        btnRegister = findViewById(R.id.btn_register)
        mEtUsername = findViewById(R.id.et_username)
        mEtCode = findViewById(R.id.et_code)
        mTvGetCode = findViewById(R.id.tv_get_code)
        mEtTextPassword = findViewById(R.id.et_text_password)
        mTvCodeTime = findViewById(R.id.tv_code_time)
        mIvShow = findViewById(R.id.iv_show)
        // All listeners point at this activity, so adding a clickable view also needs a matching
        // branch in onClick.
        btnRegister.setOnClickListener(this)
        mEtUsername.setOnClickListener(this)
        mEtCode.setOnClickListener(this)
        mTvGetCode.setOnClickListener(this)
        mEtTextPassword.setOnClickListener(this)
        mTvCodeTime.setOnClickListener(this)
        mIvShow.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change_by_password).setOnClickListener(this);

    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        // The base class handles the click first, then the branch for the view's id runs.
        super.onClick(v)
        when (v.id) {
            R.id.btn_register -> {
                // Fields are checked in a fixed order (username, then code, then password), and
                // only the first empty one is reported. Only the username check trims whitespace,
                // but the values sent are the raw field text.
                if (TextUtils.isEmpty(mEtUsername.text.toString().trim { it <= ' ' })) {
                    ToastUtils.showShort(getString(R.string.no_username))
                } else if (TextUtils.isEmpty(mEtCode.text.toString())) {
                    ToastUtils.showShort(getString(R.string.no_code))
                } else if ((TextUtils.isEmpty(mEtTextPassword.text.toString()))) {
                    ToastUtils.showShort(getString(R.string.no_pwd))
                } else {
                    // The username field supplies both loginName and telephone, so the username is
                    // expected to be the phone number.
                    val hashMap: HashMap<String, Any> = HashMap()
                    hashMap["loginName"] = mEtUsername.text.toString()
                    // The password is sent as an MD5 hex digest of the typed text, not as the text
                    // itself.
                    val loginPassword = EncryptUtils.encryptMD5ToString(mEtTextPassword.text.toString())
                    hashMap["loginPassword"] = loginPassword
                    hashMap["smsCode"] = mEtCode.text.toString()
                    hashMap["clientFromCode"] = "AND"
                    hashMap["telephone"] = mEtUsername.text.toString()
                    // Only success is overridden here, so failures get whatever handling
                    // ResultCallback provides by default.
                    AccountRepo().forgetPwd(TAG, hashMap, object : ResultCallback<UserBean>(UserBean::class.java) {
                        override fun onSuccess(data: UserBean) {
                              // The activity closes only after the server confirms the reset; on
                              // failure the user stays on the form.
                              ToastUtils.showShort("修改成功！")
                             this@ResetPasswordActivity.finish()
                        }
                    })
                }
            }
            R.id.tv_get_code -> {
                if (TextUtils.isEmpty(mEtUsername.text.toString())) {
                    ToastUtils.showShort(getString(R.string.no_username))
                }else{
                    val hashMap: HashMap<String, Any> = HashMap()
                    hashMap["telephone"] = mEtUsername.text.toString()
                    // The success callback does nothing, so a sent code gives the user no
                    // confirmation.
                    AccountRepo().sendYZM(TAG, hashMap, object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                        override fun onSuccess(data: NoDataBean) {
                        }
                    })
                    // The countdown starts as soon as the request is issued, without waiting for
                    // the server's reply: 60000 ms at a 1000 ms step gives 60 ticks.
                    CountDownTimerUtils(mTvGetCode, mTvCodeTime, 60000, 1000).start();
                }
            }
            R.id.iv_show -> {

                // The eye icon shows the action the next tap will perform: an "invisible" icon
                // while the text is revealed, and a "visible" icon while it is masked.
                if (isPwdShow) {
                    mEtTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                    mIvShow.setImageDrawable(resources.getDrawable(R.drawable.icon_invisible))
                } else {
                    mEtTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    mIvShow.setImageDrawable(resources.getDrawable(R.drawable.icon_visible))
                }
                isPwdShow = !isPwdShow
            }
            R.id.tv_own_account -> {
                this@ResetPasswordActivity.finish()
            }
            // Opens the change-password screen and finishes this one, so Back does not return
            // here.
            R.id.tv_change_by_password -> {
                StartActivityUtils.gotoChangePassword(this);
                this@ResetPasswordActivity.finish()
            }

        }
    }


    /**
     * Builds the title bar placed in the root layout passed in by the base class.
     */
    override fun addCommonTitlebar(root: RelativeLayout): View {
        val titleBar = CommonTitleBar(this, root)
        titleBar.initTitleBar(this, getString(R.string.setting_change_password), null, null)
        return titleBar
    }

}
