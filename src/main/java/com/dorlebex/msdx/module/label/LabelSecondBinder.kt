/*
 * Binds second-level labels in the choose screen as checkboxes, keeping each item's isSelected
 * flag, the checkbox and the shared selectedSet in step. It calls
 * ChooseLabelActivity.showChooseNum after every tap. Unlike the edit binder, it passes no
 * arguments and does not force item.isSelected to false when a tap is refused.
 */
package com.dorlebex.msdx.module.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dorlebex.msdx.R

class LabelSecondBinder(
    val aty: ChooseLabelActivity,
    val selectedSet: MutableList<LabelSecond>
) : ItemViewBinder<LabelSecond, LabelSecondBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_label_second, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LabelSecond) {
        holder.mLabelSecond = item
        holder.cb.text = item.childNodesBean.content
        // Restores the selected flag and the tick from the item because recycled holders keep the
        // previous row's view state.
        holder.cb.isSelected = item.isSelected
        holder.cb.isChecked = item.isSelected
        holder.cb.setOnClickListener {
            // At most 10 labels can be selected
            if (selectedSet.size >= 10) {
                // holder.cb.isSelected mirrors item.isSelected from the bind, so it tells whether
                // this row was already selected before the tap.
                if (!holder.cb.isSelected) {
                    // Only the tick the CheckBox drew on click is undone; the item stays
                    // unselected, so the remove below finds nothing to take out.
                    holder.cb.isChecked = false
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
            } else {
                selectedSet.remove(item)
            }
            aty.showChooseNum()
        }
    }


    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        lateinit var mLabelSecond: LabelSecond
        val cb: CheckBox = itemView.findViewById(R.id.cb)
    }
}
