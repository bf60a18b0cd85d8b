/*
 * Binds one downloaded course item to a cache row: its name, its formatted duration and a cover
 * image loaded through GlideManager.
 */
package com.dorlebex.msdx.module.learn.labelfrag.adapter

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.utils.DateUtil

/**
 * One downloaded course item: cover, name and duration (seconds).
 */
class CacheListAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<CourseInfoCatalog>(activity, layoutId) {

    override fun convert(position: Int, holder: RecycleViewHolder, item: CourseInfoCatalog) {
        holder.getView<TextView>(R.id.tv_title).text = item.name
        // duration is in seconds. Multiplying by 1000L makes the product a Long, so 90 becomes
        // 90000 ms before DateUtil.time formats it.
        holder.getView<TextView>(R.id.tv_time).text = "" + DateUtil.time(item.duration * 1000L)
        GlideManager.loadImage(activity, item.coverUrl, holder.getView<ImageView>(R.id.iv_bg))
    }
}
