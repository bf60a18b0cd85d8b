/*
 * Plays one downloaded audio item that arrives as CourseInfoCatalog JSON in the intent, with
 * play/pause, 15-second skips, a seek bar and a cycling speed control. initView binds the views,
 * and initData then fills them from the parsed catalog. The MediaPlayer is created on the first
 * ivPlay press through changeMusic, which also starts a Handler loop that refreshes the seek bar
 * and time label once a second. The seek bar's range is the track duration in milliseconds, so its
 * progress goes straight to seekTo. On pause the position is saved locally and, when online, sent
 * to the server; on destroy the loop is cancelled and the player released.
 */
package com.dorlebex.msdx.module.multimedia.fragment

import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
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
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.AlreadyWatchedBean
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.entity.SaveBean
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.manager.GlideManager
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.homepage.GuideVipDialog
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo
import com.dorlebex.msdx.utils.DateUtil
import com.dorlebex.msdx.widget.CommonTitleBar
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import kotlin.math.floor

class DownLoadAudioMultimediaDetailsActivity : AppBaseActivity(), OnCompletionListener {


    lateinit var mTabs: CommonTabLayout
    lateinit var mTvInput: TextView
    lateinit var mCbLike: CheckBox
    lateinit var tvLike: TextView
    lateinit var llLike: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llDownload: LinearLayout

    lateinit var tvSpeed: TextView
    lateinit var ivXia: ImageView
    lateinit var ivPlay: ImageView
    lateinit var ivShang: ImageView
    lateinit var iv_15_: ImageView
    lateinit var seekBar: SeekBar
    lateinit var iv__15: ImageView
    lateinit var iv_bg: ImageView
    lateinit var tvTime: TextView
    lateinit var tvLabel: TextView
    lateinit var tvPlayCount: TextView
    lateinit var tvTitle: TextView
    lateinit var tvIntroduction: TextView
    lateinit var tvWhiteboard: TextView
    lateinit var imageView: ImageView
    private val titleList = ArrayList<CustomTabEntity>()
    private var isFirst = true
    var courseInfoCatalogCurrentIndex = 0
    var courseInfoCatalogId: String = ""
    private var speed = 1.0f
    var guideVipDialog: GuideVipDialog? = null

    private var watchedList = ArrayList<AlreadyWatchedBean>()
    lateinit var catalog: CourseInfoCatalog
    lateinit var url: String
    lateinit var defaultMMKV: MMKV
    var storageList: ArrayList<CourseInfoCatalog>? = null
    /**
     * Fills the views from the catalog and leaves the seek bar disabled, since no player exists
     * yet to seek.
     */
    override fun initData() {
        var courseInfo: String? = intent.getStringExtra("info")
        // Requires the "info" extra to hold CourseInfoCatalog JSON. catalog and url are lateinit
        // and stay unset otherwise.
        catalog = Gson().fromJson(courseInfo, object : TypeToken<CourseInfoCatalog>() {}.type)
        LogUtils.e(catalog)
        // url is the path later passed to MediaPlayer.setDataSource in changeMusic.
        url = catalog.absolutePath
        tvWhiteboard.text = catalog.whiteboard
        tvIntroduction.text = catalog.content
        // Play count followed by the 次播放 suffix and trailing spaces, e.g. 12 becomes "12次播放    ".
        tvPlayCount.text = catalog.playNum.toString() + "次播放    "
        tvTitle.text = catalog.name
        GlideManager.loadImage(this, catalog.coverUrl, iv_bg)

        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        seekBar.isEnabled = false
    }

    /**
     * Binds the view fields that the other methods use; initData writes tvWhiteboard and the other
     * text views, so it depends on this having run first.
     */
    override fun initView(savedInstanceState: Bundle?) {

        mTvInput = findView(R.id.tv_input)
        mTabs = findView(R.id.tabs)
        mCbLike = findView(R.id.cb_like)
        tvLike = findView(R.id.tv_like)
        llLike = findView(R.id.ll_like)
        llShare = findView(R.id.ll_share)
        llDownload = findView(R.id.ll_download)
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
        tvIntroduction = findView(R.id.tv_introduction)
        tvWhiteboard = findView(R.id.tv_whiteboard)
    }

