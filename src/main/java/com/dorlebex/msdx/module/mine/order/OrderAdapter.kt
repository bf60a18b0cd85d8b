package com.dorlebex.msdx.module.mine.order

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

import java.util.ArrayList

class OrderAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<ItemOrder>(activity, layoutId) {

    var listener: OnCheckListener? = null

    fun getSelectList(): MutableList<ItemOrder> {
        val list = list
        val ll = ArrayList<ItemOrder>()

        // Throws if called before a list has been set.
        for (info in list!!) {
            if (info.isSelect) {
                ll.add(info)
            }
        }
        return ll
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemOrder) {
        val cb = holder.getView<CheckBox>(R.id.cb)
        val tvOrderNo = holder.getView<TextView>(R.id.tv_order_no)
        val tvOrderText = holder.getView<TextView>(R.id.tv_order_text)
        val tvOrderAmount = holder.getView<TextView>(R.id.tv_order_amount)
        val tvOrderTime = holder.getView<TextView>(R.id.tv_order_time)

        cb.isChecked = item.isSelect
        tvOrderNo.text = String.format(activity.getString(R.string.order_no_format), item.orderId.toString())
        tvOrderText.text = item.courseMainName
        // Uses the raw orderAmountTotal with no division, unlike MyOrderAdapter.
        tvOrderAmount.text = String.format(
            activity.resources.getString(R.string.order_amount_format),
            item.orderAmountTotal
        )

        tvOrderTime.text = item.payTime
        // Set after isChecked is assigned, so binding a row does not fire the previous row's
        // listener.
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (listener != null) {
                listener?.onCheckChanged()
            }
        }

    }

    public interface OnCheckListener {
        fun onCheckChanged()
    }
}
