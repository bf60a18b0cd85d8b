/*
 * The main screen hosts four bottom tabs, a mini-player card for background playback, and a
 * post-launch update and VIP-account check. initView must run before initData, because initData
 * clicks rgBottom, and the radio listener set in initView reads the fragLists that initData fills.
 * Tab changes go through navigateItem, which sends logged-out users to login for the learn and
 * mine tabs. The card is first restored from MMKV, then driven by PlayInfo events in onEvent, and
 * its taps send intents to PlayerService. One second after initData, checkAppVersion either shows
 * an update dialog or falls through to isShowVipDialog.
 */
package com.dorlebex.msdx.module.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.gson.Gson
import com.dorlebex.msdx.MsdxApplication
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.CourseInfoCatalog
import com.dorlebex.msdx.entity.FragItems
import com.dorlebex.msdx.entity.VersionBean
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.AppManager
import com.dorlebex.msdx.manager.ConfigManager
import com.dorlebex.msdx.manager.DownloadManager
import com.dorlebex.msdx.manager.OneKeyManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.category.CategoryFragment
import com.dorlebex.msdx.module.homepage.HomePageFragment
import com.dorlebex.msdx.module.learn.LearnFragment
import com.dorlebex.msdx.module.mine.MineFragment
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.config.ConfigInfo
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsActivity
import com.dorlebex.msdx.module.play.PlayInfo
import com.dorlebex.msdx.service.PlayerService
import com.dorlebex.msdx.utils.Calculation
import com.dorlebex.msdx.utils.StartActivityUtils
import com.tencent.mmkv.MMKV

import java.util.HashMap

import listener.OnBtnClickListener

import model.UiConfig
import model.UpdateConfig

import org.greenrobot.eventbus.Subscribe

import update.UpdateAppUtils

class MainActivity : AppBaseActivity() {
    /**
     * The order of entries matters: initView's listener reads indexes 0 to 3 and expects find,
     * category, learn and mine in that order.
     */
    private val fragLists = mutableListOf<FragItems>()
    private lateinit var rgBottom: RadioGroup
    private lateinit var cvPlay: CardView
    private lateinit var tvPlayTitle: TextView
    private lateinit var ivIcon: ImageView
    private lateinit var ivPlayState: ImageView
    private lateinit var ivPlayCancel: ImageView
    /**
     * This is the id that a card tap passes to MultimediaDetailsActivity, taken from the saved
     * catalog item or the latest PlayInfo event; it stays 0 if neither exists.
     */
    private var playId = 0
    /**
     * It starts at 1, so the first tap on a restored card sends TYPE_START; onEvent sets it to 0,
     * 1 or 3.
     */
    private var playState = 1
    lateinit var defaultMMKV: MMKV

