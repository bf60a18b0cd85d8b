/*
 * Shows a withdrawal record list. The base activity supplies the layout, title bar and view
 * binding. initData then attaches a vertical list and its adapter and requests the records once
 * with an empty parameter map. Only the success callback is overridden, and it hands the returned
 * items to the adapter.
 */
package com.dorlebex.msdx.module.mine.profit.withdrawals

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

/**
 * 提币记录
 */
class WithdrawalsRecordActivity : AppBaseActivity() {
    /**
     * 提币记录列表
     */
    private lateinit var rvWithdraw: RecyclerView

    /**
     * 提币记录适配器
     */
    private lateinit var adapter: WithdrawalsAdapter

    /**
     * Runs after initView, so rvWithdraw is already bound; reading it earlier would throw on the
     * uninitialised lateinit property.
     */
    override fun initData() {

        mStatusBarHelper.setBarStyle(R.color.white)
        // 初始化Adapter
        adapter = WithdrawalsAdapter(this, R.layout.item_withdrawals_record)

        // The adapter is attached before the request starts, so records added in onSuccess already
        // have a list to render into.
        rvWithdraw.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvWithdraw.adapter = adapter

        // The empty map sends no page, size or filter values with the request.
        MineRepo().withdrawRecord(TAG, HashMap<String, Any>(), object : ResultCallback<WithdrawalsData>(WithdrawalsData::class.java) {
            override fun onSuccess(data: WithdrawalsData) {

                // Only the list from the paged result reaches the adapter, and the page counters
                // are not used.
                adapter.addList(data.list)
            }
        })


    }

    /**
     * Builds the title bar from the withdrawal record title string, passes null for both remaining
     * arguments, and returns the bar as the view.
     */
    override fun addCommonTitlebar(root: RelativeLayout): View? {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(
            this,
            getString(R.string.withdrawal_record_title),
            null,
            null
        )
        return commonTitleBar
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvWithdraw = findViewById<RecyclerView>(R.id.rv_withdraw)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_withdrawals_record
    }
}
