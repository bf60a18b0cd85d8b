/*
 * Screen that shows a static layout under a common title bar titled from a string resource, with
 * no right-side label or action; it loads no data and only sets the status bar style.
 */
package com.dorlebex.msdx.module.mine.problem

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.widget.CommonTitleBar

class ProblemActivity : AppBaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
    }

    override fun addCommonTitlebar(bottom: RelativeLayout): View? {
        return CommonTitleBar(this, bottom).apply {
            this.initTitleBar(this@ProblemActivity, resources.getString(R.string.problem_title),
                null, null)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_problem
    }
}
