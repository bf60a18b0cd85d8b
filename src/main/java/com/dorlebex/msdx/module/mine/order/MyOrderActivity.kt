/*
 * Shows the signed-in user's orders in a vertical list, with an empty-state view when there are
 * none. initView binds the list and the empty view, and initData then configures the list and
 * requests one page of orders from MineRepo. The success callback replaces the adapter's contents
 * and toggles the empty view.
 */
package com.dorlebex.msdx.module.mine.order

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 *功能描述：我的订单
 */

class MyOrderActivity : AppBaseActivity() {


    /**
     * Lateinit, so initData must run after initView assigns it, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRvOrder: RecyclerView
    /**
     * Set from the IS_ORDER intent extra, defaulting to false when absent.
     */
    var is_Order = false

    private lateinit var adapter: MyOrderAdapter
    private lateinit var emptyData: LinearLayout

    companion object {
        const val IS_ORDER = "isOrder"
    }

    /**
     * Sent as pageNo, so with pageSize 20 the request asks for page 1 of 20 orders.
     */
    var pageNum = 1
    val pageSize = 20


    override fun addCommonTitlebar(root: RelativeLayout?): View? {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(
                this,
                resources.getString(R.string.order_title),
                null, null
        )
        return commonTitleBar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_order
    }


    override fun initData() {
        is_Order = intent.getBooleanExtra(IS_ORDER, false)
        mStatusBarHelper.setBarStyle(R.color.white)
        //创建适配器
        adapter = MyOrderAdapter(this, R.layout.item_my_order)
        //设置layoutManager
        mRvOrder.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        //设置适配器
        mRvOrder.adapter = adapter

        // All values go in as strings, e.g. pageNo "1" and pageSize "20".
        val map = HashMap<String, Any>()
        map["userId"] = UserManager.getInstance().user.id.toString()
        map["pageNo"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        MineRepo().orderList(
                TAG,
                map,
                object : ResultCallback<OrderData>(
                        OrderData::class.java
                ) {
                    override fun onSuccess(data: OrderData) {
                        // Clearing first means a repeated success replaces rows instead of
                        // appending duplicates.
                        adapter.clear()
                        adapter.addList(data.subscriptions)

                        // The null check comes first so size is never read on a null list.
                        if (data.subscriptions == null || data.subscriptions.size == 0) {
                            emptyData.visibility = View.VISIBLE
                        } else {
                            emptyData.visibility = View.GONE
                        }
                    }
                })
    }


    override fun initView(savedInstanceState: Bundle?) {
        mRvOrder = findViewById(R.id.rv_order)
        emptyData = findViewById(R.id.ll_empty_data)
    }

}
