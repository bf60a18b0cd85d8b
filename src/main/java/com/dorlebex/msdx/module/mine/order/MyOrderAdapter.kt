/*
 * Binds each order record into a list row, filling in the course name, the list and paid amounts,
 * the validity range, the created and paid times, the trade number and a payment-channel label. It
 * can also return the records whose select flag is set. Amounts are held in hundredths and divided
 * by 100 before they are formatted.
 */
package com.dorlebex.msdx.module.mine.order

import android.app.Activity
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

import java.util.ArrayList

class MyOrderAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<ItemOrder>(activity, layoutId) {
    /**
     * Builds a fresh list on each call from the items whose isSelect is true, keeping list order;
     * the result is empty when nothing is selected.
     */
    fun getSelectList(): MutableList<ItemOrder> {
        val selected = ArrayList<ItemOrder>()
        for (info in list) {
            if (info.isSelect) {
                selected.add(info)
            }
        }
        return selected
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemOrder) {
        val tvOrderText = holder.getView<TextView>(R.id.tv_order_text)
        val tvOrderAmount = holder.getView<TextView>(R.id.tv_order_amount)

        val tvRealAmountValue = holder.getView<TextView>(R.id.tv_real_amount_value)
        val tvOrderNoValue = holder.getView<TextView>(R.id.tv_order_no_value)
        val tvOrderCreateTimeValue = holder.getView<TextView>(R.id.tv_order_create_time_value)
        val tvPayTimeValue = holder.getView<TextView>(R.id.tv_pay_time_value)
        val tvPayTypeValue = holder.getView<TextView>(R.id.tv_order_pay_type_value)
        val tvVipDate =  holder.getView<TextView>(R.id.tv_vip_date)

        tvOrderText.text = item.courseMainName
        // productAmountTotal is in hundredths, so 1999 becomes 19.99f before it is placed into the
        // format string.
        tvOrderAmount.text =
            String.format(
                activity.resources.getString(R.string.order_amount_format),
                item.productAmountTotal / 100f
            )
        // The paid amount comes from orderAmountTotal, which is scaled the same way as the product
        // amount but may differ from it.
        tvRealAmountValue.text =
            String.format(
                activity.resources.getString(R.string.order_amount_format),
                item.orderAmountTotal / 100f
            )

        tvVipDate.text = String.format(activity.resources.getString(R.string.order_vip_date), item.validDateStart,item.validDateEnd)

        tvOrderCreateTimeValue.text = item.createTime
        tvPayTimeValue.text = item.payTime
        tvOrderNoValue.text = item.outTradeNo

        // Channel codes 0 to 4 each map to a fixed label; any other code leaves the view's text
        // untouched.
        when(item.payChannel){
            0 -> tvPayTypeValue.text = "余额支付"
            1 -> tvPayTypeValue.text = "苹果支付"
            2 -> tvPayTypeValue.text = "支付宝支付"
            3 -> tvPayTypeValue.text = "微信支付"
            4 -> tvPayTypeValue.text = "微信小程序"
        }
    }
}
