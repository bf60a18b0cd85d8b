/*
 * Shows note tags by name and marks one as selected. selectPosition decides which row's
 * select_view is visible, and updatePosition moves it and rebinds every row.
 */
package com.dorlebex.msdx.module.learn.labelfrag.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.repo.NoteBean

class NoteTagAdapter(activity: Activity, layoutId: Int) : BaseRecycleAdapter<NoteBean>(activity, layoutId) {
    var selectPosition = 0
    fun updatePosition(position: Int) {
        selectPosition = position
        // A full rebind is needed so the previously marked row hides its marker, not only so the
        // new row shows one.
        notifyDataSetChanged()
    }

    override fun convert(position: Int, holder: RecycleViewHolder, item: NoteBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val selectView = holder.getView<View>(R.id.select_view)
        tvTitle.text = item.name
        if (position == selectPosition) {
            selectView.visibility = View.VISIBLE
        } else {
            selectView.visibility = View.INVISIBLE
        }

    }
}
