/*
 * Plays one audio item of a course catalog and shows its details, with tabs for introduction,
 * catalog, comments and attachments. initView binds the views, initData asks MultimediaDetailsRepo
 * for the catalog description and fills the item list, the current index and the screen from the
 * reply, and initListener wires the buttons. The play button first asks the server through
 * playSave whether playing is allowed, then creates or toggles the single MediaPlayer in
 * mMediaPlayer; changeMusic loads a track and starts the one-second mHandler tick that moves the
 * seek bar and time text. courseInfoCatalogs, courseInfoCatalogCurrentIndex and
 * courseInfoCatalogId are shared state changed by the previous and next buttons, by eventMain and
 * by each description reply. The position is sent to the server on pause, the player is released
 * on destroy, and EventBus events tell other screens to refresh.
 */
package com.dorlebex.msdx.module.multimedia.fragment

import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.AlreadyWatchedBean
import com.dorlebex.msdx.entity.CourseDescBean
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.entity.CourseTag
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.entity.SaveBean
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.homepage.GuideVipDialog
import com.dorlebex.msdx.module.learn.TabEntity
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioAttachmentFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioCommentsFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.AudioIntroductionFragment
import com.dorlebex.msdx.module.multimedia.fragment.label.CourseCatalogFragment
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.utils.DateUtil
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar
import com.dorlebex.msdx.widget.InputTextMsgDialog
import com.dorlebex.msdx.widget.ShareDialog
import com.tencent.mmkv.MMKV
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.IOException

import org.greenrobot.eventbus.EventBus

/**
 * 音频详情
 */
