/*
 * Lets the user choose between a personal and an organization teacher application. initData first
 * reads applyStatus from UserManager in checkStatus: statuses 20 and 22 open a state screen and
 * close this one, 21 shows a dialog, and any other value leaves the two choice buttons usable. A
 * button click either shows a toast, when type is 20 or 22, or opens the application form with a
 * boolean flag. The activity closes when an APPLY_FINISH event arrives on the event bus.
 */
package com.dorlebex.msdx.module.mine.apply

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 * 申请老师
 */
class ApplyTeacherTypeActivity : AppBaseActivity() {
    /**
     * Checked in onClick before any navigation. At 20 or 22 a click only shows a toast; at 0 or
     * any other value it opens the form.
     */
    var type = 0
    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        // Runs after the status bar is styled, so the screen may finish before the user ever
        // interacts with it.
        checkStatus()
    }

    override fun eventMain(messageEvent: MessageEvent<*>) {
        super.eventMain(messageEvent)
        // APPLY_FINISH on the event bus closes this screen; eventMain only receives it because
        // isUseEventBus returns true.
        if (messageEvent.requestCode == EventConstant.APPLY_FINISH) {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.bt_personal).setOnClickListener(this)
        findViewById<Button>(R.id.bt_organization).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_apply_teacher_type
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val commonTitleBar: CommonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(this, this.getString(R.string.apply_type_title), null, null)
        return commonTitleBar
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Checked before the view id, so a matching type blocks both buttons alike.
        when (type) {
            20 -> ToastUtils.showShort("审核中")
            22 -> ToastUtils.showShort("申请已通过")
            else -> when (v?.id) {
                // true is passed for the personal button and false for the organization button,
                // and the form opens with that flag.
                R.id.bt_personal -> StartActivityUtils.gotoApplyTeacher(this@ApplyTeacherTypeActivity, true)
                R.id.bt_organization -> StartActivityUtils.gotoApplyTeacher(this, false)
            }
        }
    }

    /**
     * 检查申请状态
     */
    fun checkStatus() {
        // Any status other than 20, 21 or 22 matches no branch, so the choice screen stays open.
        when (UserManager.getInstance().applyStatus) {
            20 -> {
                StartActivityUtils.gotoState(this, "审核提交成功", "您的资料已提交成功，三个工作日内将会给您，请保持手机畅通，客服可能会与您确认相关信息哦~")
                // Finishing right after the state screen opens means Back from that screen skips
                // this chooser.
                finish() }
            21 -> {
                // The dialog does not stop the user from continuing. The negative button only
                // dismisses it, which keeps the chooser open so a new choice can be made. The
                // positive button dismisses it and also closes the activity.
                AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("您的资料未通过审核,请联系客服，或重新提交。")
                        .setNegativeButton("重新提交", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                finish()
                            }
                        })
                        .show()
            }
            22 -> {
                StartActivityUtils.gotoState(this, "审核已通过", "您的资料已审核通过\n希望通过您的课程，能帮助更多年轻人成长")
                finish() }
        }
    }
}
