package com.dorlebex.msdx.module.multimedia.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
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
import com.dorlebex.msdx.view.VideoView
import com.dorlebex.msdx.widget.CommonTitleBar
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus

class DownLoadVideoMultimediaDetailsActivity : AppBaseActivity() {
    private val titleList = ArrayList<CustomTabEntity>()

    lateinit var mDetailPlayer: VideoView
    lateinit var mTvInput: TextView
    lateinit var mTabs: CommonTabLayout
    lateinit var mCbLike: CheckBox
    lateinit var tvLike: TextView
    lateinit var llLike: LinearLayout
    lateinit var llShare: LinearLayout
    lateinit var llDownload: LinearLayout
    lateinit var tvIntroduction: TextView
    lateinit var tvWhiteboard: TextView
    lateinit var tvTitle: TextView

    lateinit var orientationUtils: OrientationUtils
    private var isPlay = false
    private var isPause = false
    lateinit var imageView: ImageView
    lateinit var startButton: View
    /**
     * The speed button cycles this value, and its label shows it, for example "1.5倍".
     */
    private var speed = 1.0f//播放速度
    private var isFirst = true

    lateinit var url: String
    lateinit var gsyVideoOption: GSYVideoOptionBuilder
    lateinit var defaultMMKV: MMKV
    var guideVipDialog: GuideVipDialog? = null
    var courseInfoCatalogId = ""

    lateinit var data: CourseInfoCatalog

    lateinit var courseInfoCatalogs: ArrayList<CourseInfoCatalog>
    private var type = -1

    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun initData() {
        // The whole catalog item is rebuilt from the intent's JSON extra. Its id, absolutePath,
        // name, content, whiteboard and coverUrl drive everything below, and its id is also the
        // key used to match entries in onPause.
        data = Gson().fromJson(
            intent.getStringExtra("info"),
            object : TypeToken<CourseInfoCatalog>() {}.type
        )
        gsyVideoOption = GSYVideoOptionBuilder()
        defaultMMKV = MMKV.defaultMMKV()
        url = "file://${data.absolutePath}"
        LogUtils.e("fafafasfwew", url)
        LogUtils.e("fafafasfwew", data)
        tvWhiteboard.text = data.whiteboard
        tvIntroduction.text = data.content
        tvTitle.text = data.name
        //增加封面
        imageView = ImageView(this)
        // The cover image is handed to the player as its thumbnail, so it shows until playback
        // starts.
        imageView.scaleType = ImageView.ScaleType.CENTER

        GlideManager.loadImage(imageView.context, data.coverUrl, imageView)

        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, mDetailPlayer)
        //初始化不打开外部的旋转
        orientationUtils.isEnable = false
        // The label is set once here and refreshed after each click.
        mDetailPlayer.speedBtn.text = "${speed}倍"
        mDetailPlayer.speedBtn.setOnClickListener {
            // resolveTypeUI changes speed before the label is rewritten, so the label shows the
            // new rate rather than the old one.
            resolveTypeUI()
            mDetailPlayer.speedBtn.text = "${speed}倍"
        }

