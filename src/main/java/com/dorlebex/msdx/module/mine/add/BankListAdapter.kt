/*
 * Fills each bank row with its name and lets callers using the ClickListener interface receive row
 * clicks.
 */
package com.dorlebex.msdx.module.mine.add

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

/**
 * 支持的银行列表：每行一个银行名称，点击行回调其位置
 */
class BankListAdapter(activity: Activity, @LayoutRes layoutId: Int) :
    BaseRecycleAdapter<String>(activity, layoutId) {

    interface ClickListener {
        fun onClick(v: View?, pos: Int)
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_bank_name).text = item
    }

    fun setOnItemClickListener(listener: ClickListener) {
        // Adapts the listener to the base adapter's click lambda, passing the clicked view and
        // position through unchanged.
        super.setOnItemClickListener { view, position -> listener.onClick(view, position) }
    }
}
