/*
 * Adapts a QueueController to a RecyclerView: the controller gives the row count and binds each
 * row, while this class only inflates item_queue rows.
 */
package com.dorlebex.msdx.module.multimedia.okdownload

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R

/**
 * Rows of the download queue; the controller owns the tasks and fills each row.
 */
class QueueRecyclerAdapter(private val controller: QueueController) :
    RecyclerView.Adapter<QueueRecyclerAdapter.QueueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueViewHolder {
        return QueueViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_queue, parent, false)
        )
    }

    override fun onBindViewHolder(holder: QueueViewHolder, position: Int) {
        // The position is passed through as is, so the controller's order defines the row order.
        controller.bind(holder, position)
    }

    override fun getItemCount(): Int = controller.size()

    class QueueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // These views are looked up once per inflated row, and QueueListener writes to them from
        // its callbacks.
        val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        val statusTv: TextView = itemView.findViewById(R.id.statusTv)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
