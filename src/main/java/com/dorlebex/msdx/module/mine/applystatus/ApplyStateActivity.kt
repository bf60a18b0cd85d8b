/*
 * Shows an application result screen under a fixed title bar. Two text views are filled from the
 * starting intent's extras keyed by PARAM_MSG and PARAM_TIP, and the button simply closes the
 * screen.
 */
package com.dorlebex.msdx.module.mine.applystatus

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 * 申请状态 */
class ApplyStateActivity : AppBaseActivity() {

    lateinit var tvMessage: TextView
    lateinit var tvTip: TextView

    /**
     * Callers put the message and tip strings under these keys in the intent that starts this
     * screen.
     */
    companion object {
        const val PARAM_MSG = "param_msg"
        const val PARAM_TIP = "param_tip"
    }

    /**
     * Needs initView to have bound the lateinit views first. A missing extra gives null, which
     * leaves that text view empty.
     */
    override fun initData() {
        tvMessage.text = intent.getStringExtra(PARAM_MSG)
        tvTip.text = intent.getStringExtra(PARAM_TIP)
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvMessage = findViewById(R.id.tv_status_msg)
        tvTip = findViewById(R.id.tv_status_tip)
        val bt = findViewById<Button>(R.id.bt_state)
        bt.setOnClickListener {
            finish()
        }
    }

    override fun addCommonTitlebar(rlLayout: RelativeLayout): View? {
        val view = CommonTitleBar(this, rlLayout)
        view.initTitleBar(this, "申请成功", null, null)
        return view
    }

    override fun getLayoutResId(): Int = R.layout.activity_apply_state
}
