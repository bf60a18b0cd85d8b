/*
 * Offers three account actions: changing the phone number, resetting the password and deleting the
 * account. Each is a row of activity_account_setting, and the activity itself is the click
 * listener for all three. onClick routes by view id. Deletion first asks for confirmation in a
 * dialog. Only after the server reports success does it clear the local user, close the main
 * screen, drop the saved play list, tell PlayerService to cancel and restart from the splash
 * screen.
 */
package com.dorlebex.msdx.module.mine.setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.account.SplashActivity
import com.dorlebex.msdx.module.main.MainActivity
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.service.PlayerService
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar
import com.tencent.mmkv.MMKV
import java.util.HashMap

class AccountSettingActivity : AppBaseActivity() {
    /**
     * Set to the shown confirmation dialog when the delete row is clicked; the dialog's button
     * listeners read it to dismiss it.
     */
    lateinit var alertDialog: AlertDialog
    override fun getLayoutResId(): Int {
        return R.layout.activity_account_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Each row forwards its click to onClick below, which tells them apart by id.
        findViewById<ConstraintLayout>(R.id.cl_change_phone).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_change_password)
            .setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_delete_account)
            .setOnClickListener(this)
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
    }

    override fun addCommonTitlebar(parentView: RelativeLayout): View {
        val titleView = CommonTitleBar(this, parentView)
        titleView.initTitleBar(this, getString(R.string.setting_account_title), null, null)
        return titleView
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v?.id
        // A null view, or an id matching none of the three rows, falls through every branch and
        // does nothing.
        if (id != null && id == R.id.cl_change_password) {
            StartActivityUtils.gotoResetPassword(this)
        } else if (id != null && id == R.id.cl_change_phone) {
            StartActivityUtils.gotoChangePhone(this)
        } else if (id != null && id == R.id.cl_delete_account) {
            // Back and outside touches cannot dismiss the dialog, so the user must pick cancel or
            // continue; continuing sends the delete request with an empty parameter map.
            alertDialog = AlertDialog.Builder(this)
                .setMessage("注销账号后您将无法再登录示例APP，且30天内不可再次注册,如果账户中存在未到期的会员服务则会自动放弃！")
                .setNegativeButton("取消") { _, _ ->
                    if (alertDialog.isShowing) {
                        alertDialog.dismiss()
                    }
                }
                .setPositiveButton("继续注销") { _, _ ->
                    MineRepo()
                        .deleteAccount(TAG, HashMap(), object : ResultCallback<Any>(
                            Any::class.java
                        ) {
                            // Only the success case is overridden here; other outcomes are left to
                            // ResultCallback, and the dialog stays as it is.
                            override fun onSuccess(data: Any) {
                                if (alertDialog.isShowing) {
                                    alertDialog.dismiss()
                                }
                                ToastUtils.showShort("账户已注销！")
                                // The cleanup steps match the logout path in SettingActivity, but
                                // here they end at the splash screen rather than the login screen,
                                // and this activity finishes itself.
                                UserManager.getInstance().clear()
                                ActivityUtils.finishActivity(MainActivity::class.java)
                                val mmkv = MMKV.defaultMMKV()
                                mmkv.remove(KvConstant.PLAY_LIST_ITEM)
                                //通知service
                                val service = Intent(
                                    this@AccountSettingActivity,
                                    PlayerService::class.java
                                )
                                // TYPE_CANCEL is the same command the logout flow sends to
                                // PlayerService after signing out.
                                service.putExtra("param_state_type", PlayerService.TYPE_CANCEL)
                                startService(service)
                                startActivity(
                                    Intent(
                                        this@AccountSettingActivity,
                                        SplashActivity::class.java
                                    )
                                )
                                // Finishing removes this screen from the back stack, so pressing
                                // back from the splash screen does not return to the settings of
                                // the deleted account.
                                finish()
                            }
                        })
                }
                .setCancelable(false)
                .show()
        }
    }
}
