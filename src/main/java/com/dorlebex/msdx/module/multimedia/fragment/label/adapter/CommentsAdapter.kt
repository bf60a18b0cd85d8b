/*
 * Shows a fixed list of course comments, one row each with avatar, name, time, text and like
 * count, and lets the user like a comment once. onBindViewHolder fills a row from the
 * CourseComments at that position and wires the like icon to a doLike request. On success the same
 * CourseComments object in mCourseComments is changed in place and notifyDataSetChanged is called,
 * so every later rebind reads the new isDoLike and likeNum from the list.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.entity.CourseComments
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo
import com.dorlebex.msdx.view.CircleImageView

/**
 * aty supplies the context for avatar loading and string resources; mCourseComments is only read
 * by index, so its size is the item count.
 */
class CommentsAdapter (val aty: Activity, val mCourseComments: List<CourseComments>) :
    RecyclerView.Adapter<CommentsAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // With a null root, the row is inflated without layout params from the RecyclerView
        // parent.
        val view = View.inflate(parent.context, R.layout.item_comments_video_multimedia, null)

        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        var comments = mCourseComments[position]
        holder.tv_name.text = comments.nickname
        holder.tv_time.text = comments.timeStr
        holder.tv_content.text = comments.content
        holder.tv_zan.text = comments.likeNum.toString()

        GlideManager.loadCircleImage(
            aty,
            comments.headUrl,
            R.drawable.icon_avatar_default,
            R.drawable.icon_avatar_default,
            holder.iv_header
        )

        // Only 0 shows the unliked icon; any other value shows the liked one, while the click
        // handler below returns early only on exactly 1.
        if (comments.isDoLike == 0) {
            holder.iv_zan.setImageResource(R.drawable.dianzan_3)
        } else {
            holder.iv_zan.setImageResource(R.drawable.dianzan_4)
        }
        holder.iv_zan.setOnClickListener {
            //已点赞则不处理
            if (comments.isDoLike == 1) {

                return@setOnClickListener
            }
            // The request carries only the comment id.
            var hashMap = HashMap<String, Any?>().apply {
                put("id", comments.id)
            }
            MultimediaDetailsRepo().doLike("", hashMap,
                object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                    override fun onSuccess(data: NoDataBean) {
                        ToastUtils.showShort(aty.resources.getString(R.string.common_comments_like))

                        holder.iv_zan.setImageResource(R.drawable.dianzan_4)
                        // Changing the model before notifyDataSetChanged keeps the liked state
                        // when the row is rebound or recycled; for example likeNum 4 becomes 5,
                        // and tv_zan shows "5" after the rebind.
                        comments.isDoLike = 1
                        comments.likeNum = comments.likeNum + 1
                        notifyDataSetChanged()
                    }

                })
        }
    }

    override fun getItemCount(): Int {
        return mCourseComments.size

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv_header: CircleImageView = itemView.findViewById(R.id.iv_header)
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_content: TextView = itemView.findViewById(R.id.tv_content)
        val iv_zan: ImageView = itemView.findViewById(R.id.iv_zan)
        val tv_zan: TextView = itemView.findViewById(R.id.tv_zan)
    }
}
