/*
 * Lists collected or played course items from the list the caller passed in. Each row shows the
 * name, watched percent, duration and cover, plus a type icon and a click that opens a detail
 * screen. Type 2 selects audio for both the icon and the click, and any other value is treated as
 * video.
 */
package com.dorlebex.msdx.module.learn.labelfrag.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.entity.MyCollection
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.utils.DateUtil
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.view.RoundCornerImageView

class CollectAndHistoryAdapter(val aty: Activity, val mCollections: ArrayList<MyCollection>) :
    RecyclerView.Adapter<CollectAndHistoryAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myCollection = mCollections[position]
        holder.tvTitle.text = myCollection.name
        // Progress is joined as-is, so a progress of 40 gives the fixed prefix followed by "40%".
        holder.tvWatch.text = "已看" + myCollection.progress + "%"
        // The 1000L literal makes the product a Long before DateUtil.time receives it; for
        // example, a duration of 90 becomes 90000.
        holder.tvTime.text = "" + DateUtil.time(myCollection.duration * 1000L)
        GlideManager.loadImage(aty, myCollection.coverUrl, holder.ivBg)
        // The lambda captures this row's item, and each bind sets a new listener, so a recycled
        // view opens the item it currently shows.
        holder.rlParent.setOnClickListener {
            if (myCollection.type == 2) {
                StartActivityUtils.gotoMultimediaAudioDetails(aty, myCollection.courseCatalogId.toString(), 1)
            } else {
                StartActivityUtils.gotoMultimediaVideoDetails(aty, myCollection.courseCatalogId.toString(), 1)
            }
        }
        if (myCollection.type == 2) {
            holder.ivType.setImageDrawable(aty.resources.getDrawable(R.drawable.yinpin))
        } else {
            holder.ivType.setImageDrawable(aty.resources.getDrawable(R.drawable.shipin))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A null root means the item root's layout_ attributes are not resolved against the
        // RecyclerView.
        val view = View.inflate(parent.context, R.layout.item_collect_and_history, null)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        return mCollections.size
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val tvWatch: TextView = view.findViewById(R.id.tv_watch)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val ivBg: RoundCornerImageView = view.findViewById(R.id.iv_bg)
        val rlParent: RelativeLayout = view.findViewById(R.id.rl_parent)
        val ivType: ImageView = view.findViewById(R.id.iv_type)
    }
}
