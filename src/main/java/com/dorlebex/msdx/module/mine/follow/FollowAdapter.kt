/*
 * Binds each followed user into a list row and lets the user unfollow from that row. convert fills
 * the avatar, the display name and the self-description, then sets two click handlers. The
 * unfollow button calls unFollow with the followed user's id and the row position captured at bind
 * time. A confirmed unfollow removes that row and reloads the current user's space data through
 * Task.
 */
package com.dorlebex.msdx.module.mine.follow

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter
import com.dorlebex.msdx.base.adapter.RecycleViewHolder
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.account.AccountRepo
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.view.CircleImageView

class FollowAdapter(activity: Activity, layoutId: Int) :
    BaseRecycleAdapter<ItemFollow>(activity, layoutId) {
    override fun convert(position: Int, holder: RecycleViewHolder, item: ItemFollow) {
        val tvName = holder.getView(R.id.tv_name) as TextView
        val tvDesc = holder.getView(R.id.tv_desc) as TextView
        val tvUnFollow = holder.getView(R.id.tv_follow_status) as TextView
        val ivPortrait = holder.getView(R.id.iv_portrait) as CircleImageView
        GlideManager.loadCircleImage(
            activity,
            item.headUrl,
            R.drawable.icon_avatar_default,
            R.drawable.icon_avatar_default,
            ivPortrait
        )
        // realName wins when present; TextUtils.isEmpty treats null and "" alike, so either falls
        // back to nickname.
        val name = if (TextUtils.isEmpty(item.realName)) item.nickname else item.realName
        tvName?.text = name
        tvDesc?.text=item.whatMyself
        // Passes followedUserId, not the record's own id, because the server call identifies the
        // followed user.
        tvUnFollow.setOnClickListener {
            unFollow(item.followedUserId,position)
        }
        ivPortrait.setOnClickListener {
            // A tap on the avatar opens the followed user's personal page.
            StartActivityUtils.gotoPersonal(activity, item.followedUserId)
        }
    }

    /**
     * action 1 in the follow call's map is the unfollow request (2 follows); the acting user id
     * is sent alongside.
     */
    fun unFollow(id: Int, position: Int) {
        val map = hashMapOf<String, Any>()
        map["followedUserId"] = id
        map["action"] = 1
        map["userId"] = UserManager.getInstance().user.id
        AccountRepo().dofollow(
            null,
            map,
            object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                override fun onSuccess(data: NoDataBean) {
                    // The row is removed only in the success callback, so the list changes only
                    // after the server confirms the unfollow.
                    removeItem(position)
                    Task.getUserSpace(UserManager.getInstance().user.id)
                }
            })
    }

}
