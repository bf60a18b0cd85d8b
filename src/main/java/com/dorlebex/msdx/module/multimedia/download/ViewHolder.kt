/*
 * Holds the four views of one item_down row, found once at creation, so DownLoadAdapter's binding
 * and download listeners can set title, cover, status text and progress.
 */
package com.dorlebex.msdx.module.multimedia.download

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.view.RoundCornerImageView
import com.dorlebex.msdx.widget.ProgressView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    val progressBar: ProgressView = view.findViewById(R.id.progressBar)
    val ivBg: RoundCornerImageView = view.findViewById(R.id.iv_bg)
    val tvStatus: TextView = view.findViewById(R.id.tv_status)
}
