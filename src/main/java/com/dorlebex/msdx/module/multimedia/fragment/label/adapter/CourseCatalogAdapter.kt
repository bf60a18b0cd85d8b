/*
 * Renders catalog entries and highlights one of them by adapter position. convert colors the title
 * and starts the playing indicator only on the row whose position equals selectPosition, and calls
 * selectListener with that position each time that row is bound. update changes selectPosition and
 * rebinds every row, so the listener fires again when the newly selected row is drawn. Selection
 * starts at 0, so the first row is highlighted before any update call.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label.adapter

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.CataLog
import com.dorlebex.msdx.view.VoisePlayingIcon

class CourseCatalogAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<CataLog>(activity, layoutId) {

    var selectListener: onSelectListener? = null
    var selectPosition = 0

    override fun convert(position: Int, holder: RecycleViewHolder, item: CataLog) {
        val tvTitle = holder.getView(R.id.tv_title) as TextView

        val rl_parent = holder.getView(R.id.rl_parent) as RelativeLayout

        val iv_play = holder.getView(R.id.iv_play) as VoisePlayingIcon
        Log.d(
            "CourseTAG",
            "ID。。。 item结果：$position;${item.courseId} " + "isSelect=" + (item.courseId == selectPosition) + ";$selectPosition"
        )
        if (position == selectPosition) {
            tvTitle.setTextColor(Color.parseColor("#00d9cd"))
            iv_play.start()
            iv_play.visibility = View.VISIBLE
           if (selectListener != null) {
                selectListener!!.onSelect(position)
            }
        } else {
            tvTitle.setTextColor(Color.parseColor("#333333"))
            iv_play.visibility = View.GONE

        }
        tvTitle.text = item.name

    }


    /**
     * positionId is compared with the adapter position in convert, not with any CataLog id.
     */
    fun update(positionId: Int) {
        selectPosition = positionId
        notifyDataSetChanged()
        Log.d("CourseTAG", "选中值是：$selectPosition")

    }


    fun setOnSelectListener(selectListener: onSelectListener?) {

        this.selectListener = selectListener
    }

    interface onSelectListener {
        fun onSelect(position: Int)
    }

}
