/*
 * Binds each course catalog to a row showing its title, likes, duration, cover, label grid and a
 * progress or download badge, and sends taps to the audio or video detail screen or to login. The
 * set of downloaded courses is read once, when the adapter is built, from JSON stored in MMKV
 * under two keys and merged into one list. A row whose id is in that list gets isDownLoad set on
 * the shared CourseCatalogs object, which changes both its badge and the mode passed to the detail
 * screen. The list of items is the activity's own list, so the rows follow whatever the activity
 * puts in it.
 */
package com.dorlebex.msdx.module.category

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.R
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseCatalogs
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.utils.DateUtil
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.view.RoundCornerImageView
import com.tencent.mmkv.MMKV

class CategoryResultAdapter(
    val aty: Activity,
    val mCourseCatalogs: ArrayList<CourseCatalogs>
) : RecyclerView.Adapter<CategoryResultAdapter.ViewHolder>() {

    // Courses stored locally as downloaded, under the keys DownloadManager writes (video, audio)
    var courses: ArrayList<CourseInfoCatalog>? =
        listOf(KvConstant.DOWNLOAD_STORAGE_VIDEO, KvConstant.DOWNLOAD_STORAGE_AUDIO).flatMapTo(ArrayList()) {
            // A key with no stored JSON decodes to null and adds nothing, so the merged list is
            // never null; downloads stored after this adapter is built do not show up.
            Gson().fromJson<ArrayList<CourseInfoCatalog>>(
                MMKV.defaultMMKV().decodeString(it),
                object : TypeToken<List<CourseInfoCatalog>>() {}.type
            ) ?: ArrayList()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without a parent, so the inflater does not apply the item root's layout_
        // attributes.
        val view: View = View.inflate(parent.context, R.layout.item_category_result, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val courseCatalogs = mCourseCatalogs[position]
        holder.tvTitle.text = courseCatalogs.name
        holder.tvLikeNum.text = "${courseCatalogs.likeNum}人喜欢"
        // A fresh three-column grid and label adapter are set on every bind, so a recycled row
        // never keeps the labels of its previous course.
        holder.recyclerView.layoutManager = GridLayoutManager(aty, 3)
        holder.recyclerView.adapter = CategoryLabelAdapter(aty, courseCatalogs.labels)
        // duration is multiplied by 1000 before DateUtil.time, so for example 90 becomes 90000L.
        holder.tvTime.text = "" + DateUtil.time((courseCatalogs.duration * 1000).toLong())
        GlideManager.loadImage(aty, courseCatalogs.coverUrl, holder.ivBg)
        if (courses != null) {
            for (catalog in courses!!) {
                // isDownLoad is only ever set to true here and never cleared, so the flag stays on
                // the catalog object after a match.
                if (courseCatalogs.id == catalog.id) {
                    courseCatalogs.isDownLoad = true
                    break
                }
            }
        }


        // Default text is the watched percentage; the loop below overwrites it with the downloaded
        // label when the id matches.
        holder.tvSchedule.text = "已观看" + courseCatalogs.progress + "%"

        if (courses != null) {
            for (i in 0 until courses!!.size) {
                if (courses!![i].id == courseCatalogs.id) {
                    holder.tvSchedule.text = "已下载"
                    courseCatalogs.isDownLoad = true
                }
            }
        }

        // The badge is hidden only when progress is 0 and the course is not downloaded, so a
        // downloaded course with 0 progress still shows the downloaded label.
        if (courseCatalogs.progress == 0 && !courseCatalogs.isDownLoad) {
            holder.rlSchedule.visibility = View.GONE
        } else {
            holder.rlSchedule.visibility = View.VISIBLE
        }

        // A type of 2 gets the audio icon and the audio detail screen; every other value is
        // treated as video.
        if (courseCatalogs.type == 2) {
            holder.ivType.setImageDrawable(aty.resources.getDrawable(R.drawable.yinpin))
        } else {
            holder.ivType.setImageDrawable(aty.resources.getDrawable(R.drawable.shipin))
        }
        holder.rlParent.setOnClickListener { v ->
            if (UserManager.getInstance().user != null) {
                if (courseCatalogs.type == 2) {
                    // The detail screen receives mode 2 for a downloaded course and 1 otherwise.
                    var type =1
                    if (courseCatalogs.isDownLoad){
                        type=2
                    }
                    StartActivityUtils.gotoMultimediaAudioDetails(
                        aty,
                        courseCatalogs.id.toString() + "",
                        type
                    )
                } else {
                    var type =1
                    if (courseCatalogs.isDownLoad){
                        type=2
                    }
                    StartActivityUtils.gotoMultimediaVideoDetails(
                        aty,
                        courseCatalogs.id.toString() + "",
                        type
                    )
                }
            } else {
                StartActivityUtils.gotoLogin(aty)
            }
        }
    }

    override fun getItemCount(): Int {
        return mCourseCatalogs.size
    }

    /**
     * Looks up each child view once per inflated row, so later binds reuse the same references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSchedule = view.findViewById<TextView>(R.id.tv_schedule)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvLikeNum = view.findViewById<TextView>(R.id.tv_like_num)
        val tvTime = view.findViewById<TextView>(R.id.tv_time)
        val rlSchedule = view.findViewById<RelativeLayout>(R.id.rl_schedule)
        val ivBg = view.findViewById<RoundCornerImageView>(R.id.iv_bg)
        val ivType = view.findViewById<ImageView>(R.id.iv_type)
        val rlParent = view.findViewById<RelativeLayout>(R.id.rl_parent)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
    }
}
