/*
 * Shows a list of earnings records. initView binds the RecyclerView, and initData then styles the
 * status bar, attaches a vertical layout and the adapter, and makes one request through MineRepo.
 * On success, the request's record list is handed to the adapter. initData reads rvEarnings, so
 * initView must have run before it.
 */
package com.dorlebex.msdx.module.mine.profit.earnings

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
import java.util.HashMap

/**
 * description 收益记录页面
 */
class EarningsRecordActivity : AppBaseActivity() {

    /**
     * lateinit: reading it before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var rvEarnings: RecyclerView
    private lateinit var adapter: EarningsRecordAdapter

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)

        adapter = EarningsRecordAdapter(this, R.layout.item_earnings_record)
        rvEarnings.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvEarnings.adapter = adapter

        // The parameter map is empty, and only this one response is used, so further pages are
        // never requested.
        MineRepo().myIncomingRecord(TAG, HashMap<String, Any>(), object : ResultCallback<EarningsData>(
            EarningsData::class.java) {
            override fun onSuccess(data: EarningsData) {
                // Only data.list is read; hasNextPage, total and the other paging fields are
                // ignored.
                adapter.addList(data.list)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvEarnings = findViewById(R.id.rv_earnings)
    }


    override fun getLayoutResId(): Int = R.layout.activity_earnings_record

    override fun addCommonTitlebar(root: RelativeLayout): View {
        val titleBar = CommonTitleBar(this, root)
        titleBar.initTitleBar(this, getString(R.string.earning_record_title), null, null)
        return titleBar
    }

}