    /**
     * Does nothing until the first play press has created the player. Otherwise it saves the
     * position locally, reports it to the server when online, and pauses, so leaving the screen
     * stops the audio.
     */
    override fun onPause() {
        super.onPause()
        if (mMediaPlayer == null) {
            return
        }
        // Sets this item's progress in the stored download list and writes the list back.
        var downloadListJson = MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE)
        // Gson yields null for a missing key; there is then no list to update.
        var arrayList: ArrayList<CourseInfoCatalog>? = Gson().fromJson(downloadListJson,
            object : TypeToken<List<CourseInfoCatalog>>() {}.type)
        for (courseInfoCatalog in arrayList.orEmpty()) {
            if (courseInfoCatalog.id == catalog.id) {
                // Stored progress is the position in milliseconds as a Float. Only the first entry
                // with a matching id is updated, and the list is written back only when one
                // matches.
                courseInfoCatalog.progress = mMediaPlayer!!.currentPosition.toFloat()
                MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE, Gson().toJson(arrayList))
                break
            }
        }
        // isConnected reads the network state without blocking the main thread.
        if (NetworkUtils.isConnected()) {
            if (mMediaPlayer != null) {
                var map = HashMap<String, Any>()
                map.put("catalogId", catalog.id)
                // The server gets whole seconds: 83450 ms gives floor(83.45) = 83.0.
                map.put("end", floor(mMediaPlayer!!.currentPosition.toDouble() / 1000))
                MultimediaDetailsRepo().playSave(TAG,
                    map,
                    object : ResultCallback<SaveBean>(SaveBean::class.java) {
                        override fun onSuccess(data: SaveBean) {
                            // After a successful save, UPDATE_HOME subscribers are notified.
                            EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_HOME))
                        }
                    })
            }
        }
        if (mMediaPlayer != null) {
            mMediaPlayer!!.pause()
        }
    }


    override fun onResume() {
        super.onResume()

        if (mMediaPlayer != null) {
            startPlayPosition = mMediaPlayer!!.currentPosition
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending refresh message first; otherwise the Handler could run after the
        // player is released and set to null, and its mMediaPlayer!! would throw.
        mHandler.removeCallbacksAndMessages(null)
        if (mMediaPlayer != null) {
            // A playing player is stopped first; a paused or completed one is released as it is.
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
        // Posted on every destroy, whether or not anything was played.
        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_RECORD))
    }

    /**
     * Applies speed as a playback-rate multiplier. Below Android 6.0 it does nothing, and with no
     * player yet it returns, so the choice is kept only in the speed field.
     */
    private fun setPlayerSpeed(speed: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 仅支持android6.0及以上的系统
            val mediaPlayer = mMediaPlayer ?: return
            // PlaybackParams is read, changed and written back, so its other settings such as
            // pitch are kept.
            val playbackParams = mediaPlayer.playbackParams
            playbackParams.speed = speed// 0.5->50%  1-100% 1.5-150%  2-200%
            mediaPlayer.playbackParams = playbackParams
        }
    }

    /**
     * Delay in milliseconds between messages in the refresh loop run by mHandler and
     * updateProgress.
     */
    private val INTERVAL_TIME = 1000//刷新间隔

    private var startPlayPosition: Int = 0
    var mCurrentPosition = 0
    var mMediaPlayer: MediaPlayer? = null
    // 定时刷新进度条和播放时间
    private val mHandler = Handler { msg ->
        val currentPosition = mMediaPlayer!!.currentPosition

        // Each message runs on the main thread and copies the player position in milliseconds to
        // the seek bar, which uses the same unit. It then schedules the next message through
        // updateProgress, so one message keeps the loop going once a second.
        seekBar.progress = currentPosition

        // Both values are passed to DateUtil.parseTime in milliseconds.
        tvTime.text = DateUtil.parseTime(currentPosition) + "/" + DateUtil.parseTime(mMediaPlayer!!.duration)


        updateProgress()
        true
    }

    /**
     * Creates the player once and registers this activity for completion, then loads, prepares and
     * starts url synchronously; prepare() blocks until the source is ready, and an IOException is
     * only logged. Afterwards it sets the seek bar range to the duration in milliseconds and
     * starts the refresh loop. Each call would add another loop, and ivPlay calls it only while no
     * player exists.
     */
    private fun changeMusic(url: String) {
        if (mMediaPlayer == null) {//创建mediaplayer
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setOnCompletionListener(this)
        }
        try {
            // reset() returns a reused player to the idle state, which setDataSource requires.
            mMediaPlayer!!.reset()
            mMediaPlayer!!.setDataSource(url)
            mMediaPlayer!!.prepare()//准备
            mMediaPlayer!!.start()//开始播放

        } catch (e: IOException) {
            e.printStackTrace()
        }

        seekBar.progress = 0
        seekBar.max = mMediaPlayer!!.duration
        tvTime.text = "0:00/" + DateUtil.parseTime(mMediaPlayer!!.duration)
        updateProgress()
    }

    var seekBarChangeListener: OnSeekBarChangeListener = object : OnSeekBarChangeListener {
        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean,
        ) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        // Seeks only when the drag ends, not on every progress change, so one drag causes one
        // seekTo. The progress is already in milliseconds.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mMediaPlayer!!.seekTo(seekBar.progress)
        }
    }

    override fun initListener() {
        // Cycles the label 1倍 → 1.5倍 → 2倍 → 1倍, picking the case by the current text. Any other
        // text leaves speed unchanged, and the current speed is applied again.
        tvSpeed.setOnClickListener(View.OnClickListener { v ->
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
        })

        // Jumps forward 15 000 ms; does nothing before the player exists.
        iv_15_.setOnClickListener { v ->
            mMediaPlayer?.let { it.seekTo(it.currentPosition + (1000 * 15)) }

        }
        // Jumps back 15 000 ms; does nothing before the player exists.
        iv__15.setOnClickListener { v ->
            mMediaPlayer?.let { it.seekTo(it.currentPosition - (1000 * 15)) }

        }


        // The first press creates and starts the player and sets the icon by whether playback
        // actually began. Later presses toggle pause and start, and start also re-enables the seek
        // bar that onCompletion disabled.
        ivPlay.setOnClickListener { v ->
            if (mMediaPlayer == null) {
                changeMusic(url)
                seekBar.isEnabled = true
                if (mMediaPlayer!!.isPlaying) {
                    ivPlay.setImageResource(R.drawable.zanting)
                } else {
                    ivPlay.setImageResource(R.drawable.icon_bofang)
                }
            } else {
                if (mMediaPlayer!!.isPlaying) {
                    mMediaPlayer!!.pause()
                    ivPlay.setImageResource(R.drawable.icon_bofang)
                } else {
                    mMediaPlayer!!.start()
                    seekBar.isEnabled = true
                    ivPlay.setImageResource(R.drawable.zanting)
                }
            }

        }
    }


    /**
     * Queues the next refresh message after INTERVAL_TIME. arg1 carries the position, but mHandler
     * reads the player directly instead.
     */
    private fun updateProgress() {


        val msg = Message.obtain()
        msg.arg1 = mMediaPlayer!!.currentPosition
        mHandler.sendMessageDelayed(msg, INTERVAL_TIME.toLong())
    }

    override fun addCommonTitlebar(root: RelativeLayout): View? {
        val titlebar: CommonTitleBar = CommonTitleBar(this, root)
        // The title text comes from R.string.multimedia_details_audio.
        titlebar.initTitleBar(this, getString(R.string.multimedia_details_audio), null, null)
        return titlebar
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // The completed player is kept, so ivPlay's start() plays it again from the start.
        seekBar.isEnabled = false
    }


    override fun getLayoutResId(): Int = R.layout.fragment_download_audio_multimedia_details
    override fun isUseEventBus(): Boolean = true


     companion object{
        const val PARAM_ID: String = "id"
     }
}
