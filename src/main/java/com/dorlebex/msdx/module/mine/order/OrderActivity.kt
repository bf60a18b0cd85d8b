/*
 * Shows the first page of the user's orders with a checkbox on each row and keeps a running total
 * and count of the selected ones. It then passes that total and the chosen order ids to the
 * invoicing screen. initData uses the RecyclerView and text views that initView looks up, so
 * initView must run first or the lateinit fields throw. A row tap, a row checkbox and the
 * select-all box all end in setMoneyTotal, which recomputes the money from the items' flags.
 */
package com.dorlebex.msdx.module.mine.order

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class OrderActivity : AppBaseActivity() {
    private lateinit var mRvOrder: RecyclerView
    private lateinit var adapter: OrderAdapter
    lateinit var tvMoney: TextView
    lateinit var tvNum: TextView
    lateinit var btOk: Button
    /**
     * The sum of the selected orders' orderAmountTotal in whole units, rewritten by setMoneyTotal
     * and read by the confirm button.
     */
    var money = 0f
    var is_Order = false

    companion object {
        const val IS_ORDER = "isOrder"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order
    }

    override fun initData() {
        is_Order = intent.getBooleanExtra(IS_ORDER, false)
        mStatusBarHelper.setBarStyle(R.color.white)
        adapter = OrderAdapter(this, R.layout.item_order)
        mRvOrder.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRvOrder.adapter = adapter

        // Requests only page 1 with 10 items, so at most ten orders are listed here.
        val map = HashMap<String, Any>()
        map["userId"] = UserManager.getInstance().user.id.toString()
        map["pageNo"] = 1
        map["pageSize"] = 10

        MineRepo().orderList(TAG, map, object : ResultCallback<OrderData>(OrderData::class.java) {
            override fun onSuccess(data: OrderData) {
                // Clearing before adding replaces an earlier result instead of appending to it.
                adapter.clear()
                adapter.addList(data.subscriptions)
            }
        })

        // A tap flips the item's flag and redraws only that row; convert rebinds the box without
        // firing onCheckChanged, so the total is recomputed here.
        adapter.setOnItemClickListener { v, position ->
            val selected = adapter.getItem(position)
            selected.isSelect = !selected.isSelect
            adapter.notifyItemChanged(position)
            setMoneyTotal()
        }

        // Clicks on a row's own checkbox arrive here after OrderAdapter has already stored the new
        // flag on the item.
        adapter.listener = object : OrderAdapter.OnCheckListener {
            override fun onCheckChanged() {
                setMoneyTotal()
            }
        }

        // Both labels start at zero until a selection changes.
        tvMoney.text = String.format(getString(R.string.money_format, 0f))
        tvNum.text = String.format(getString(R.string.order_number_format, 0))
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRvOrder = findViewById(R.id.rv_order)
        tvMoney = findViewById(R.id.tv_money)
        tvNum = findViewById(R.id.tv_num)
        val cb = findViewById<CheckBox>(R.id.cb_all)
        // Sets every loaded order's flag to the box's state and redraws all rows, so unchecking
        // also clears selections made one at a time.
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            for (order in adapter.list!!) {
                order.isSelect = isChecked
            }
            adapter.notifyDataSetChanged()
            setMoneyTotal()
        }
        findViewById<Button>(R.id.bt_ok).setOnClickListener {
            val selectOrders = adapter.getSelectList()
            // With nothing selected a toast is shown and no screen opens.
            if (selectOrders.size == 0) {
                ToastUtils.showShort(getString(R.string.no_select_order))
                return@setOnClickListener
            } else {
                // Passes the total from the last setMoneyTotal call, which every selection path
                // runs before this button can be used, and the chosen orders.
                StartActivityUtils.gotoInvoicing(this@OrderActivity, money, selectOrders.map { it.orderId }.toLongArray())
            }
        }
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View? {
        val titlebar = CommonTitleBar(this, root)
        titlebar.initTitleBar(
            this, resources.getString(R.string.order_title),
            null, null
        )
        return titlebar
    }

    /**
     * Starts from zero on every call: orders of 1000 and 250 give money 10.0 + 2.5 = 12.5 and a
     * count of 2.
     */
    fun setMoneyTotal() {
        money = 0f
        val orders = adapter.getSelectList()
        for (order in orders) {
            money += order.orderAmountTotal / 100f
        }
        tvMoney.text = String.format(getString(R.string.money_format, money))
        tvNum.text = String.format(getString(R.string.order_number_format, orders.size))
    }
}
