/*
 * Fills a row for each OtherItemWorks with the same steps as OtherWorksAdapter: a rounded cover,
 * the title, an hh:mm:ss duration with an audio or video icon, and a click that opens the matching
 * details screen. convert runs once per bound row, and getTimeStr pads each part of the time.
 */
package com.dorlebex.msdx.module.mine.works

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.utils.StartActivityUtils

/**
 * 我的作品 作品适配器
 */
class WorksAdapter: BaseRecycleAdapter<OtherItemWorks> {
    constructor(activity: Activity, layoutId: Int) : super(activity, layoutId)

    private val SECONDS_OF_MINUTE = 60
    private val SECONDS_OF_HOUR = 60 * 60

    override fun convert(position: Int, holder: RecycleViewHolder, item: OtherItemWorks) {
        val itemImageProduct = holder?.getView(R.id.iv_works_img) as ImageView?
        GlideManager.loadRoundedCornersImage(activity, item?.coverUrl, 24, itemImageProduct)

        // Both casts are non-null, so the row layout must contain these ids.
        val tvTitle = holder?.getView(R.id.tv_works_title) as TextView
        val tvTime = holder?.getView(R.id.tv_time) as TextView
        tvTitle.text = item?.name

        // Duration is split as seconds: 3725 gives hour 1, minute 2,
        // second 5, shown " 01:02:05".
        val hour = item.duration / SECONDS_OF_HOUR
        val minute = (item.duration- hour * SECONDS_OF_HOUR) / SECONDS_OF_MINUTE
        val second = (item.duration - (hour * SECONDS_OF_HOUR + minute * SECONDS_OF_MINUTE))


        // A space comes before the time text to separate it from the left-hand icon added below.
        tvTime.text = " " + getTimeStr(hour) + ":"+ getTimeStr(minute) + ":" + getTimeStr(second)

        // Only type 2 picks yinpin; type 1 and every other value fall back to shipin.
        val drawable = when(item.type) {
            2 -> ContextCompat.getDrawable(activity, R.drawable.yinpin)
            1 -> ContextCompat.getDrawable(activity, R.drawable.shipin)
            else -> ContextCompat.getDrawable(activity, R.drawable.shipin)
        }

        val rl_constraintLayout = holder?.getView(R.id.rl_constraintLayout) as ConstraintLayout
        // Each bind sets a new listener holding that bind's item. Type 2 goes to audio details and
        // anything else to video, both with the id as a string and 1.
        rl_constraintLayout.setOnClickListener(View.OnClickListener {
            if(item.type ==2){
                StartActivityUtils.gotoMultimediaAudioDetails(activity, item.id.toString(), 1)
            }else{
                StartActivityUtils.gotoMultimediaVideoDetails(activity, item.id.toString(), 1)
            }
        })

        // Bounds must be set before setCompoundDrawables or the icon stays invisible. If
        // getDrawable returned null, the left slot is cleared instead.
        drawable?.setBounds(0, 0, drawable!!.getMinimumWidth(), drawable!!.getMinimumHeight());
        tvTime.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 分钟、秒、小时如果是0的情况补0
     */
    fun getTimeStr(value: Int):String{
        // For example, 5 becomes "05" and 45 stays "45"; zero takes its own branch but gives the
        // same "00" that padding would.
        var timeStr:String
        if(value == 0){
            timeStr = "00"
        }else if(value < 10){
            timeStr = "0"+value;
        }else{
            timeStr = "" + value;
        }
        return timeStr
    }

}
