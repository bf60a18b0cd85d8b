/*
 * Shows the signed-in user's creator dashboard, with a profile header, totals, recent counters and
 * yesterday's play statistics, plus links to the works, profit and application screens. initView
 * binds every view field and registers this activity as the click listener for four entries.
 * initData then sends two independent MineRepo requests whose success callbacks fill separate sets
 * of views, so the order they finish in does not matter. getOldDate supplies the date label shown
 * beside the play statistics, and onClick routes taps by view id to StartActivityUtils helpers.
 */
package com.dorlebex.msdx.module.mine.creative

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.works.AllPlayCount
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * #描述：创作中心
 */
class CreativeCenterActivity : AppBaseActivity() {

    /**
     * These view references are lateinit and are set only in initView, so a callback that writes
     * to one before then throws UninitializedPropertyAccessException.
     */
    lateinit var ivUserPortrait: ImageView
    lateinit var tvNickName: TextView
    lateinit var tvFansValue: TextView
    lateinit var tvLikedValue: TextView
    lateinit var tvCommentValue: TextView
    lateinit var tvWorksValue: TextView
    lateinit var tvNewFans: TextView
    lateinit var tvNewLikes: TextView
    lateinit var tvNewComment: TextView
    lateinit var tvNewForward: TextView
    lateinit var tvPlayCountValue: TextView
    lateinit var tvPlayDurationValue: TextView
    lateinit var tvMyWork: TextView
    lateinit var tvMyProfit: TextView
    lateinit var tvMyCreate: TextView
    lateinit var tvMyApply: TextView
    lateinit var tvUpdateTime: TextView

    override fun getLayoutResId(): Int = R.layout.activity_creative_center

    override fun addCommonTitlebar(rootLayout: RelativeLayout): View? {
        val titleBar = CommonTitleBar(this, rootLayout)
        titleBar.initTitleBar(this, resources.getString(R.string.creative_center_title), null, null)
        return titleBar
    }

    override fun initView(savedInstanceState: Bundle?) {
        ivUserPortrait = findViewById(R.id.iv_user_portrait)
        tvNickName = findViewById(R.id.tv_nick_name)
        tvFansValue = findViewById(R.id.tv_fans_value)
        tvLikedValue = findViewById(R.id.tv_liked_value)
        tvCommentValue = findViewById(R.id.tv_comment_value)
        tvWorksValue = findViewById(R.id.tv_works_value)
        tvNewFans = findViewById(R.id.tv_new_fans)
        tvNewLikes = findViewById(R.id.tv_new_likes)
        tvNewComment = findViewById(R.id.tv_new_commonent)
        tvNewForward = findViewById(R.id.tv_new_forward)
        tvPlayCountValue = findViewById(R.id.tv_play_count_value)
        tvPlayDurationValue = findViewById(R.id.tv_play_duration_value)
        tvMyWork = findViewById(R.id.tv_my_work)
        tvMyProfit = findViewById(R.id.tv_my_profit)
        tvMyCreate = findViewById(R.id.tv_my_create)
        tvMyApply = findViewById(R.id.tv_my_apply)
        tvUpdateTime = findViewById(R.id.tv_update_time)
        // Clicks on these views go to this activity's onClick override, which dispatches on the
        // view id.
        tvMyWork.setOnClickListener(this)
        tvMyProfit.setOnClickListener(this)
        tvMyCreate.setOnClickListener(this)
        tvMyApply.setOnClickListener(this)
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white)
        val params = HashMap<String, Any>()
        // The request is keyed by the current user's id, taken from UserManager.
        params["id"] = UserManager.getInstance().getUser().id
        MineRepo().userSpace(TAG, params, object : ResultCallback<UserSpace>(UserSpace::class.java) {
            override fun onSuccess(data: UserSpace) {
                GlideManager.loadCircleImage(this@CreativeCenterActivity, data.headUrl, R.drawable.img_touxiang2, R.drawable.img_touxiang2, ivUserPortrait)
                // Prefers idcardName, and shows the nickname only when idcardName is null or
                // empty.
                tvNickName.text = if (TextUtils.isEmpty(data.idcardName)) data.nickname else data.idcardName
                tvFansValue.text = data.fansNum.toString()
                // The liked total comes from beCollectionNum, while the new-likes row below uses
                // likeNum.
                tvLikedValue.text = data.beCollectionNum.toString()
                tvCommentValue.text = data.commentNum.toString()
                tvWorksValue.text = data.worksNum.toString()
                tvNewFans.text = data.fansNum.toString()
                tvNewLikes.text = data.likeNum.toString()
                tvNewComment.text = data.commentNum.toString()
                tvNewForward.text = "0"
            }
        })
        // Play count and play time are yesterday's, dated by tv_update_time.
        MineRepo().myWorksYesterDayPlayCount(TAG, HashMap(), object : ResultCallback<AllPlayCount>(AllPlayCount::class.java) {
            override fun onSuccess(data: AllPlayCount) {
                tvPlayCountValue.text = data.playNum.toString()
                tvPlayDurationValue.text = data.playTime.toString()
                // The label is worked out when the callback runs, as yesterday's date (offset -1).
                tvUpdateTime.text = getOldDate(-1)
            }
        })
    }

    /**
     * Returns today's date shifted by distanceDay days as yyyy-MM-dd, for example -1 for yesterday
     * and 1 for tomorrow. The default locale and default time zone decide which calendar day that
     * is.
     */
    fun getOldDate(distanceDay: Int): String {
        val dft = SimpleDateFormat("yyyy-MM-dd")
        val beginDate = Date()
        val date = Calendar.getInstance()
        date.time = beginDate
        // Calendar is lenient by default, so an out-of-range day rolls over: on the first of a
        // month, adding -1 gives day 0, which becomes the last day of the previous month.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay)
        var endDate: Date? = null
        try {
            // Formatting and reparsing gives midnight of that day and drops the time of day, but
            // the returned string is the same either way.
            endDate = dft.parse(dft.format(date.time))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dft.format(endDate)
    }

    override fun onClick(v: View?) {
        // The base handler runs first, and then the id picks a destination; any id without its own
        // branch falls into the empty else.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_my_work -> {
                StartActivityUtils.gotoWorks(this)
            }
            R.id.tv_my_profit -> {
                StartActivityUtils.gotoProfit(this)
            }
            R.id.tv_my_apply -> {
                StartActivityUtils.gotoApplyType(this)
            }
            else -> {
            }
        }
    }
}
