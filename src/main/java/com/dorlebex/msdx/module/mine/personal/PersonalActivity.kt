/*
 * Shows a profile page for the user whose id arrives in the intent. initData sends two requests:
 * one fills the works list and one fills the header with name, avatar and counts. The edit and
 * apply actions show only when that id matches the logged-in user. A separately inflated dialog
 * view shows the logged-in user's own details when the QR code view is clicked. initView must run
 * before initData, because both network callbacks write into views bound there.
 */
package com.dorlebex.msdx.module.mine.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.UserBean
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.creative.UserSpace
import com.dorlebex.msdx.module.mine.works.OtherWorksAdapter
import com.dorlebex.msdx.module.mine.works.OtherWorksInfo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.view.BaseCustomDialog
import com.dorlebex.msdx.view.CircleImageView

/**
 * 描述：个人资料
 */
class PersonalActivity : AppBaseActivity() {
    companion object {
        /**
         * Intent extra key holding the viewed user's integer id.
         */
        const val PARAM_ID = "param_id"
    }

    private lateinit var mRvCourse: RecyclerView
    private lateinit var mApplyTeacher: TextView
    private lateinit var mEditInfo: TextView
    /**
     * Inflated once in initView with no parent, and handed to a new dialog on each QR click. The
     * fields below point into this dialog view, not the activity layout, even where the ids match
     * those getUserInfo looks up.
     */
    private lateinit var dialogView: View
    //dialog
    private lateinit var ivUser: ImageView
    private lateinit var tvNickName: TextView
    private lateinit var tvFansValue: TextView
    private lateinit var tvFollowValue: TextView
    private lateinit var tvCommentValue: TextView
    private lateinit var tvDesc: TextView


    /**
     * 无作品文本
     */
    lateinit var llEmpty: LinearLayout

    /**
     * 描述
     */
    private lateinit var mDesc: TextView

    /**
     * 查看更多
     */
    private lateinit var tvMore: TextView


    override fun initData() {
        // Falls back to 0 when the extra is absent, so both requests then go out with id 0.
        val id: Int = intent.getIntExtra(PARAM_ID, 0)
        getWorks(id)
        getUserInfo(id)
    }
    

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        mRvCourse = findViewById(R.id.rv_courses)
        mApplyTeacher = findViewById(R.id.tv_certification_teacher)
        mApplyTeacher.setOnClickListener(this)
        mEditInfo = findViewById(R.id.tv_edit_info)
        mEditInfo.setOnClickListener(this)
        dialogView = View.inflate(this, R.layout.dialog_personal_info, null)
        ivUser = dialogView.findViewById(R.id.iv_user_portrait)
        tvNickName = dialogView.findViewById(R.id.tv_nick_name)
        tvFansValue = dialogView.findViewById(R.id.tv_fans_value)
        tvFollowValue = dialogView.findViewById(R.id.tv_follow_value)
        tvCommentValue = dialogView.findViewById(R.id.tv_comment_value)
        tvDesc = dialogView.findViewById(R.id.tv_desc)

        llEmpty = findViewById(R.id.ll_empty)
        tvMore = findViewById(R.id.tv_more)
        // Expanding is one-way: the description is raised to 100 lines and the button hides
        // itself, and nothing here collapses it again.
        tvMore.setOnClickListener {
            findViewById<TextView>(R.id.tv_desc).maxLines = 100
            tvMore.visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_personal
    }

    override fun onClick(v: View?) {
        // The base handler runs first, then this activity handles its own view ids.
        super.onClick(v)
        when (v?.id) {
            R.id.iv_close -> { finish() }
            R.id.tv_edit_info -> { //编辑信息
                StartActivityUtils.gotoEditUserInfo(this, false)
            }
            R.id.tv_certification_teacher -> { //申请
                StartActivityUtils.gotoApplyType(this)
            }
            R.id.iv_qrcode -> {
                val dialog: BaseCustomDialog = BaseCustomDialog
                        .Builder(this)
                        .style(R.style.DialogStyle)
                        .cancelBackPress(true)
                        .canTouchout(true)
                        .location(Gravity.CENTER)
                        .size(0.80, 0.8)
                        .view(dialogView)
                        .build()
                val tvCancel: TextView = dialog.getView(R.id.tv_personal_dialog_cancel)
                tvCancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
                // The dialog is filled from the locally stored user, not from the userSpace
                // response. It therefore shows the logged-in user even on someone else's page.
                val user: UserBean? = UserManager.getInstance().getUser()
                tvNickName.text = user!!.nickname
                tvFansValue.text = user.fansNum.toString()
                tvFollowValue.text = user.followNum.toString()
                tvCommentValue.text = user.commentNum.toString()
                tvDesc.text = user.whatMyself
                // An empty or null head URL loads the bundled default avatar instead of a remote
                // image.
                if (!TextUtils.isEmpty(user.headUrl)) {
                    GlideManager.loadRoundedCornersImage(this,
                            user.headUrl, 180, ivUser)
                } else {
                    GlideManager.loadImage(this, R.drawable.icon_avatar_default, ivUser)
                }
            }
        }
    }

    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun eventMain(messageEvent: MessageEvent<*>) {
        super.eventMain(messageEvent)
        // UPDATE_USERINFO reloads works and profile; initData reads the same intent, so the
        // same user is fetched again.
        if (messageEvent.requestCode == EventConstant.UPDATE_USERINFO) {
            initData()
        }
    }

