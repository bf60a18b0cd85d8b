/*
 * Binds each income record to a row, showing its time and amount and leaving the title blank.
 */
package com.dorlebex.msdx.module.mine.profit.withdrawals

import android.app.Activity
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

class WithdrawalsAdapter(activity: Activity,
                         layoutId: Int)
    : BaseRecycleAdapter<ItemWithdraw>(activity, layoutId) {

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemWithdraw) {
        val tvTitle: TextView = holder.getView(R.id.tv_withdraw_item_title) as TextView
        val tvTime: TextView = holder.getView(R.id.tv_withdraw_item_time) as TextView
        val tvAmount: TextView = holder.getView(R.id.tv_withdraw_amount) as TextView
        // Cleared on every bind, so a recycled row never keeps an earlier title.
        tvTitle.text = null
        tvTime.text = item.incomeTime
        // Float.toString gives bare digits, e.g. 12.5f shows as "12.5".
        tvAmount.text = item.incomeAmount.toString()
    }
}
