/*
 * Binds note list rows: each NoteListItem fills a title, content and time text view, and there is
 * no selection state or click handling here.
 */
package com.dorlebex.msdx.module.learn.labelfrag.adapter

import android.app.Activity
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.repo.NoteListItem

class NoteListAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<NoteListItem>(activity, layoutId) {

    override fun convert(
        position: Int,
        holder: RecycleViewHolder,
        item: NoteListItem
    ) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvItemInfo = holder.getView<TextView>(R.id.tv_item_info)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        tvTitle.text = item.courseName
        tvItemInfo.text = item.content
        // updateTime is shown exactly as the item holds it, with no date formatting done here.
        tvTime.text = item.updateTime

    }
}