        // Play-time caching is turned off because the URL points at a local file. The lock button
        // shown in fullscreen switches rotation handling off while locked, and back on when
        // unlocked.
        gsyVideoOption.setThumbImageView(imageView).setIsTouchWiget(true).setRotateViewAuto(false)
            .setLockLand(false).setAutoFullWithSize(false).setShowFullAnimation(false)
            .setNeedLockFull(true).setUrl(url).setGSYVideoProgressListener { progress,
                                                                             secProgress,
                                                                             currentPosition,
                                                                             duration ->

            }.setCacheWithPlay(false).setVideoTitle(data.name)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils.isEnable = true
                    // isPlay gates onConfigurationChanged, so rotation changes before preparation
                    // are not passed to the player.
                    isPlay = true
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    if (orientationUtils != null) {
                        // On leaving fullscreen the screen orientation is returned to portrait
                        // through the helper.
                        orientationUtils.backToProtVideo()
                    }
                }
            }).setLockClickListener { view, lock ->
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.isEnable = !lock
                }
            }.build(mDetailPlayer)
        // The fullscreen button first rotates to landscape through the helper, then opens the
        // player's fullscreen window.
        mDetailPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            mDetailPlayer.startWindowFullscreen(this, true, true)
        }
        // The downloaded-items list is parsed only when MMKV holds a value under this key, so
        // storageList stays null when nothing was ever stored.
        if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
            storageList =
                Gson().fromJson<java.util.ArrayList<CourseInfoCatalog>>(
                    defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                    object : TypeToken<List<CourseInfoCatalog>>() {}.type

                )
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        mDetailPlayer = findView(R.id.detail_player)
        mTvInput = findView(R.id.tv_input)
        mTabs = findView(R.id.tabs)
        mCbLike = findView(R.id.cb_like)
        tvLike = findView(R.id.tv_like)
        llLike = findView(R.id.ll_like)
        llShare = findView(R.id.ll_share)
        llDownload = findView(R.id.ll_download)
        tvIntroduction = findView(R.id.tv_introduction)
        tvWhiteboard = findView(R.id.tv_whiteboard)
        tvTitle = findView(R.id.tv_title)
    }

    override fun initListener() {

    }

    //更新视频播放速度
    private fun resolveTypeUI() {
        // Starting from 1.0, successive clicks give 1.5, then 2, then 0.25, then back to 1.0. The
        // new rate is applied to the running player with setSpeedPlaying.
        if (speed == 1f) {
            speed = 1.5f
        } else if (speed == 1.5f) {
            speed = 2f
        } else if (speed == 2f) {
            speed = 0.25f
        } else if (speed == 0.5f) {
            speed = 0.5f
        } else if (speed == 0.25f) {
            speed = 1f
        }
        mDetailPlayer.setSpeedPlaying(speed, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // The player decides between entering and leaving fullscreen from the new orientation,
            // and only once isPlay has been set.
            mDetailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused before the position is read, so the saved value matches where the
        // video stopped.
        GSYVideoManager.onPause()
        // A position of 0 means nothing was played, so both the local save and the server report
        // are skipped.
        if (mDetailPlayer.getCurrentPositionWhenPlaying() == 0L) {
            return
        }
        var infoCatalogs =
            Gson().fromJson<java.util.ArrayList<CourseInfoCatalog>>(
                MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE),
                object : TypeToken<List<CourseInfoCatalog>>() {}.type

            )
        // The list is parsed afresh from MMKV here (null when the key is absent), and only the
        // first entry whose id matches this item gets the current position, written back to MMKV.
        for (info in infoCatalogs.orEmpty()) {
            if (info.id == data.id) {
                // The position is stored as it comes from the player (milliseconds in GSY) and
                // converted to a float to fit the progress field.
                info.progress = mDetailPlayer.getCurrentPositionWhenPlaying().toFloat()
                MMKV.defaultMMKV().encode(KvConstant.DOWNLOAD_STORAGE, Gson().toJson(infoCatalogs))
                break
            }
        }
        // The server report is only attempted when the network is connected (read without
        // blocking). With no connection the progress is kept only in the stored list.
        if (NetworkUtils.isConnected()) {
            var params = HashMap<String, Any>()
            params["catalogId"] = data.id
            params["end"] =
                Math.floor(mDetailPlayer.getCurrentPositionWhenPlaying() / 1000.toDouble())
            // TAG goes with the request as its tag. Only success is handled, so a failed report
            // has no effect here.
            MultimediaDetailsRepo().playSave(
                TAG,
                params,
                object : ResultCallback<SaveBean>(SaveBean::class.java) {
                    override fun onSuccess(data: SaveBean) {
                        // UPDATE_HOME is posted only after the server confirms the save, so listeners
                        // never refresh on a failed report.
                        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_HOME))
                    }

                })
        }
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // All GSY players are released before the orientation listener is removed, so no playback
        // outlives the screen.
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()
        // UPDATE_RECORD is posted after the players are released, whenever this screen is destroyed.
        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_RECORD))
    }


    private fun updPlay() {
    }

    override fun addCommonTitlebar(root: RelativeLayout): View {
        // The title bar shows the video details title and passes null for the other two arguments.
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(
            this,
            getString(R.string.multimedia_details_video),
            null,
            null
        )
        return commonTitleBar
    }

    override fun getLayoutResId(): Int {
        // This layout must contain every id looked up in initView. Otherwise findView calls there
        // have nothing to bind.
        return R.layout.fragment_download_video_multimedia_details
    }

    /**
     * This holds the downloaded-items list parsed in initData, and it is null when the MMKV key
     * has no value.
     */
    var storageList: ArrayList<CourseInfoCatalog>? = null
    private var watchedList = ArrayList<AlreadyWatchedBean>()

}
