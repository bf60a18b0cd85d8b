/*
 * Shows one course video with a comment box, likes, sharing and a download check. It first loads
 * the catalog description for the intent's id, then fills tabs, likes and player options, and
 * builds the GSY player on either a remote URL or a downloaded local file. The download list is a
 * JSON array in MMKV under DOWNLOAD_STORAGE and is parsed into storageList, which URL choice, the
 * start button and the download button all read. The start button reports a play start through
 * playSave before the first play, and onPause reports the current position in whole seconds. An
 * UPDATE_CATALOGID event reloads the description and rebuilds the player with the same
 * gsyVideoOption, and startButton is set in initData, so initListener depends on initData having
 * run first.
 */
package com.dorlebex.msdx.module.multimedia.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.LogUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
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
import com.dorlebex.msdx.module.homepage.GuideVipDialog
import com.dorlebex.msdx.module.learn.TabEntity
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo
import com.dorlebex.msdx.view.VideoView
import com.dorlebex.msdx.widget.CommonTitleBar
import com.dorlebex.msdx.widget.InputTextMsgDialog
import com.dorlebex.msdx.widget.ShareDialog
import com.tencent.mmkv.MMKV
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import org.greenrobot.eventbus.EventBus

/**
 * Fields are shared by the description callbacks, the click listeners and the lifecycle overrides,
 * so a value set in one response is what later taps and onPause read.
 */
class VideoMultimediaDetailsActivity : AppBaseActivity() {

    /**
     * Every play, pause, resume, seek, speed and fullscreen call in this class goes through this
     * view, bound in initView.
     */
    lateinit var mDetailPlayer: VideoView
    /**
     * Titles are only appended, on each description success in initData, and the list is never
     * cleared in this class.
     */
    private val titleList = ArrayList<CustomTabEntity>()// 标签页显示数据源
    lateinit var url: String//当前播放的视频地址
    var inputTextMsgDialog: InputTextMsgDialog? = null//输入聊天窗口

    lateinit var mTvInput: TextView//输入框
    lateinit var mTabs: CommonTabLayout//标签页

    lateinit var mCbLike: CheckBox//有态点赞
    lateinit var tvLike: TextView//点赞数量

    lateinit var imageView: ImageView
    var guideVipDialog: GuideVipDialog? = null
    /**
     * A new instance is made on each description response; the fullscreen click checks
     * isInitialized, and the other readers run only after a response.
     */
    lateinit var orientationUtils: OrientationUtils
    /**
     * Taken from the player in initData, so initListener fails on it if initData has not run
     * first.
     */
    lateinit var startButton: View

    lateinit var llLike: LinearLayout//点赞
    lateinit var llShare: LinearLayout//分享
    lateinit var llDownload: LinearLayout//下载

    lateinit var tvDownload: TextView//下载

    //课程目录列表
    lateinit var courseInfoCatalogs: ArrayList<CourseInfoCatalog>
    /**
     * The entry at the server's current index, not necessarily the one whose id was requested.
     */
    lateinit var courseInfoCatalog: CourseInfoCatalog
    /**
     * Starts as the intent extra; because a null String? turns into the text "null" with toString,
     * a missing extra is sent to the server as that text.
     */
    var courseInfoCatalogId: String = ""//目录id
    /**
     * Stays -1 when the extra is absent; only the value 1 is tested, and it keeps the remote URL
     * even when the file was downloaded.
     */
    private var type: Int = -1//课程类型

