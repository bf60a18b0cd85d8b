/*
 * Binds the selectable second-level labels in the edit screen as checkboxes, keeping each
 * LabelSecond's isSelected flag, the checkbox state and the shared selectedSet in step. Every tap
 * is reported to EditLabelActivity.showChooseNum, and selection is capped once selectedSet holds
 * 10 entries.
 */
package com.dorlebex.msdx.module.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dorlebex.msdx.R
import com.dorlebex.msdx.entity.MyCategoryBean

class EditLabelSecondBinder(
    val aty: EditLabelActivity,
    val selectedSet: MutableList<LabelSecond>,
    var mMyCategoryBean: ArrayList<MyCategoryBean>
) : ItemViewBinder<LabelSecond, EditLabelSecondBinder.ViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(
            R.layout.item_edit_label_second,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LabelSecond) {
        holder.mLabelSecond = item
        holder.cb.text = item.childNodesBean.content
        holder.cb.isChecked = item.isSelected
        // a recycled holder keeps the previous row's selected flag, which the cap check reads
        holder.cb.isSelected = item.isSelected
        holder.cb.setOnClickListener {
            // At the cap only a selected row reacts: with 10 in the set, tapping an unselected row
            // leaves the set at 10, while tapping a selected one drops it to 9.
            if (selectedSet.size >= 10) {
                if (!holder.cb.isSelected) {
                    // The CheckBox toggles its own tick before this listener runs, so the refused
                    // tap's tick is undone here and the item is forced unselected.
                    holder.cb.isChecked = false
                    item.isSelected = false
                } else {
                    holder.cb.isSelected = !item.isSelected
                    item.isSelected = !item.isSelected
                }
            } else {
                holder.cb.isSelected = !item.isSelected
                item.isSelected = !item.isSelected
            }
            if (item.isSelected) {
                selectedSet.add(item)
                aty.showChooseNum(item.childNodesBean, true)

            } else {
                selectedSet.remove(item)
                aty.showChooseNum(item.childNodesBean, false)
            }
        }
        // adapterItems is the whole adapter list, so this runs only when the last row is bound,
        // and again each time that row is rebound.
        if (holder.adapterPosition == adapterItems.size - 1)
            aty.showChooseNum(null, false)
    }

    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        lateinit var mLabelSecond: LabelSecond
        val cb: CheckBox = itemView.findViewById(R.id.cb)
    }
}
