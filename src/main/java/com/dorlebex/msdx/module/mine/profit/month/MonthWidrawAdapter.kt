/*
 * Binds each month row to its year-month label, a formatted amount and a status badge. Only status
 * 0 lets the badge open the withdraw page, passing that month's amount and year-month. The badge
 * labels and amount format are read once from application resources into companion fields, so they
 * keep the locale active when the class first loads.
 */
package com.dorlebex.msdx.module.mine.profit.month

import android.app.Activity
import android.widget.TextView
import com.dorlebex.msdx.MsdxApplication
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.utils.StartActivityUtils

class MonthWidrawAdapter(
        activity: Activity,
        layoutId: Int)
    : BaseRecycleAdapter<ItemMonthWidraw>(activity, layoutId) {
    /**
     * These run at class initialization, so MsdxApplication must already exist before the adapter
     * is first touched.
     */
    companion object {
        private val formatAmount = MsdxApplication.getInstance().getString(R.string.month_withdraw_format)
        private val withdrawApply = MsdxApplication.getInstance().getString(R.string.month_withdraw_apply)
        private val withdrawFinal = MsdxApplication.getInstance().getString(R.string.month_withdraw_final)

    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemMonthWidraw) {
        val tvMonth = holder.getView(R.id.tv_month) as TextView
        val tvMoney = holder.getView(R.id.tv_money) as TextView
        val tvStatus = holder.getView(R.id.tv_widthdraw_status) as TextView

        tvMonth.text = item.yearMonth
        tvMoney.text = String.format(formatAmount, item.amount)

        // Any status other than 0 counts as finished and gets a gray, non-clickable badge.
        if (item.status == 0) {
            tvStatus.text = withdrawApply
            tvStatus.setBackgroundResource(R.drawable.common_btn_half_circle_main)
            tvStatus.isClickable = true
        } else {
            tvStatus.text = withdrawFinal
            tvStatus.setBackgroundResource(R.drawable.common_btn_half_circle_gray)
            tvStatus.isClickable = false
        }

        // setOnClickListener makes the view clickable again, so only pending months open the withdraw page
        tvStatus.setOnClickListener {
            if (item.status == 0) {
                StartActivityUtils.gotoWithdrawActivity(activity, item.amount, item.yearMonth)
            }
        }
    }
}
