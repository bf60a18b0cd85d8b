/*
 * Puts one string per row into tv_label of item_category_label, inflated with the given activity.
 * The list is kept as given and is never copied or changed.
 */
package com.dorlebex.msdx.module.category

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R

/**
 * The label chips of one course row; the list comes from Gson and may be null.
 */
class CategoryLabelAdapter(val aty: Activity, val labels: ArrayList<String>?) :
    RecyclerView.Adapter<CategoryLabelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(aty).inflate(R.layout.item_category_label, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLabel.text = labels!![position]
    }

    override fun getItemCount(): Int {
        // A null list counts as 0 rows, so onBindViewHolder and its !! run only when labels is not
        // null.
        return labels?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLabel: TextView = view.findViewById(R.id.tv_label)
    }
}