    /**
     * Runs the synchronous setup first (builder, MMKV handle, fullscreen button, start button,
     * download list) and leaves all catalog-dependent work to the asynchronous description
     * callback.
     */
    override fun initData() {
        //获取到课程id和课程类型
        courseInfoCatalogId = intent.getStringExtra("id").toString()
        type = intent.getIntExtra("type", -1)
        // This builder is created once and reused by the UPDATE_CATALOGID handler, so options set
        // here persist into later builds unless overwritten.
        gsyVideoOption = GSYVideoOptionBuilder()
        // Must be set before the request is sent, because the callback and initListener read
        // defaultMMKV.
        defaultMMKV = MMKV.defaultMMKV()
        val map = HashMap<String, Any>()
        map["id"] = courseInfoCatalogId
        // Everything inside onSuccess runs only when the response arrives, after the rest of
        // initData has finished.
        MultimediaDetailsRepo().catalogDescription(TAG, map,
                object : ResultCallback<CourseDescBean>(CourseDescBean::class.java) {
                    override fun onSuccess(data: CourseDescBean) {
                        // The server's courseInfoCatalogCurrentIndex picks the entry, and the next
                        // lines replace the id, the list and the URL with that entry's values.
                        courseInfoCatalog = data.courseInfoCatalogs[data.courseInfoCatalogCurrentIndex]
                        courseInfoCatalogs = data.courseInfoCatalogs
                        courseInfoCatalogId = courseInfoCatalog.id.toString()
                        url = courseInfoCatalog.fileUrl
                        LogUtils.e("fafafasfwew", data)

                        // A collectionStatus of 1 shows as checked; any other value shows as
                        // unchecked.
                        mCbLike.isChecked = data.collectionStatus == 1//有态点赞
                        tvLike.text = "" + data.collectionCount//点赞数量

                        // An anonymous ArrayList subclass that fills itself in its init block with
                        // the fragments built from this response.
                        val mFragments: ArrayList<Fragment> = object : ArrayList<Fragment>() {
                            init {
                                addAll(MultimediaFragments(data, this@VideoMultimediaDetailsActivity))
                            }
                        }

                        // Titles come from a string array and are paired with mFragments by
                        // position in setTabData.
                        for (title in resources.getStringArray(R.array.multimedia_details_title_bar)) {
                            titleList.add(TabEntity(title))
                        }

                        // setTabData places the fragments in label_frameLayout, and the next line
                        // selects the first tab.
                        mTabs.setTabData(titleList, this@VideoMultimediaDetailsActivity, R.id.label_frameLayout, mFragments)
                        mTabs.currentTab = 0
                        mTabs.setOnTabSelectListener(object : OnTabSelectListener {
                            override fun onTabSelect(position: Int) {}
                            override fun onTabReselect(position: Int) {}
                        })
                        courseTags = data.courseTags

                        // The player starts from the entry's saved progress, converted from Float
                        // to Long.
                        mDetailPlayer.setSeekOnStart(courseInfoCatalog.progress.toLong())
                        //外部辅助的旋转，帮助全屏
                        imageView = ImageView(this@VideoMultimediaDetailsActivity)
                        imageView.scaleType = ImageView.ScaleType.CENTER
                        GlideManager.loadImage(imageView.context, data.coverUrl, imageView)
                        orientationUtils = OrientationUtils(this@VideoMultimediaDetailsActivity, mDetailPlayer)
                        //初始化不打开外部的旋转
                        orientationUtils.isEnable = false
                        // The label is the Float speed followed by 倍, for example 1.0f shows as
                        // "1.0倍".
                        mDetailPlayer.speedBtn.text = "" + speed + "倍"
                        // Each tap moves to the next speed through resolveTypeUI, then redraws the
                        // label with the new value.
                        mDetailPlayer.speedBtn.setOnClickListener({
                            resolveTypeUI()
                            mDetailPlayer.speedBtn.text = "" + speed + "倍"
                        })

                        // Reads the stored list again, so the checks below use what MMKV holds
                        // when the response arrives.
                        if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
                            storageList = Gson().fromJson(
                                    defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                                    object : TypeToken<ArrayList<CourseInfoCatalog>>() {}.type
                            )
                        }
                        // Compares Int ids; any match changes the download label, and the loop
                        // does not stop, so duplicate entries just set the same text again.
                        if (storageList != null) {
                            for (i in 0 until storageList!!.size) {
                                if (courseInfoCatalog.id == storageList!![i].id) {
                                    tvDownload.text = "已下载"
                                }
                            }
                        }
                        // For type 1 the remote fileUrl stays in url; for other types a downloaded
                        // entry whose id matches switches url to its local file.
                        if (type == 1) {
                            url
                        } else {
                            //已下载的视频播放本地文件
                            if (storageList != null) {
                                for (i in 0 until storageList!!.size) {
                                    if (courseInfoCatalogId == storageList!![i].id.toString()) {
                                        url = "file://" + storageList!![i].absolutePath
                                        break
                                    }
                                }
                            }
                        }
                        LogUtils.e("fafafasfwew", url)
                        // Automatic rotation and landscape lock are off, so rotation goes only
                        // through orientationUtils; build applies these options to mDetailPlayer.
                        gsyVideoOption.setThumbImageView(imageView)
                                .setIsTouchWiget(true)
                                .setRotateViewAuto(false)
                                .setLockLand(false)
                                .setAutoFullWithSize(false)
                                .setShowFullAnimation(false)
                                .setNeedLockFull(true)
                                .setUrl(url)
                                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration -> }
                                .setCacheWithPlay(false)
                                .setVideoTitle(courseInfoCatalog.name)
                                .setVideoAllCallBack(object : GSYSampleCallBack() {
                                    // Orientation and fullscreen are enabled only once the source
                                    // is prepared, and isPlay then lets onConfigurationChanged
                                    // pass config changes to the player.
                                    override fun onPrepared(url: String?, vararg objects: Any) {
                                        super.onPrepared(url, *objects)
                                        //开始播放了才能旋转和全屏
                                        orientationUtils.isEnable = true
                                        isPlay = true
                                    }

                                    // On leaving fullscreen, backToProtVideo returns the screen to
                                    // portrait.
                                    override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                                        super.onQuitFullscreen(url, *objects)
                                        if (orientationUtils != null) {
                                            orientationUtils.backToProtVideo()
                                        }
                                    }

                                    override fun onEnterFullscreen(url: String?, vararg objects: Any) {
                                        super.onEnterFullscreen(url, *objects)
                                    }
                                })
                                .setLockClickListener { view, lock ->
                                    if (orientationUtils != null) {
                                        //配合下方的onConfigurationChanged
                                        orientationUtils.isEnable = !lock
                                    }
                                }.build(mDetailPlayer)

                    }
                })
        // orientationUtils is assigned only in the description callback, so before that response
        // the tap does nothing.
        mDetailPlayer.fullscreenButton.setOnClickListener {
            if (!::orientationUtils.isInitialized) return@setOnClickListener
            //直接横屏
            orientationUtils.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            mDetailPlayer.startWindowFullscreen(this, true, true)
        }
        //开始按钮
        startButton = mDetailPlayer.startButton

        // Loaded synchronously so the start and download buttons can check downloads before the
        // description response arrives.
        if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
            storageList = Gson().fromJson(
                    defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                    object : TypeToken<ArrayList<CourseInfoCatalog>>() {}.type
            )
        }
    }

    /**
     * One builder for the activity's lifetime, created in initData and used again by eventMain.
     */
    lateinit var gsyVideoOption: GSYVideoOptionBuilder
    var courseTags: List<CourseTag>? = null//课程标签
    /**
     * Null until DOWNLOAD_STORAGE holds a value; each reload replaces the whole list.
     */
    var storageList: ArrayList<CourseInfoCatalog>? = null//获取到下载的视频列表
    lateinit var defaultMMKV: MMKV

    /**
     * Cycled by resolveTypeUI and shown on the speed button.
     */
    private var speed = 1.0f
    /**
     * Only set true, in onPrepared; nothing in this class sets it back to false.
     */
    private var isPlay: Boolean = false
    private var isPause: Boolean = false
    private var isFirst: Boolean = true
    private var watchedList = ArrayList<AlreadyWatchedBean>()

    /**
     * Binds views by id; initData and initListener use these lateinit fields, so this must run
     * before them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mDetailPlayer = this.findView(R.id.detail_player)
        mTvInput = this.findView(R.id.tv_input)
        mTabs = findView(R.id.tabs)
        mCbLike = findView(R.id.cb_like)
        tvLike = findView(R.id.tv_like)
        llLike = findView(R.id.ll_like)
        llShare = findView(R.id.ll_share)//分享
        llDownload = findView(R.id.ll_download)//下载
        tvDownload = findView(R.id.tv_download)//下载
    }

    override fun initListener() {
        // Tapping the text field opens the comment dialog and does not take typed input itself.
        mTvInput.setOnClickListener { initInputTextMsgDialog() }

        // A downloaded catalog plays at once, while any other fresh start first reports to the
        // server; pause and resume never reach the server.
        startButton.setOnClickListener {
            // With no or an empty stored list, every fresh start goes through the server report.
            if (storageList == null || storageList!!.isEmpty()) {
                // Normal means reporting and then starting, pause means resume, and playing means
                // pause; other player states ignore the tap.
                when (mDetailPlayer.currentState) {
                    StandardGSYVideoPlayer.CURRENT_STATE_NORMAL -> {
                        val map = HashMap<String, Any>()
                        map["catalogId"] = courseInfoCatalogId
                        // An end of 0 reports a start at the beginning, unlike updPlay, which
                        // sends the position in seconds.
                        map["end"] = 0
                        MultimediaDetailsRepo().playSave(TAG, map,
                                object : ResultCallback<SaveBean>(SaveBean::class.java) {
                                    // The server's flags are copied onto the player before
                                    // startPlayLogic, so playback starts only after a successful
                                    // reply.
                                    override fun onSuccess(data: SaveBean) {
                                        mDetailPlayer.isComplete = data.isComplete
                                        mDetailPlayer.isSave = data.isSave
                                        mDetailPlayer.isLearn = data.isLearn
                                        mDetailPlayer.startPlayLogic()
                                    }

                                    // On failure only a toast appears, and the player stays in its
                                    // normal state.
                                    override fun onFailure(code: Int, msg: String) {
                                        showToast(msg)
                                    }
                                })
                    }
                    StandardGSYVideoPlayer.CURRENT_STATE_PAUSE -> mDetailPlayer.onVideoResume()
                    StandardGSYVideoPlayer.CURRENT_STATE_PLAYING -> mDetailPlayer.onVideoPause()
                }
            } else {

                // Scans for the current id; a match plays without any server call, and only when
                // nothing matches does the last index fall back to the server path.
                for (i in 0 until storageList!!.size) {
                    if (courseInfoCatalogId == storageList!![i].id.toString()) {
                        when (mDetailPlayer.currentState) {
                            StandardGSYVideoPlayer.CURRENT_STATE_NORMAL -> mDetailPlayer.startPlayLogic()
                            StandardGSYVideoPlayer.CURRENT_STATE_PAUSE -> mDetailPlayer.onVideoResume()
                            StandardGSYVideoPlayer.CURRENT_STATE_PLAYING -> mDetailPlayer.onVideoPause()
                        }
                        // The first match handles the tap; later entries must not act on it again.
                        break
                    } else {
                        // The fallback runs once, on the last index; for example, with 3 entries
                        // and no match it runs at i == 2.
                        if (i == storageList!!.size - 1) {
                            when (mDetailPlayer.currentState) {
                                StandardGSYVideoPlayer.CURRENT_STATE_NORMAL -> {
                                    val map = HashMap<String, Any>()
                                    map["catalogId"] = courseInfoCatalogId
                                    map["end"] = 0
                                    MultimediaDetailsRepo().playSave(TAG, map,
                                            object : ResultCallback<SaveBean>(SaveBean::class.java) {
                                                override fun onSuccess(data: SaveBean) {
                                                    mDetailPlayer.isComplete = data.isComplete
                                                    mDetailPlayer.isSave = data.isSave
                                                    mDetailPlayer.isLearn = data.isLearn
                                                    mDetailPlayer.startPlayLogic()
                                                }

                                                override fun onFailure(code: Int, msg: String) {
                                                    showToast(msg)
                                                }
                                            })
                                }
                                StandardGSYVideoPlayer.CURRENT_STATE_PAUSE -> mDetailPlayer.onVideoResume()
                                StandardGSYVideoPlayer.CURRENT_STATE_PLAYING -> mDetailPlayer.onVideoPause()
                            }
                        }

                    }
                }
            }
        }

        //分享
        llShare.setOnClickListener {
            // The dialog gets the current catalog id and shareListener; sharing results arrive
            // through onActivityResult below.
            ShareDialog(this, courseInfoCatalogId, shareListener).show()
        }

        //下载
        llDownload.setOnClickListener {
            // Asks the server about the current id first, and the Boolean reply chooses which
            // message to show.
            val map = HashMap<String, Any>()
            map["id"] = courseInfoCatalogId
            MultimediaDetailsRepo().permissions(TAG, map,
                    object : ResultCallback<Boolean>(Boolean::class.java) {
                        override fun onSuccess(data: Boolean) {
                            // A false reply re-reads the download list and reports a cached copy;
                            // a true reply shows 已购买过.
                            if (!data) {
                                if (defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
                                    storageList = Gson().fromJson(
                                            defaultMMKV.decodeString(KvConstant.DOWNLOAD_STORAGE),
                                            object : TypeToken<ArrayList<CourseInfoCatalog>>() {}.type
                                    )
                                }

                                if (storageList != null) {
                                    for (i in 0 until storageList!!.size) {
                                        if (courseInfoCatalogId == storageList!![i].id.toString()) {
                                            // The loop does not break, so duplicate ids show one
                                            // toast each, and no match shows nothing.
                                            showToast("已缓存")
                                        }
                                    }
                                }
                            } else {
                                showToast("已购买过")
                            }
                        }
                    })
        }

        //点赞
        mCbLike.setOnClickListener {
            val map = HashMap<String, Any>()
            map["id"] = courseInfoCatalogId
            // CompoundButton toggles before the click listener runs, so the new state is sent:
            // unchecked to checked sends "1", and checked to unchecked sends "2", as a String.
            map["isCollect"] = "" + if (mCbLike.isChecked) {
                1
            } else {
                2
            }
            // On failure only a toast is shown; the checkbox keeps its toggled state and the count
            // label is not changed.
            MultimediaDetailsRepo().courseCollection(TAG, map,
                    object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                        override fun onSuccess(data: NoDataBean) {
                        }

                        override fun onFailure(code: Int, msg: String) {
                            showToast(msg)
                        }
                    })
        }
    }

    /**
     * Passed to every ShareDialog; all four callbacks are empty.
     */
    var shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        }

        override fun onCancel(platform: SHARE_MEDIA) {
        }
    }

    /**添加评论 */
    private fun initInputTextMsgDialog() {
        // Always leaves inputTextMsgDialog null, so the null check below is true and a new dialog
        // is made on every tap.
        dismissInputDialog()//先隐藏之前的输入框，然后显示软件盘
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = InputTextMsgDialog(this@VideoMultimediaDetailsActivity, R.style.dialog)
            inputTextMsgDialog?.setOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                override fun onTextSend(msg: String?) {
                    //提交聊天内容
                    if (msg!!.isNotEmpty()) {
                        val map = HashMap<String, Any>()
                        map["id"] = courseInfoCatalogId
                        map["content"] = msg
                        // The comment is posted with the current catalog id; success does nothing
                        // here, and failure shows the server message.
                        MultimediaDetailsRepo().courseAddComments(TAG, map,
                                object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                                    override fun onSuccess(data: NoDataBean) {
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        showToast(msg)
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

    //显示输入框
    private fun showInputTextMsgDialog() {
        // Called only from initInputTextMsgDialog right after the dialog was assigned, so it is
        // non-null here.
        inputTextMsgDialog!!.show()
    }

    //销毁输入框
    private fun dismissInputDialog() {
        // Dismisses only a showing dialog, then cancels it and drops the reference so the next
        // open builds a new one.
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog!!.isShowing) {
                inputTextMsgDialog!!.dismiss()
            }
            inputTextMsgDialog!!.cancel()
            inputTextMsgDialog = null
        }
    }

    /**选择不同速率 */
    private fun resolveTypeUI() {
        // The cycle is 1.0 → 1.5 → 2 → 0.25 → 1.0; exact Float comparison works because speed only
        // ever holds these literal values.
        if (speed == 1.0f) {
            speed = 1.5f
        } else if (speed == 1.5f) {
            speed = 2f
        } else if (speed == 2f) {
            speed = 0.25f
        } else if (speed == 0.5f) {
            speed = 0.50f
        } else if (speed == 0.25f) {
            speed = 1.0f
        }
        // Applies the new rate to the current playback; the second argument is passed as true.
        mDetailPlayer.setSpeedPlaying(speed, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Config changes reach the player only after it has been prepared and while isPause is
        // false.
        if (isPlay && !isPause) {
            mDetailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Progress is saved before GSYVideoManager pauses, while the player still reports its
        // current position.
        updPlay()
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    /**保存播放进度 */
    private fun updPlay() {
        // Logs the position in whole seconds, the same value sent as end below.
        LogUtils.e("sfa ", Math.floor(mDetailPlayer.currentPositionWhenPlaying / 1000.toDouble()))
        // A zero position, for example leaving before playback began, sends nothing to the server.
        if (mDetailPlayer.currentPositionWhenPlaying == 0L) {
            return
        }
        // Parses a fresh copy of the stored list and sets the matching entry's progress to the
        // position in milliseconds; courseInfoCatalogId.toInt throws if the id is not numeric.
        if (MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE) != null) {
            val list = Gson().fromJson<ArrayList<CourseInfoCatalog>>(
                    MMKV.defaultMMKV().decodeString(KvConstant.DOWNLOAD_STORAGE),
                    object : TypeToken<ArrayList<CourseInfoCatalog>>() {}.type
            )
            for (courseInfoCatalog in list) {
                if (courseInfoCatalog.id == courseInfoCatalogId.toInt()) {
                    courseInfoCatalog.progress = mDetailPlayer.currentPositionWhenPlaying.toFloat()
                    break
                }
            }
        }

        val map = HashMap<String, Any>()
        map["catalogId"] = courseInfoCatalogId
        // Milliseconds are turned into whole seconds as a Double; for example 83,750 ms gives
        // 83.0.
        map["end"] = Math.floor(mDetailPlayer.currentPositionWhenPlaying / 1000.toDouble())
        MultimediaDetailsRepo().playSave(TAG, map,
                object : ResultCallback<SaveBean>(SaveBean::class.java) {
                    override fun onSuccess(data: SaveBean) {

                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // All players are released before UPDATE_RECORD is posted to other subscribers.
        GSYVideoManager.releaseAllVideos()
        // Tells other subscribers that watch records may have changed.
        EventBus.getDefault().post(MessageEvent<Any>(EventConstant.UPDATE_RECORD))
    }

    /**
     * Builds the shared title bar with this screen's title and no extra actions.
     */
    override fun addCommonTitlebar(root: RelativeLayout): View {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(this, getString(R.string.multimedia_details_video), null, null)
        return commonTitleBar
    }

    override fun getLayoutResId(): Int = R.layout.fragment_video_multimedia_details

    /**
     * Returning true registers this activity so eventMain receives MessageEvents.
     */
    override fun isUseEventBus(): Boolean = true

    override fun eventMain(messageEvent: MessageEvent<*>) {
        when (messageEvent.requestCode) {
            // UPDATE_CATALOGID carries the chosen catalog id as a String; any other payload type
            // fails the cast.
            EventConstant.UPDATE_CATALOGID -> {
                //显示点击的视频
                courseInfoCatalogId = messageEvent.data as String

                var realPlayUrl = ""
                // courseInfoCatalogs is lateinit, so an event that arrives before the first
                // description response throws here.
                for (i in 0 until courseInfoCatalogs.size) {
                    val courseInfoCatalog: CourseInfoCatalog = courseInfoCatalogs[i]
                    if (courseInfoCatalog.id.toString() == courseInfoCatalogId) {
                        realPlayUrl = if (courseInfoCatalog.absolutePath != null && courseInfoCatalog.absolutePath != "") {
                            courseInfoCatalog.absolutePath
                        } else {
                            courseInfoCatalog.fileUrl
                        }
                    }
                }

                val map = HashMap<String, Any>()
                map["id"] = courseInfoCatalogId
                // Fetches the description for the id from the event; realPlayUrl was already
                // chosen from the old list before this reply.
                MultimediaDetailsRepo().catalogDescription(TAG, map,
                        object : ResultCallback<CourseDescBean>(CourseDescBean::class.java) {
                            override fun onSuccess(data: CourseDescBean) {
                                // The server's current index again replaces the selected entry, id
                                // and url, but the player below uses realPlayUrl, not url.
                                courseInfoCatalog = data.courseInfoCatalogs[data.courseInfoCatalogCurrentIndex]
                                courseInfoCatalogs = data.courseInfoCatalogs
                                courseInfoCatalogId = courseInfoCatalog.id.toString()
                                url = courseInfoCatalog.fileUrl
                                LogUtils.e("fafafasfwew", data)

                                mCbLike.isChecked = data.collectionStatus == 1//有态点赞
                                tvLike.text = "" + data.collectionCount//点赞数量

                                //外部辅助的旋转，帮助全屏
                                imageView = ImageView(this@VideoMultimediaDetailsActivity)
                                imageView.scaleType = ImageView.ScaleType.CENTER
                                GlideManager.loadImage(imageView.context, data.coverUrl, imageView)
                                // Replaces the previous OrientationUtils, which then gets no more
                                // calls from this activity.
                                orientationUtils = OrientationUtils(this@VideoMultimediaDetailsActivity, mDetailPlayer)
                                //初始化不打开外部的旋转
                                orientationUtils.isEnable = false
                                // Speed is not reset when the catalog changes, so the label and
                                // the next tap continue from the current speed.
                                mDetailPlayer.speedBtn.text = "" + speed + "倍"
                                mDetailPlayer.speedBtn.setOnClickListener({
                                    resolveTypeUI()
                                    mDetailPlayer.speedBtn.text = "" + speed + "倍"
                                })

                                LogUtils.e("fafafasfwew", url)
                                // The builder from initData is used again, so options not set here
                                // carry over; setSeekOnStart is not called again, and the player
                                // keeps its earlier start position.
                                gsyVideoOption.setThumbImageView(imageView)
                                        .setIsTouchWiget(true)
                                        .setRotateViewAuto(false)
                                        .setLockLand(false)
                                        .setAutoFullWithSize(false)
                                        .setShowFullAnimation(false)
                                        .setNeedLockFull(true)
                                        .setUrl(realPlayUrl)
                                        .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration -> }
                                        .setCacheWithPlay(false)
                                        .setVideoTitle(courseInfoCatalog.name)
                                        .setVideoAllCallBack(object : GSYSampleCallBack() {
                                            override fun onPrepared(url: String?, vararg objects: Any) {
                                                super.onPrepared(url, *objects)
                                                //开始播放了才能旋转和全屏
                                                orientationUtils.isEnable = true
                                                isPlay = true
                                            }

                                            override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                                                super.onQuitFullscreen(url, *objects)
                                                if (orientationUtils != null) {
                                                    orientationUtils.backToProtVideo()
                                                }
                                            }

                                            override fun onEnterFullscreen(url: String?, vararg objects: Any) {
                                                super.onEnterFullscreen(url, *objects)
                                            }
                                        })
                                        .setLockClickListener { view, lock ->
                                            if (orientationUtils != null) {
                                                //配合下方的onConfigurationChanged
                                                orientationUtils.isEnable = !lock
                                            }
                                        }.build(mDetailPlayer)

                            }
                        })
            }
        }
    }

    /**
     * Passes activity results to UMShareAPI so the share SDK can complete its flow and call
     * shareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
