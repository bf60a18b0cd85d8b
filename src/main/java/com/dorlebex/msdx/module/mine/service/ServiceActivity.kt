/*
 * Shows a screen built from the activity_service layout, with a white status bar and a common
 * title bar that carries the service title. It only fills in the hooks of its base activity and
 * holds no state or click handling.
 */
package com.dorlebex.msdx.module.mine.service

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.widget.CommonTitleBar

class ServiceActivity :AppBaseActivity(){
    override fun getLayoutResId(): Int {
        return R.layout.activity_service
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
    }

    override fun addCommonTitlebar(parentView: RelativeLayout): View {
        val titleView = CommonTitleBar(this, parentView)
        titleView.initTitleBar(
            this,
            resources.getString(R.string.service_title),
            null,
            null
        )
        return titleView
    }
}
