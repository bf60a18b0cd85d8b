/*
 * Renders ChildNode items as menu rows and highlights the row whose position equals
 * selectPosition. It starts at 0, so the first row is marked before any choice is made.
 */
package com.dorlebex.msdx.module.mine.vip

import android.app.Activity
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.ChildNode

class VipMenuAdapter(activity: Activity?, layoutId: Int) : BaseRecycleAdapter<ChildNode>(activity, layoutId) {
    var selectPosition = 0
    fun updatePosition(position: Int) {
        selectPosition = position
        // Rebinds every row because both the old and the new selected row change background.
        notifyDataSetChanged()
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: ChildNode) {
        val tv_category_name = holder.getView(R.id.tv_category_name) as TextView

        val rl_parent = holder.getView(R.id.rl_parent) as RelativeLayout
        tv_category_name.text = item.content

        // Both branches set a color because rows are recycled, and a reused row would otherwise
        // keep a stale highlight.
        if (selectPosition == position) {
            rl_parent.setBackgroundColor(Color.parseColor("#fff4f5f6"))
        } else {
            rl_parent.setBackgroundColor(Color.parseColor("#ffffffff"))
        }

    }
}
