/*
 * Binds each MySubscriptions item to a card row in the VIP list. The portrait and name come from
 * UserManager's current user, not from the item, so every row shows the same person. Only the text
 * line built from the item differs between rows.
 */
package com.dorlebex.msdx.module.mine.vip

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager

class VipListAdapter(activity: Activity, layoutId: Int) : BaseRecycleAdapter<MySubscriptions>(activity, layoutId) {
    override fun convert(position: Int, holder: RecycleViewHolder, item: MySubscriptions) {
        val userPortrait = holder.getView(R.id.iv_user_portrait) as ImageView
        val userName = holder.getView(R.id.tv_name) as TextView
        val tv_text = holder.getView(R.id.tv_text) as TextView

        val user = UserManager.getInstance().user
        userName.text = user.nickname
        // The vip_date string resource takes two format arguments: content first, then expredDate.
        tv_text.text = String.format(activity.getString(R.string.vip_date), item.content, item.expredDate)
        GlideManager.loadCircleImage(activity, user.headUrl, R.drawable.img_touxiang2, R.drawable.img_touxiang2, userPortrait)
    }

}