class AudioMultimediaDetailsActivity : AppBaseActivity(),
    MediaPlayer.OnCompletionListener {

    companion object {
        const val PARAM_ID = "id"
    }

    /**
     * Tab titles, one per entry of the multimedia_details_title_bar array, added when the
     * description reply arrives and handed to setTabData together with the four fragments built
     * there.
     */
    private val titleList = ArrayList<CustomTabEntity>()
    lateinit var mTvInput: TextView
    var inputTextMsgDialog: InputTextMsgDialog? = null
    lateinit var mTabs: CommonTabLayout
    lateinit var mCbLike: CheckBox
    lateinit var llDownload: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llLike: LinearLayout
    lateinit var tvDownload: TextView
    lateinit var tvLike: TextView
    lateinit var tvSpeed: TextView
    lateinit var iv_15_: ImageView
    lateinit var iv__15: ImageView
    private var isFirst = true
    lateinit var ivXia: ImageView
    lateinit var ivPlay: ImageView
    lateinit var ivShang: ImageView
    lateinit var seekBar: SeekBar
    lateinit var defaultMMKV: MMKV
    /**
     * Id of the item on screen, kept as a String; it is compared with item ids through toString,
     * converted with toInt in updPlay, and sent as the "id" or "catalogId" parameter of every
     * request here.
     */
    var courseInfoCatalogId = ""
    lateinit var courseInfoCatalog: CourseInfoCatalog
    /**
     * The catalog list and, below, the index of the current item in it; both are replaced by each
     * CourseDescBean reply, and isWatched moves the index by one while keeping it within
     * 0..size-1.
     */
    lateinit var courseInfoCatalogs: ArrayList<CourseInfoCatalog>
    var courseInfoCatalogCurrentIndex = 0
    /**
     * Speed applied by setPlayerSpeed; the speed label cycles it through 1, 1.5 and 2.
     */
    private var speed = 1.0f
    lateinit var tvTime: TextView
    lateinit var iv_bg: ImageView
    var courseTags: List<CourseTag>? = null
    lateinit var tvLabel: TextView
    lateinit var tvPlayCount: TextView
    lateinit var imageView: ImageView
    lateinit var tvTitle: TextView
    var storageList: ArrayList<CourseInfoCatalog>? = null
    lateinit var url: String
    /**
     * The one player of this screen: null until changeMusic creates it, and null again after a
     * failed load, changeItem or onDestroy.
     */
    var mMediaPlayer: MediaPlayer? = null
    var mCurrentPosition = 0
    private var watchedList: ArrayList<AlreadyWatchedBean> = arrayListOf()
    var guideVipDialog: GuideVipDialog? = null
    /**
     * Delay in milliseconds between two progress ticks.
     */
    private val INTERVAL_TIME = 1000
    /**
     * Fires once per second while audio plays and re-posts itself through updateProgress, so the
     * tick keeps running until onDestroy removes its messages. It reads mMediaPlayer non-null.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        val mediaPlayer = mMediaPlayer!!
        val currentPosition = mediaPlayer.currentPosition
        // changeMusic sets seekBar.max to the duration, so the bar's progress here is in
        // milliseconds.
        seekBar.progress = currentPosition
        val timeText =
            DateUtil.parseTime(currentPosition)
        tvTime.text =
            timeText + "/" + DateUtil.parseTime(mediaPlayer.duration)
        // Each tick posts the next one, so one message is pending per chain; only
        // removeCallbacksAndMessages(null) ends the chain.
        updateProgress()
        true
    })
    private var startPlayPosition = 0
    override fun getLayoutResId(): Int {
        return R.layout.fragment_audio_multimedia_details
    }

    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun initData() {
        // On a String? that is null, toString gives the text "null" rather than failing here.
        courseInfoCatalogId = intent.getStringExtra(PARAM_ID).toString()
        defaultMMKV = MMKV.defaultMMKV()
        val param = HashMap<String, Any>()
        param["id"] = courseInfoCatalogId
        // Only onSuccess is overridden, so after a failed request the lateinit list stays unset
        // and isWatched keeps returning false.
        MultimediaDetailsRepo().catalogDescription(
            TAG,
            param,
            object : ResultCallback<CourseDescBean>(CourseDescBean::class.java) {
                override fun onSuccess(data: CourseDescBean) {

                    //点击移动的数据和默认开始的数据
                    courseInfoCatalogs = data.courseInfoCatalogs
                    courseInfoCatalogCurrentIndex = data.courseInfoCatalogCurrentIndex //点击移动的数据
                    // The reply's own index picks the item from the reply's own list, so list,
                    // index and item agree right after this.
                    courseInfoCatalog = data.courseInfoCatalogs[data.courseInfoCatalogCurrentIndex]
                    url = courseInfoCatalog.fileUrl
                    LogUtils.e("fafafasfwew", data)
                    // Only a collectionStatus of 1 shows the item as collected; any other value
                    // leaves the box unchecked.
                    mCbLike.isChecked = data.collectionStatus == 1
                    tvLike.text = "" + data.collectionCount
                    val builder = StringBuffer()
                    data.courseTags.let {
                        for (courseTagsBean in it) {
                            builder.append(courseTagsBean.component1())
                            builder.append(" | ")
                        }
                    }

                    courseTags = data.courseTags
                    // Each tag is appended with " | ", and the last separator is dropped: tags A and
                    // B give "A | B", no tags give "".
                    tvLabel.text = builder.removeSuffix(" | ")

                    tvPlayCount.text = data.playNum.toString() + "次播放" + "    "

                    tvTitle.text = courseInfoCatalog.name
                    seekBar.progress = courseInfoCatalog.progress.toInt()

                    GlideManager.loadImage(
                        this@AudioMultimediaDetailsActivity,
                        data.coverUrl,
                        iv_bg
                    )

                    // Downloaded items are kept in MMKV as one JSON array under DOWNLOAD_STORAGE;
                    // here it is decoded only to relabel the download button when the current item
                    // is in it.
                    if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
                        storageList = Gson().fromJson(
                            defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                            object : TypeToken<List<CourseInfoCatalog>>() {}.type
                        )
                    }
                    storageList?.let {
                        for (i in 0 until it.size) {
                            // A match only changes the label; the loop still runs over the
                            // remaining stored items.
                            if (courseInfoCatalog.id == it[i].id) {
                                tvDownload.text = "已下载"
                            }
                        }
                    }

                    // Fragments in tab order: introduction with the whole reply, catalog with the
                    // course id and current index, comments for this item id, attachments with the
                    // tags and the item id.
                    val mFragments: ArrayList<Fragment> = object : ArrayList<Fragment>() {
                        init {
                            add(AudioIntroductionFragment(data))
                            add(
                                CourseCatalogFragment(
                                    courseInfoCatalog.courseId,
                                    data.courseInfoCatalogCurrentIndex
                                )
                            )
                            add(AudioCommentsFragment(courseInfoCatalogId))
                            add(AudioAttachmentFragment(data.courseTags, courseInfoCatalog.id))
                        }
                    }

                    for (i in resources.getStringArray(R.array.multimedia_details_title_bar)) {
                        titleList.add(TabEntity(i))
                    }
                    mTabs.setTabData(
                        titleList,
                        this@AudioMultimediaDetailsActivity,
                        R.id.label_frameLayout,
                        mFragments
                    )
                    // The first tab is selected when the reply arrives.
                    mTabs.currentTab = 0

                    mTabs.setOnTabSelectListener(object : OnTabSelectListener {
                        override fun onTabSelect(position: Int) {

                        }

                        override fun onTabReselect(position: Int) {

                        }
                    })
                }
            })

        // The listener is attached now, but the bar stays disabled until the play button has a
        // player; changeItem and onCompletion disable it again.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        seekBar.setEnabled(false)// 不让拖动
    }

    override fun initView(savedInstanceState: Bundle?) {

        mTvInput = findView(R.id.tv_input)
        mTabs = findView(R.id.tabs)
        mCbLike = findView(R.id.cb_like)
        tvLike = findView(R.id.tv_like)
        llLike = findView(R.id.ll_like)
        llShare = findView(R.id.ll_share)
        llDownload = findView(R.id.ll_download)
        tvDownload = findView(R.id.tv_download)
        tvSpeed = findView(R.id.tv_speed)

        ivXia = findView(R.id.iv_xia)
        ivPlay = findView(R.id.iv_play)
        ivShang = findView(R.id.iv_shang)
        iv_15_ = findView(R.id.iv_15_)
        seekBar = findView(R.id.seekBar)
        iv__15 = findView(R.id.iv__15)
        iv_bg = findView(R.id.iv_bg)
        tvTime = findView(R.id.tv_time)
        tvLabel = findView(R.id.tv_label)
        tvPlayCount = findView(R.id.tv_play_count)
        tvTitle = findView(R.id.tv_title)
    }


    /**
     * Sends the listening position to the server; onPause calls it. The position goes out in whole
     * seconds as "end": 61500 ms gives Math.floor(61.5) = 61.0. With no player yet, nothing is
     * sent, and a successful save posts UPDATE_HOME.
     */
    private fun updPlay() {
        if (mMediaPlayer == null)
            return

        if (MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
            val storageList = Gson().fromJson<ArrayList<CourseInfoCatalog>>(
                MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE),
                object : TypeToken<List<CourseInfoCatalog>>() {}.type
            )
            for (it in storageList) {
                if (it.id == courseInfoCatalogId.toInt()) {
                    it.progress = mMediaPlayer!!.currentPosition.toFloat()
                    break
                }
            }
        }

        LogUtils.e("fasfasfasfasfa", Math.floor(mMediaPlayer!!.currentPosition / 1000.0))

        val map = HashMap<String, Any>()
        map["catalogId"] = courseInfoCatalogId
        map["end"] = Math.floor(mMediaPlayer!!.currentPosition / 1000.0)

        MultimediaDetailsRepo().playSave(
            TAG,
            map,
            object : ResultCallback<SaveBean>(SaveBean::class.java) {
                override fun onSuccess(data: SaveBean) {
                    EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_HOME))
                }
            })
    }

    override fun onPause() {
        super.onPause()
        // The position is sent before the player is paused; with no player both steps are skipped.
        updPlay()
        mMediaPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        mMediaPlayer?.let {
            startPlayPosition = it.currentPosition
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks go first, because the tick callback reads mMediaPlayer with !! and would
        // fail once it is set to null below.
        mHandler.removeCallbacksAndMessages(null)
        // A playing player is stopped first; playing, paused or completed, the player is released.
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }

        // UPDATE_RECORD is posted on every destroy, whether anything was played or not.
        EventBus.getDefault().post(
            MessageEvent<Any>(EventConstant.UPDATE_RECORD)
        )
    }

    /**
     * PlaybackParams needs API 23 (M); below that the label still changes but the speed does not.
     * With no player the call does nothing.
     */
    private fun setPlayerSpeed(speed: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer?.let {
                val playBackParams: PlaybackParams = it.playbackParams
                playBackParams.setSpeed(speed)
                it.setPlaybackParams(playBackParams)
            }
        }
    }

    /**
     * Gate used before moving or playing: returns whether the caller may go on, and for directions
     * 0 and 1 moves the id and index first.
     */
    fun isWatched(type: Int): Boolean {
        // Before the description arrives there is no list to move in or play from.
        if (!::courseInfoCatalogs.isInitialized) return false
        // If the current item is found in watchedList, every direction returns false, including
        // type 2, which the play button depends on.
        watchedList.forEach {
            if (it.courseCatalogId.toString() == courseInfoCatalogId) {
                return false
            }
        }

        // Type 0 moves to the previous item and type 1 to the next. Any other value, such as the 2
        // passed from the play button, skips navigation and returns true. Only the id and the
        // index change here; changeItem then switches the item and its track.
        when (type) {
            0 -> {
                // At index 0 there is no previous item, so a toast is shown and nothing changes.
                if (courseInfoCatalogCurrentIndex <= 0) {
                    ToastUtils.showShort(resources.getString(R.string.multimedia_one))
                    return false
                }
                // The id is taken from the neighbour before the index moves, so afterwards both
                // refer to the same item.
                courseInfoCatalogId = courseInfoCatalogs[courseInfoCatalogCurrentIndex - 1].id.toString()
                courseInfoCatalogCurrentIndex--
                return true
            }
            1 -> {
                // For a list of 5 items the last index is 4, so at index 4 a step forward stops
                // here with a toast.
                if (courseInfoCatalogCurrentIndex >= courseInfoCatalogs.size - 1) {
                    ToastUtils.showShort(resources.getString(R.string.multimedia_last))
                    return false
                }
                courseInfoCatalogId = courseInfoCatalogs[courseInfoCatalogCurrentIndex + 1].id.toString()
                courseInfoCatalogCurrentIndex++
                return true
            }

        }

        return true
    }

    /**
     * Makes the item isWatched moved to the current one: the track played so far stops, and the
     * new one loads as the first does, through the play button and its check.
     */
    private fun changeItem() {
        courseInfoCatalog = courseInfoCatalogs[courseInfoCatalogCurrentIndex]
        tvTitle.text = courseInfoCatalog.name
        // The tick is stopped before the player is released, because a pending tick would read the
        // released player.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer?.release()
        mMediaPlayer = null
        // The bar stays disabled until the play reply creates the new player.
        seekBar.setEnabled(false)
        ivPlay.setImageResource(R.drawable.icon_bofang)
        // With mMediaPlayer now null, the play listener takes its changeMusic branch for the new
        // index.
        ivPlay.performClick()
    }

    /**
     * Loads the track at position in courseInfoCatalogs and starts it. prepare is synchronous, so
     * the calling thread waits until the source is ready, and a failure returns before any seek or
     * tick.
     */
    internal fun changeMusic(position: Int) {
        // The tick chain of the track played so far stops; updateProgress below starts one for this
        // track.
        mHandler.removeCallbacksAndMessages(null)
        if (null == mMediaPlayer) {
            // The player is created lazily and reused. Every later track change on it goes through
            // reset, so the completion listener is attached once per player.
            mMediaPlayer = MediaPlayer()
            //设置MediaPlayer播放结束监听
            mMediaPlayer!!.setOnCompletionListener(this)
        }
        val mediaPlayer = mMediaPlayer!!
        try {
            // reset puts the reused player back into its idle state, where setDataSource accepts a
            // new source.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(courseInfoCatalogs[position].fileUrl)
            mediaPlayer.prepare()
            LogUtils.e("Sdafas", courseInfoCatalogs[position].fileUrl)
            mediaPlayer.start()

        } catch (e: IOException) {
            e.printStackTrace()
            // A source that fails to load leaves no player, so the next tap on play loads it again.
            mediaPlayer.release()
            mMediaPlayer = null
            return
        }

        // The start point treats courseInfoCatalog.progress as a percent of the duration: 200000
        // ms with progress 25 gives seekTo(50000).
        mediaPlayer.seekTo((mediaPlayer.duration * (courseInfoCatalog.progress / 100.0)).toInt())
        seekBar.progress = courseInfoCatalog.progress.toInt()
        // Max in milliseconds, the unit written by the tick and read by onStopTrackingTouch.
        seekBar.max = mediaPlayer.duration
        tvTime.text = "0:00" + "/" + DateUtil.parseTime(mediaPlayer.duration)
        // Starts the tick chain for this track.
        updateProgress()
    }




    override fun initListener() {

        mTvInput.setOnClickListener {
            initInputTextMsgDialog()
        }

        // The label text drives the cycle 1倍 to 1.5倍 to 2倍 and back to 1倍; any other label leaves
        // speed unchanged, and the speed is applied again either way.
        tvSpeed.setOnClickListener {
            when (tvSpeed.text.toString()) {
                "1倍" -> {
                    speed = 1.5f
                    tvSpeed.text = "1.5倍"
                }
                "1.5倍" -> {
                    speed = 2f
                    tvSpeed.text = "2倍"
                }
                "2倍" -> {
                    speed = 1f
                    tvSpeed.text = "1倍"
                }
            }
            setPlayerSpeed(speed)
        }

        iv_15_.setOnClickListener {
            // Skip forward or back by 15000 ms. The listener does not clamp to 0..duration; before
            // the first play there is no player and the tap does nothing.
            mMediaPlayer?.let { it.seekTo(it.currentPosition + 15 * 1000) }
        }

        iv__15.setOnClickListener {
            mMediaPlayer?.let { it.seekTo(it.currentPosition - 15 * 1000) }
        }

        // The next button uses direction 1 and the previous button direction 0; changeItem runs
        // only when isWatched has moved the index.
        ivXia.setOnClickListener {
            if (isWatched(1)) changeItem()
        }

        ivShang.setOnClickListener {
            if (isWatched(0)) changeItem()
        }

        // Each tap first reports end 0 through playSave, and the reply's allowed flag chooses
        // between playing and the VIP guide dialog; the tap takes effect only when that
        // asynchronous reply arrives.
        ivPlay.setOnClickListener {

            val param = HashMap<String, Any>()
            param["catalogId"] = courseInfoCatalogId
            param["end"] = 0
            MultimediaDetailsRepo().playSave(
                TAG,
                param,
                object : ResultCallback<SaveBean>(SaveBean::class.java) {
                    override fun onSuccess(data: SaveBean) {
                        LogUtils.e("videoUpdPlay", data)

                        if (data.allowed) {

                            // Direction 2 moves nothing; it only applies the watchedList check.
                            if (isWatched(2)) {
                                if (mMediaPlayer == null) {

                                    changeMusic(courseInfoCatalogCurrentIndex)
                                    // The bar is enabled only if changeMusic left a player, since
                                    // a failed load leaves mMediaPlayer null.
                                    seekBar.setEnabled(mMediaPlayer != null)


                                    if (mMediaPlayer?.isPlaying == true) {
                                        ivPlay.setImageResource(R.drawable.zanting)
                                    } else
                                        ivPlay.setImageResource(R.drawable.icon_bofang)

                                } else {

                                    // An existing player is toggled between pause and start, with
                                    // the icon following its new state.
                                    if (mMediaPlayer!!.isPlaying) {
                                        mMediaPlayer!!.pause()
                                        ivPlay.setImageResource(R.drawable.icon_bofang)
                                    } else {
                                        mMediaPlayer!!.start()
                                        ivPlay.setImageResource(R.drawable.zanting)
                                    }
                                }
                            }
                        } else {
                            // The dialog is built once and reused, so its tag ids are those known
                            // when it was first built.
                            if (guideVipDialog == null) {
                                // A missing tag is passed as -1, the dialog's invalid id.
                                guideVipDialog =
                                    GuideVipDialog(
                                        this@AudioMultimediaDetailsActivity,
                                        courseTags?.getOrNull(0)?.id ?: -1,
                                        courseTags?.getOrNull(1)?.id ?: -1
                                    )
                            }
                            guideVipDialog?.show()
                        }
                    }
                })
        }

        llShare.setOnClickListener {
            ShareDialog(
                this@AudioMultimediaDetailsActivity,
                courseInfoCatalogId,
                shareListener
            ).show()
        }

        // The permission check runs on every tap, and storage is decoded inside the reply, so
        // downloads finished meanwhile are counted.
        llDownload.setOnClickListener {
            val param = HashMap<String, Any>()
            param["id"] = courseInfoCatalogId
            MultimediaDetailsRepo().permissions(
                TAG,
                param,
                object : ResultCallback<Boolean>(Boolean::class.java) {
                    override fun onSuccess(data: Boolean) {
                        var storageList: List<CourseInfoCatalog>? = null
                        if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
                            storageList = Gson().fromJson(
                                defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                                object : TypeToken<List<CourseInfoCatalog>>() {}.type
                            )
                        }

                        if (data) {
                            if (storageList == null || storageList.isEmpty()) {
                                StartActivityUtils.gotoDownLoad(
                                    this@AudioMultimediaDetailsActivity,
                                    Gson().toJson(courseInfoCatalog)
                                )
                                return
                            } else {
                                // Stored ids 3 and 5 with current item 7: index 0 misses and is
                                // not last, index 1 misses and is last, so the download screen
                                // opens. With current item 3, index 0 matches and the toast is
                                // shown instead.
                                for (i in storageList.indices) {
                                    if (courseInfoCatalogId == storageList[i].id.toString()) {
                                        ToastUtils.showShort(resources.getString(R.string.multimedia_details_already_download))
                                        return
                                    } else { //下载条目
                                        if (i == storageList.size - 1) {
                                            StartActivityUtils.gotoDownLoad(
                                                this@AudioMultimediaDetailsActivity,
                                                Gson().toJson(courseInfoCatalog)
                                            )
                                            return
                                        }
                                    }
                                }
                            }
                        } else {
                            if (guideVipDialog == null) {
                                guideVipDialog =
                                    GuideVipDialog(
                                        this@AudioMultimediaDetailsActivity,
                                        courseTags?.getOrNull(0)?.id ?: -1,
                                        courseTags?.getOrNull(1)?.id ?: -1
                                    )
                            }
                            // Unlike the play path, this path also passes the tag ids to show.
                            guideVipDialog?.show(
                                courseTags?.getOrNull(0)?.id ?: -1,
                                courseTags?.getOrNull(1)?.id ?: -1
                            )
                        }
                    }
                })

        }

        // A CheckBox toggles before its click listener runs, so isChecked is already the new
        // state: 1 asks to collect, 2 to cancel.
        mCbLike.setOnClickListener {
            val param = HashMap<String, Any>()
            param["id"] = courseInfoCatalogId
            param["isCollect"] = "" + if (mCbLike.isChecked) 1 else 2

            MultimediaDetailsRepo().courseCollection(
                TAG,
                param,
                object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                    override fun onSuccess(data: NoDataBean) {
                        val likeCount : Int
                        if (mCbLike.isChecked) {
                            ToastUtils.showShort(resources.getString(R.string.multimedia_details_collect))
                            // The count is read back from the label: collecting from 4 gives 5,
                            // cancelling from 0 gives -1, which is clamped to 0.
                            likeCount = tvLike.text.toString().toInt() + 1
                        } else {
                            ToastUtils.showShort(resources.getString(R.string.multimedia_details_collect_n))
                            val cancel = tvLike.text.toString().toInt() - 1
                            likeCount = if(cancel>=0)
                                cancel
                            else 0
                        }

                        Task.getUserSpace(UserManager.getInstance().user.id)

                        tvLike.text = likeCount.toString()
                        EventBus.getDefault().post(
                            MessageEvent<Any>(EventConstant.UPDATE_COLLECT)
                        )

                    }
                })
        }

    }

    /**
     * Handed to ShareDialog; only a result or an error shows a toast, while start and cancel do
     * nothing.
     */
    var shareListener: UMShareListener =
        object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onResult(platform: SHARE_MEDIA) {
                ToastUtils.showShort("分享成功")
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                ToastUtils.showShort("分享失败")
            }

            override fun onCancel(platform: SHARE_MEDIA) {}
        }

    /**
     * Any earlier dialog is torn down first, so every tap builds a fresh dialog with its own send
     * listener.
     */
    private fun initInputTextMsgDialog() {
        dismissInputDialog()
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = InputTextMsgDialog(this, R.style.dialog)
            inputTextMsgDialog!!.setOnTextSendListener(
                object :
                    InputTextMsgDialog.OnTextSendListener {
                    override fun onTextSend(msg: String) {
                        // Empty text sends nothing; a comment that was added shows a toast and
                        // posts UPDATE_COMMENTS.
                        if (msg.isNotEmpty()) {
                            val param = HashMap<String, Any>()
                            param["id"] = courseInfoCatalogId
                            param["content"] = msg
                            MultimediaDetailsRepo().courseAddComments(
                                TAG,
                                param,
                                object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                                    override fun onSuccess(data: NoDataBean) {
                                        ToastUtils.showLong(resources.getString(R.string.common_comments_success))
                                        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_COMMENTS))
                                    }
                                })
                        }
                    }

                    override fun dismiss() {

                    }
                })
        }
        showInputTextMsgDialog()
    }

    private fun showInputTextMsgDialog() {

        inputTextMsgDialog!!.show()
    }

    /**
     * Dismisses only a showing dialog, then cancels it and drops the reference, so the next call
     * creates a new one.
     */
    private fun dismissInputDialog() {
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog!!.isShowing()) {
                inputTextMsgDialog!!.dismiss()
            }
            inputTextMsgDialog!!.cancel()
            inputTextMsgDialog = null
        }
    }

    override fun eventMain(messageEvent: MessageEvent<*>) {
        if (messageEvent.requestCode == EventConstant.UPDATE_CATALOGID) {
            courseInfoCatalogId = messageEvent.data as String

            // UPDATE_CATALOGID carries the new catalog id as a String. Playback switches at once, and
            // the list and index are then replaced by the server reply, so the next and previous
            // buttons follow the new index.
            for (i in courseInfoCatalogs.indices) {
                if (courseInfoCatalogId == courseInfoCatalogs[i].id.toString()) {
                    // The matching track starts at once with index i, before the description reply
                    // arrives.
                    changeMusic(i)
                    val param = HashMap<String, Any>()
                    param["id"] = courseInfoCatalogId
                    MultimediaDetailsRepo().catalogDescription(
                        TAG,
                        param,
                        object : ResultCallback<CourseDescBean>(CourseDescBean::class.java) {
                            override fun onSuccess(data: CourseDescBean) {

                                //点击移动的数据和默认开始的数据
                                courseInfoCatalogs = data.courseInfoCatalogs
                                courseInfoCatalogCurrentIndex =
                                    data.courseInfoCatalogCurrentIndex //点击移动的数据
                                courseInfoCatalog =
                                    data.courseInfoCatalogs[data.courseInfoCatalogCurrentIndex]
                                // The id is taken back from the reply's current item, so it
                                // follows the server even if that differs from the id the event
                                // carried.
                                courseInfoCatalogId = courseInfoCatalog.id.toString()
                                url = courseInfoCatalog.fileUrl
                                LogUtils.e("fafafasfwew", data)
                                mCbLike.isChecked = data.collectionStatus == 1
                                tvLike.text = "" + data.collectionCount
                                val builder = StringBuffer()
                                data.courseTags.let {
                                    for (courseTagsBean in it) {
                                        builder.append(courseTagsBean.component1())
                                        builder.append(" | ")
                                    }
                                }

                                tvLabel.text = builder.removeSuffix(" | ")
                                tvPlayCount.text = data.playNum.toString() + "次播放" + "    "
                                tvTitle.text = courseInfoCatalog.name
                                GlideManager.loadImage(
                                    this@AudioMultimediaDetailsActivity,
                                    data.coverUrl,
                                    iv_bg
                                )

                            }
                        })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed on to UMShareAPI after the base handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only a finished drag seeks; the progress it sends is in milliseconds because the bar's max
     * is the duration.
     */
    var seekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mMediaPlayer!!.seekTo(seekBar.progress)
        }
    }

    /**
     * Schedules the next tick INTERVAL_TIME (1000 ms) ahead; it reads mMediaPlayer with !!, so it
     * may run only while a player exists.
     */
    private fun updateProgress() {
        val message = Message.obtain()
        val mediaPlayer = mMediaPlayer!!
        message.arg1 = mediaPlayer.currentPosition
        mHandler.sendMessageDelayed(message, INTERVAL_TIME.toLong())
    }

    override fun onCompletion(mp: MediaPlayer) {
        // The completed player is kept, so the play button's start() plays it again from the start.
        seekBar.setEnabled(false);// 不让拖动
    }

    /**
     * Builds the shared title bar with the audio details title string.
     */
    override fun addCommonTitlebar(baseView: RelativeLayout): View? {
        val titleBar = CommonTitleBar(this, baseView)
        titleBar.initTitleBar(this, this.getString(R.string.multimedia_details_audio), null, null)
        return titleBar
    }

}
