/*
 * Binds each order into a checkable row that shows its id, course name, paid amount and pay time.
 * A checkbox change is written back to the item's isSelect and reported to an optional listener.
 * The item's flag, not the checkbox, holds the selection, so it survives row recycling and can be
 * listed by getSelectList.
 */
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

    /**
     * Set by the hosting screen; when it is null, checkbox changes still update the item but
     * notify no one.
     */
    var listener: OnCheckListener? = null

    /**
     * Returns selected items in list order; list!! throws if the base adapter's list is null.
     */
    fun getSelectList(): MutableList<ItemOrder> {
        val selected = ArrayList<ItemOrder>()

        for (info in list!!) {
            if (info.isSelect) {
                selected.add(info)
            }
        }
        return selected
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemOrder) {
        val cb = holder.getView<CheckBox>(R.id.cb)
        val tvOrderNo = holder.getView<TextView>(R.id.tv_order_no)
        val tvOrderText = holder.getView<TextView>(R.id.tv_order_text)
        val tvOrderAmount = holder.getView<TextView>(R.id.tv_order_amount)
        val tvOrderTime = holder.getView<TextView>(R.id.tv_order_time)

        // The listener of the row's previous item goes first, so setting the box fires none.
        cb.setOnCheckedChangeListener(null)
        cb.isChecked = item.isSelect
        tvOrderNo.text = String.format(activity.getString(R.string.order_no_format), item.orderId.toString())
        tvOrderText.text = item.courseMainName
        // orderAmountTotal is in hundredths, so 2500 is shown through the format as 25.0f.
        tvOrderAmount.text = String.format(
            activity.resources.getString(R.string.order_amount_format),
            item.orderAmountTotal / 100f
        )

        tvOrderTime.text = item.payTime
        // The lambda closes over this row's current item, so a click updates the order bound now,
        // not one bound before recycling.
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            item.isSelect = isChecked
            if (listener != null) {
                listener?.onCheckChanged()
            }
        }

    }

    /**
     * Carries no data; the receiver is expected to recompute from the items' flags.
     */
    public interface OnCheckListener {
        fun onCheckChanged()
    }
}