    /**
     * This is a playback position saved by an earlier session; the play tap uses it for one seek
     * and then clears it.
     */
    private var playInfo: PlayInfo?=null

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white)
        defaultMMKV = MMKV.defaultMMKV()
        val mine = MineFragment()
        val homePage = HomePageFragment(intent.getStringExtra("labelListStr"))
        // Clearing is needed because eventMain re-runs initData on LOGOUT; without it,
        // navigateItem would match the first, stale entries and show the old fragments.
        fragLists.clear()
        fragLists.add(FragItems(R.id.i_find, homePage))
        fragLists.add(FragItems(R.id.i_category, CategoryFragment()))
        val learn = LearnFragment()
        fragLists.add(FragItems(R.id.i_learn, learn))
        fragLists.add(FragItems(R.id.i_mine, mine))
        (rgBottom.getChildAt(0) as RadioButton).performClick()

        // The mine fragment's callback switches to the third tab, i_learn, on the sub-page of its
        // code (1 collection, 2 cache).
        mine.setOnCallListener {
            (rgBottom.getChildAt(2) as RadioButton).performClick()
            learn.selectTab(it)
        }

        // The config request runs asynchronously and only success is handled; the result is stored
        // in ConfigManager.
        configInfo()

        // The version check is posted on a new Handler each time initData runs, so a LOGOUT also
        // schedules another check.
        Handler(Looper.getMainLooper()).postDelayed({ checkAppVersion() }, 1000L)

        // The saved catalog item shows the card with its name and id but does not change the
        // play-state icon or playState.
        val playListMsg = MMKV.defaultMMKV().decodeString(KvConstant.PLAY_LIST_ITEM)
        if (!TextUtils.isEmpty(playListMsg)) {
            val courseInfoCatalog = Gson().fromJson(playListMsg, CourseInfoCatalog::class.java)
            cvPlay.visibility = View.VISIBLE
            tvPlayTitle.text = courseInfoCatalog.name
            playId = courseInfoCatalog.id
        }

        val playInfoStr = MMKV.defaultMMKV().decodeString(KvConstant.PLAY_INFO_POSITION)
        if ((!TextUtils.isEmpty(playInfoStr))){
            playInfo = Gson().fromJson(playInfoStr, PlayInfo::class.java)
        }

        // The network callback registered here is released in onDestroy.
        OneKeyManager.getInstance().setActivity(this)
        OneKeyManager.getInstance().registerNetworkCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // 1500 ms after each resume, if no user is logged in, OneKeyManager is pointed at this
        // activity and its SDK is initialised if it reports itself unavailable.
        Handler(Looper.getMainLooper()).postDelayed({
            if (UserManager.getInstance().user==null){
                OneKeyManager.getInstance().setActivity(this)
                if (!OneKeyManager.getInstance().isSdkAvailable) OneKeyManager.getInstance().sdkInit()
            }
        },1500)
    }

    private fun checkAppVersion() {
        try {
            // An exception thrown while the request is issued is swallowed, and then neither the
            // update dialog nor the VIP check runs.
            MainRepo().checkAppVersion(TAG, HashMap(), object : ResultCallback<VersionBean>(VersionBean::class.java) {
                override fun onSuccess(data: VersionBean) {
                    val serverVersion = data.versionNumber
                    val currentVersion = AppManager.getAppVersionName(this@MainActivity)
                    // Version names are compared part by part, so 1.3.0 is newer than 1.2.10. A
                    // part that is not a number makes parseInt throw, and then no dialog and no
                    // VIP check run.
                    Log.d("版本判斷：", "server:$serverVersion ; client:$currentVersion")
                    // When the installed version is at least the server version, the method
                    // returns before isShowVipDialog, so no VIP check runs on this path; a version
                    // still in approval returns the same way.
                    if (AppManager.compareVersion(currentVersion, serverVersion) >= 0) return
                    if (data.isInApproval == 1) return//正在审核
                    // Non-forced updates are throttled: the time of the last cancel is stored
                    // under the version number as key, and the prompt is skipped for 604,800,000
                    // ms (7 days). For example, a cancel 3 days ago gives 259,200,000 ms, which is
                    // under the limit, so the method returns.
                    if (data.updateTypeCode != 1) {
                        val lastPromptTime = MMKV.defaultMMKV()
                            .decodeLong(data.versionNumber, 0)
                        val currentTime = System.currentTimeMillis()
                        if (lastPromptTime > 0 && currentTime - lastPromptTime < 7 * 24 * 60 * 60 * 1000L) return
                    }
                    // The dialog is shown only when isCurrentVersion is 0; any other value leads
                    // to the VIP check instead.
                    if (data.isCurrentVersion == 0) {
                        //出现新版本更新
                        val context: Context = MsdxApplication.getInstance()
                        UpdateAppUtils.init(context)
                        val uiConfig = UiConfig()
                        uiConfig.uiType = "PLENTIFUL"
                        uiConfig.cancelBtnText = resources.getString(R.string.common_upd_app_cancel)
                        uiConfig.updateLogoImgRes = R.mipmap.ic_launcher_round
                        uiConfig.updateBtnBgRes = R.drawable.selector_login_btn
                        uiConfig.titleTextColor = Color.BLACK
                        uiConfig.titleTextSize = 15F
                        uiConfig.contentTextColor = resources.getColor(R.color.biank333)
                        val updateConfig = UpdateConfig()
                        // Forced mode matches updateTypeCode 1, the same case that skipped the
                        // 7-day throttle above.
                        updateConfig.isForce = data.updateTypeCode == 1
                        updateConfig.isCheckWifi = true
                        updateConfig.isNeedCheckMd5 = true
                        updateConfig.isShowNotification = true
                        updateConfig.notifyImgRes = R.mipmap.ic_launcher_round
                        updateConfig.isShowDownloadingToast = true
                        // Both the folder and the file name use the installed version name, not
                        // the server's versionNumber.
                        updateConfig.apkSavePath =
                            DownloadManager.getInstance().versionPath + AppManager.getAppVersionName(
                                context
                            )
                        updateConfig.apkSaveName = AppManager.getAppVersionName(context)
                        UpdateAppUtils.getInstance()
                            .apkUrl(data.versionUploadUrl)
                            .updateTitle(
                                resources.getString(
                                    R.string.common_upd_app
                                ) + data.versionNumber
                            )
                            .updateContent(data.versionNotes)
                            .uiConfig(uiConfig)
                            .updateConfig(updateConfig)
                            .setCancelBtnClickListener(object:OnBtnClickListener{
                                // Cancelling records the current time under the version number
                                // key, which feeds the 7-day check above.
                                override fun onClick(): Boolean {
                                    MMKV.defaultMMKV().encode(data.versionNumber,System.currentTimeMillis())
                                    return false
                                }
                            })
                            .update()
                    } else {
                        // 不需要更新
                        isShowVipDialog()
                    }
                }

                // A failed version request still runs the VIP check.
                override fun onError(code: Int, msg: String) {
                    isShowVipDialog()
                }

            })
        } catch (_: Exception) {
        }
    }


    /**
     * Nothing happens unless APP_VERSION was stored before, since -1 marks it as absent. After
     * that, isVip runs in one of three cases. First, when the stored version code is below the
     * installed one, for example 12 stored against 13. Second, on the first pass where FIRST_START
     * is still true, which is then set to false. Third, when the logged-in user's telephone equals
     * CURRENT_ACCOUNT; because the default is that same telephone, a missing key counts as a
     * match.
     */
    private fun isShowVipDialog() {
        // 1.首开次
        if (defaultMMKV.decodeInt(
                KvConstant.APP_VERSION,
                -1
            ) != -1
        ) {
            //2.版本更新
            if (defaultMMKV.decodeInt(KvConstant.APP_VERSION) < AppManager.getAppVersionCode(
                    this
                )
            ) {
                isVip()
                return
            }
            //3.首次冷启动 存储当前账号
            else if (defaultMMKV.decodeBool(KvConstant.FIRST_START, true)) {
                defaultMMKV.encode(KvConstant.FIRST_START, false)//存储当前冷启动完成
                isVip()
                return
            }
            //获取上一次账号
            if (UserManager.getInstance().user==null) return
            else if (defaultMMKV.decodeString(
                    KvConstant.CURRENT_ACCOUNT,
                    UserManager.getInstance().user.telephone
                ) == UserManager.getInstance().user.telephone
            ) {
                isVip()
            }
        }
    }

    /**
     * Only a logged-in user whose isVip is 0 has their telephone stored as CURRENT_ACCOUNT; a VIP
     * user leaves the stored account unchanged.
     */
    private fun isVip() {
        if (UserManager.getInstance().user==null) return
        if (UserManager.getInstance().user.isVip==0) defaultMMKV.encode(
            KvConstant.CURRENT_ACCOUNT,
            UserManager.getInstance().user.telephone
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        rgBottom = findViewById(R.id.rg_bottom)
        // The listener fires only when the checked button changes, so tapping the tab that is
        // already selected does not navigate again.
        rgBottom.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.i_find -> navigateItem(fragLists[0].resId)
                R.id.i_category -> navigateItem(fragLists[1].resId)
                R.id.i_learn -> navigateItem(fragLists[2].resId)
                R.id.i_mine -> navigateItem(fragLists[3].resId)

            }
        }
        cvPlay = findViewById(R.id.cv_play)
        tvPlayTitle = findViewById(R.id.tv_notification_title)
        ivIcon = findViewById(R.id.iv_notification_icon)
        ivPlayState = findViewById(R.id.iv_notification_play_state)
        ivPlayCancel = findViewById(R.id.iv_notification_cancel)

        // The shared intent below is sent on every tap; only its state type depends on playState.
        ivPlayState.setOnClickListener {
            val intent = Intent(this, PlayerService::class.java)
            // playState 1 means paused, so a tap sends TYPE_START; any other state, 0 or 3,
            // sends TYPE_PAUSE.
            if (playState == 1) {
                intent.putExtra("param_state_type", PlayerService.TYPE_START)

                // When a saved position exists, TYPE_START is sent first, and 500 ms later a
                // seek (TYPE_UPDATE_POSITION) is sent with position as a fraction of duration, e.g. 30 of 120 gives
                // 0.25. playInfo is then cleared so the seek happens once.
                if (playInfo!=null) Handler(Looper.getMainLooper()).postDelayed({
                    // a second tap within the 500 ms queued a second seek; the first one took playInfo
                    if (playInfo == null) return@postDelayed
                    val toIntent = Intent(this, PlayerService::class.java)
                    toIntent.putExtra("param_state_type", PlayerService.TYPE_UPDATE_POSITION)
                    val position = Calculation.divToFloat(playInfo!!.position.toFloat(), playInfo!!.duration!!)
                    toIntent.putExtra("param_play_postion",position)

                    // From API 26, startForegroundService is needed to start a service outside the
                    // foreground, and the service must then call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(toIntent)
                    } else {
                        startService(toIntent)
                    }
                    playInfo = null
                },500)

            } else {
                intent.putExtra("param_state_type", PlayerService.TYPE_PAUSE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        }
        // Cancel uses plain startService on every API level; the card itself is hidden only when
        // onEvent receives state 4.
        ivPlayCancel.setOnClickListener {
            val intent = Intent(this, PlayerService::class.java)
            intent.putExtra("param_state_type", PlayerService.TYPE_CANCEL)
            startService(intent)
        }
        // PARAM_FROM_SERVICE marks the detail screen as opened from the playing item; playId is 0
        // if nothing was restored or received.
        cvPlay.setOnClickListener {
            val intent = Intent(this, MultimediaDetailsActivity::class.java)
            intent.putExtra(MultimediaDetailsActivity.PARAM_ID, playId)
            intent.putExtra(MultimediaDetailsActivity.PARAM_FROM_SERVICE, true)
            startActivity(intent)
        }
    }


    /**
     * The method scans fragLists for the first entry with a matching resId; return@forEach only
     * skips the entries that don't match. It returns true after the first match and false if none
     * matches. The radio listener ignores the result.
     */
    private fun navigateItem(menuId: Int):Boolean {
        fragLists.forEach {
            if (menuId != it.resId) return@forEach
            if (UserManager.getInstance().user != null) changeFragment(R.id.frameLayout, it.fragment)
            else {
                when (it.resId) {
                    R.id.i_learn, R.id.i_mine -> StartActivityUtils.gotoLogin(this)
                    else -> changeFragment(R.id.frameLayout, it.fragment)
                }
            }
            return true
        }
        return false
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The first key-down of back returns false without reaching super and calls AppManager.exit
        // instead of the default finish. Other keys, repeats and key-ups go through super.
        return if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 && event.keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.exit(this)
            false
        } else super.dispatchKeyEvent(event)
    }



    private fun configInfo(){
        // The config request has no error handler, so a failure leaves ConfigManager unchanged.
        MineRepo().getConfigInfo(TAG, HashMap(), object : ResultCallback<ConfigInfo>(ConfigInfo::class.java){
            override fun onSuccess(data: ConfigInfo) {
                ConfigManager.getInstance().saveConfig(data)
            }
        })
    }

    /**
     * Events are mapped to the card as follows. States 0 and 3 show the card with its title and
     * the zanting icon and store the state. States 1 and 2 show the icon_bofang icon and set
     * playState to 1, leaving visibility as it is. State 4 only hides the card. Any other value is
     * ignored.
     */
    @Subscribe
    fun onEvent(playInfo: PlayInfo){
        if (playInfo.state==0){
            cvPlay.visibility = View.VISIBLE
            tvPlayTitle.text = playInfo.name
            playId = playInfo.playId
            ivPlayState.setImageResource(R.drawable.zanting)
            playState = 0
        } else if (playInfo.state==1){
            ivPlayState.setImageResource(R.drawable.icon_bofang)
            playId = playInfo.playId
            playState = 1
        } else if (playInfo.state==3){
            cvPlay.visibility = View.VISIBLE
            ivPlayState.setImageResource(R.drawable.zanting)
            tvPlayTitle.text = playInfo.name
            playId = playInfo.playId
            playState = 3
        } else if (playInfo.state==4){
            cvPlay.visibility = View.GONE
        } else if (playInfo.state==2){
            ivPlayState.setImageResource(R.drawable.icon_bofang)
            playId = playInfo.playId
            playState = 1
        }
    }

    override fun eventMain(messageEvent: MessageEvent<*>) {
        super.eventMain(messageEvent)
        // LOGOUT re-runs initData, which clears and rebuilds fragLists and clicks the
        // first tab again.
        if (messageEvent.requestCode == EventConstant.LOGOUT){
            initData()
        }
    }

    override fun isUseEventBus(): Boolean = true

    /**
     * This releases the network callback registered in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        OneKeyManager.getInstance().unregisterNetworkCallback(this)
    }

}
