/*
 * Shows monthly withdrawable income in a vertical list. The view found in initView is given a
 * MonthWidrawAdapter in initData, and an income request then fills that adapter when it succeeds.
 */
package com.dorlebex.msdx.module.mine.profit.month

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

class MonthWithdrawActivity : AppBaseActivity() {

    /**
     * Assigned in initView and read in initData, so initView must run first or the access throws.
     */
    private lateinit var mRv: RecyclerView

    override fun initView(savedInstanceState: Bundle?) {
        mRv = findViewById(R.id.rv)
    }

    override fun getLayoutResId(): Int = R.layout.activity_month_withdraw

    override fun addCommonTitlebar(root: RelativeLayout): View {
        val bar = CommonTitleBar(this, root)
        bar.initTitleBar(this, resources.getString(R.string.month_widthdraw_title), null, null)
        return bar
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)

        val adapter = MonthWidrawAdapter(this, R.layout.item_month_withdraw)
        mRv.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false)
        mRv.adapter = adapter
        // No parameters are added; the map goes to the request empty.
        val map = HashMap<String, Any>()
        MineRepo().inComing(TAG,
                map,
                object : ResultCallback<MonthWidrawData>(MonthWidrawData::class.java) {
                    // Only the success path is overridden, and the adapter gets data nowhere else,
                    // so a failed request leaves the list empty.
                    override fun onSuccess(data: MonthWidrawData) {
                        adapter.addList(data.list)
                    }
                })
    }
}
