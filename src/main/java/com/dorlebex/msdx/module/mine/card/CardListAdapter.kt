/*
 * Fills one card row from an ItemCard: the bank name, the card number and a type label taken from
 * string resources.
 */
package com.dorlebex.msdx.module.mine.card

import android.app.Activity
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

class CardListAdapter(activity: Activity, itemLayoutId: Int) :
    BaseRecycleAdapter<ItemCard>(activity, itemLayoutId) {
    override fun convert(
        position: Int,
        holder: RecycleViewHolder,
        item: ItemCard
    ) {
        val tvBank = holder.getView<TextView>(R.id.tv_bank_title)
        val tvType = holder.getView<TextView>(R.id.tv_card_type)
        val tvCardNo = holder.getView<TextView>(R.id.tv_card_no)
        tvBank.text = item.bankName
        // Only type 2 maps to the credit label. Type 1, or any other value such as 0 or 3, falls
        // back to the debit label.
        tvType.text = activity.getString(
            if (item.bankCardType == 2) R.string.card_type_credit else R.string.card_type_debit
        )
        tvCardNo.text = item.bankCardNo
    }
}
