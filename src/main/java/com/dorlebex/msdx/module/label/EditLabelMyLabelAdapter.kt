/*
 * Shows the user's chosen labels as rows, each with the label's tagName and a close icon. A tap on
 * the icon is passed to an optional OnItemSelectedListener, registered through
 * setOnItemClickListener, together with the row's current adapter position. The backing list is
 * read directly on every bind and count, so whoever changes it must notify the adapter.
 */
package com.dorlebex.msdx.module.label

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.entity.MyCategoryBean

class EditLabelMyLabelAdapter(
    var activity: Context,
    var mMyCategoryBean: ArrayList<MyCategoryBean>
) :
    RecyclerView.Adapter<EditLabelMyLabelAdapter.MyViewHolder>() {

    private var mOnItemClickListener: OnItemSelectedListener? = null

    /**
     * Replaces any earlier listener; until one is set, taps on the close icon do nothing.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemSelectedListener) {
        this.mOnItemClickListener = onItemClickListener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        return MyViewHolder(
            LayoutInflater.from(activity).inflate(
                R.layout.item_my_label,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvName.text = mMyCategoryBean[position].tagName
        holder.parent.setOnClickListener { }
        // The holder's current position, which stays right after a drag moved the row.
        holder.ivClose.setOnClickListener { v ->
            mOnItemClickListener?.onItemSelected(
                v,
                holder.adapterPosition
            )
        }

    }

    override fun getItemCount(): Int {

        return mMyCategoryBean.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = view.findViewById(R.id.tv_name)
        var ivClose: ImageView = view.findViewById(R.id.iv_close)
        var parent: RelativeLayout = view.findViewById(R.id.rl_parent)

    }

    /**
     * position can be RecyclerView.NO_POSITION (-1) when the tapped row is already being removed.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(view: View, position: Int)
    }
}
