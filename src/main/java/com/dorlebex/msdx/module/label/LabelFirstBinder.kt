/*
 * Binds each LabelFirst item to a row inflated from item_label_first that shows only its title; it
 * holds no state and handles no clicks.
 */
package com.dorlebex.msdx.module.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder
import com.dorlebex.msdx.R

class LabelFirstBinder
    : ItemViewBinder<LabelFirst, LabelFirstBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_label_first, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LabelFirst) {
        holder.title.text = item.title
    }

    // Looks up the title view once per created holder, so each bind only sets text.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
    }
}
