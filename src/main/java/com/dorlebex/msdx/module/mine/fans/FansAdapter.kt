/*
 * Binds one fan to a row: loads the avatar as a circle with a default image, fills in the name and
 * self-description, and styles the follow button by status. Tapping the avatar opens that user's
 * personal page, and tapping the button calls back into the hosting FansActivity.
 */
package com.dorlebex.msdx.module.mine.fans

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.utils.StartActivityUtils

class FansAdapter(activity: Activity, @LayoutRes layoutId: Int) :BaseRecycleAdapter<ItemFans>(activity, layoutId){
    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemFans) {

        val iv_portrait = holder.getView(R.id.iv_portrait) as ImageView
        val tv_name = holder.getView(R.id.tv_name) as TextView
        val tv_desc = holder.getView(R.id.tv_desc) as TextView
        val tv_follow_status = holder.getView(R.id.tv_follow_status) as TextView

        GlideManager.loadCircleImage(activity,item.headUrl,R.drawable.icon_avatar_default,R.drawable.icon_avatar_default,iv_portrait)

        iv_portrait.setOnClickListener{
            StartActivityUtils.gotoPersonal(activity,item.userId)
        }

        // The cast needs the adapter to be created with a FansActivity; with any other Activity
        // this tap throws ClassCastException.
        tv_follow_status.setOnClickListener{
            (activity as FansActivity).doFollow(item)
        }

        tv_name.text = item.nickname
        tv_desc.text = item.whatMyself
        // Status 0 gets the gray button with follow_other text, and every other value gets the
        // main-colored button with follow_str. Both branches set background, color and text, so
        // recycled views keep no stale style.
        if(item.status==0){
            tv_follow_status.setBackgroundResource(R.drawable.common_btn_half_circle_gray)
            tv_follow_status.setTextColor(activity.resources.getColor(R.color.biank666))
            tv_follow_status.text = activity.resources.getString(R.string.follow_other)
        }else{
            tv_follow_status.setBackgroundResource(R.drawable.common_btn_half_circle_main)
            tv_follow_status.setTextColor(activity.resources.getColor(R.color.white))
            tv_follow_status.text = activity.resources.getText(R.string.follow_str)
        }

    }
}
