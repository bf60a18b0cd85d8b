/*
 * Fills each row of the given layout from one ItemEarningsRecord. The title is cleared, the time
 * string is shown unchanged and the Float amount is shown as text.
 */
package com.dorlebex.msdx.module.mine.profit.earnings

import android.app.Activity
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

class EarningsRecordAdapter(activity: Activity, layoutId: Int) : BaseRecycleAdapter<ItemEarningsRecord>(activity, layoutId) {

    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemEarningsRecord) {
        val title = holder.getView(R.id.tv_earnings_item_title) as TextView
        val date = holder.getView(R.id.tv_earnings_item_time) as TextView
        val amount = holder.getView(R.id.tv_amount) as TextView
        // Rows are recycled, so clearing the title keeps text from an earlier binding from
        // showing.
        title.text = null
        date.text = item.incomeTime
        // Float.toString: 12.5f shows "12.5", 3f shows "3.0".
        amount.text = item.incomeAmount.toString()
    }
}
