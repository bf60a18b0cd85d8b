/*
 * Binds the full-width category header rows of the label grid by showing each LabelFirst's title
 * in the item_edit_label_first layout.
 */
package com.dorlebex.msdx.module.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dorlebex.msdx.R

class EditLabelFirstBinder : ItemViewBinder<LabelFirst, EditLabelFirstBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The title view is looked up once per holder, so binding only has to set its text.
         */
        val title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_edit_label_first, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LabelFirst) {
        holder.title.text = item.title
    }
}
