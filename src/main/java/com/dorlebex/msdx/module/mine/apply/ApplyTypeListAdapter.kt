/*
 * Binds each ChildNode row by writing its content into tv_apply_type_name in the layout that the
 * caller passes in.
 */
package com.dorlebex.msdx.module.mine.apply

import android.app.Activity
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.ChildNode

class ApplyTypeListAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<ChildNode>(activity, layoutId) {
    override fun convert(position: Int, holder: RecycleViewHolder?, item: ChildNode?) {
        val type = holder?.getView<TextView>(R.id.tv_apply_type_name)
        // A null holder skips the row entirely. A null item sets the text to null, which clears
        // any text left in a recycled view.
        type?.text = item?.content
    }
}
