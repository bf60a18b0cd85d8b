/*
 * Shows a row of string titles and marks one as selected by showing its select_view. The selection
 * lives in selectPosition and changes through updatePosition or a direct write.
 */
package com.dorlebex.msdx.module.learn.labelfrag.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder

class CacheTypeAdapter(activity: Activity, layoutId: Int) : BaseRecycleAdapter<String>(activity, layoutId) {
    /**
     * It starts at 0, so the first item is marked before any tap, and a value outside the list
     * marks no row.
     */
    var selectPosition = 0
    fun updatePosition(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: String) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val selectView = holder.getView<View>(R.id.select_view)
        tvTitle.text = item
        if (position == selectPosition) {
            selectView.visibility = View.VISIBLE
        } else {
            selectView.visibility = View.INVISIBLE
        }

    }
}
