/*
 * Lets the user change their password by typing the old password, the new one and a confirmation,
 * and checks these locally before any request is sent. When all checks pass, the old and new
 * passwords are sent to MineRepo.changePassword as MD5 hex strings, and on success the screen
 * shows a toast and closes. A second link sends the user to the reset-password screen instead.
 */
package com.dorlebex.msdx.module.mine.account

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class ChangePasswordActivity : AppBaseActivity() {
    /**
     * The three fields are lateinit and assigned in initView, so they are set before the button
     * listener can run.
     */
    lateinit var etOldPassword: EditText
    lateinit var etNewPassword: EditText
    lateinit var etVerifyPassword: EditText

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
    }

    override fun initView(savedInstanceState: Bundle?) {
        etOldPassword = findViewById(R.id.et_old_password)
        etNewPassword = findViewById(R.id.et_new_password)
        etVerifyPassword = findViewById(R.id.et_verify_password)
        findViewById<Button>(R.id.bt_ok).setOnClickListener(View.OnClickListener {
            // The values are read when the button is clicked, not when the screen is built, so
            // later edits are always included.
            var oldPassword = etOldPassword.text.toString()
            var newPassword = etNewPassword.text.toString()
            var verifyPassword = etVerifyPassword.text.toString()
            // The checks run in a fixed order: an empty old password first, then an empty new or
            // confirmation field, then a mismatch, and each stops with its own toast.
            if (TextUtils.isEmpty(oldPassword)){
                ToastUtils.showShort(getString(R.string.setting_empty_old_password))
                return@OnClickListener
            }
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(verifyPassword)){
                ToastUtils.showShort(getString(R.string.setting_empty_new_password))
                return@OnClickListener
            }
            // For example, new "abc" with confirmation "abd" shows the mismatch toast, and no
            // request is made.
            if (newPassword!= verifyPassword){
                ToastUtils.showShort(getString(R.string.setting_error_new_password))
                return@OnClickListener
            }
            // The confirmation is only compared here and is not sent, and both passwords are
            // replaced by their MD5 hex strings before going into the map.
            var map: HashMap<String, Any> = HashMap<String, Any>()
            map.put("oldPassword", EncryptUtils.encryptMD5ToString(oldPassword))
            map.put("newPassword", EncryptUtils.encryptMD5ToString(newPassword))
            MineRepo().changePassword(TAG,
                map,
                object : ResultCallback<Any>(Any::class.java) {
                    // Only the success path is handled here: it shows a toast and closes the
                    // screen.
                    override fun onSuccess(data: Any) {
                        ToastUtils.showShort(getString(R.string.setting_change_success))
                        finish()
                    }
                })
        })

        findViewById<TextView>(R.id.tv_change_by_code).setOnClickListener(View.OnClickListener {
            // This screen is closed after the reset screen opens, so going back does not return
            // here.
            StartActivityUtils.gotoResetPassword(this)
            finish()
        })
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val bar = CommonTitleBar(this, root)
        bar.initTitleBar(
            this,
            getString(R.string.setting_change_password),
            null,
            null
        )
        return bar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_password
    }


}