    /**
     * 作品
     */
    fun getWorks(userId: Int) {
        // A new layout manager and adapter are installed on every call. A reload from eventMain
        // therefore replaces the old list rather than reusing it.
        mRvCourse.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = OtherWorksAdapter(this, R.layout.item_works)
        mRvCourse.adapter = adapter
        val map: HashMap<String, Any> = hashMapOf()
        map["createrId"] = userId
        MineRepo().otherWorks(null, map,
                object : ResultCallback<OtherWorksInfo>(OtherWorksInfo::class.java) {
                    override fun onSuccess(data: OtherWorksInfo) {
                        // Clearing before adding keeps a repeated success callback from stacking
                        // duplicate items.
                        adapter.clear()
                        adapter.addList(data.cataLogs)
                        // The empty-state layout shows only when the response leaves the adapter
                        // with zero items.
                        if (adapter.itemCount > 0) {
                            llEmpty.visibility = View.GONE
                        } else {
                            llEmpty.visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * 根据id获取个人信息
     */
    fun getUserInfo(userId: Int) {
        val map: HashMap<String, Any> = hashMapOf()
        // The id is sent here as a string, while getWorks sends it as an Int under createrId.
        map["id"] = userId.toString()
        // This is null when no user is stored, and a null never equals an Int. So a logged-out
        // viewer always counts as not the owner.
        val myId: Int? = UserManager.getInstance().getUser()?.id
        val isMySelf: Boolean = myId == userId
        // INVISIBLE keeps the two actions' space in the layout, so the header does not shift
        // between owner and visitor.
        mApplyTeacher.visibility = if (isMySelf) View.VISIBLE else View.INVISIBLE
        mEditInfo.visibility = if (isMySelf) View.VISIBLE else View.INVISIBLE
        MineRepo().userSpace(TAG, map,
                object : ResultCallback<UserSpace>(UserSpace::class.java) {
                    override fun onSuccess(data: UserSpace) {
                        // These lookups hit the activity layout, not dialogView, so the dialog
                        // fields bound in initView are left untouched.
                        findViewById<TextView>(R.id.tv_nick_name).text = data.nickname
                        findViewById<TextView>(R.id.tv_desc).text = data.whatMyself
                        GlideManager.loadCircleImage(this@PersonalActivity,
                                data.headUrl, R.drawable.icon_avatar_default,
                                R.drawable.icon_avatar_default,
                                findViewById<CircleImageView>(R.id.iv_user_portrait))
                        findViewById<TextView>(R.id.tv_fans_value).text = data.fansNum.toString()
                        findViewById<TextView>(R.id.tv_follow_value).text = data.followNum.toString()
                        findViewById<TextView>(R.id.tv_comment_value).text = data.commentNum.toString()
                        findViewById<TextView>(R.id.tv_works_value).text = data.worksNum.toString()
                        // This runs after the nickname was set above, so a non-empty idcardName
                        // replaces it in the header.
                        if (!TextUtils.isEmpty(data.idcardName)) {
                            findViewById<TextView>(R.id.tv_nick_name).text = data.idcardName
                        }
                        // The "more" button appears only for descriptions over 20 characters. For
                        // example, a 25-character text shows it, while a 20-character or empty
                        // text hides it. The isEmpty check guards the non-null assertion that
                        // follows.
                        if (!TextUtils.isEmpty(data.whatMyself) && data.whatMyself!!.length > 20) {
                            tvMore.visibility = View.VISIBLE
                        } else {
                            tvMore.visibility = View.GONE
                        }
                    }
                })
    }

}
