/*
 * Lists settings rows for account, cache clearing, version, about and logout. On opening, it asks
 * the server for the latest version to decide whether to show a marker on the version row. The
 * callback of checkAppVersion writes isNew and versionInfo, which the version row's click then
 * reads. An up-to-date app gets a toast; otherwise the stored VersionBean drives an UpdateAppUtils
 * download dialog. Logout asks the server first and, on success, clears the play list, cancels
 * PlayerService, clears the user and moves to the login screen.
 */
package com.dorlebex.msdx.module.mine.setting

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.MsdxApplication
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.VersionBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.AppManager
import com.dorlebex.msdx.manager.DownloadManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.main.MainActivity
import com.dorlebex.msdx.module.main.MainRepo
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.service.PlayerService
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar
import com.tencent.mmkv.MMKV
import java.util.HashMap
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class SettingActivity : AppBaseActivity() {
    /**
     * Marker beside the version row, assigned in initView; the version check callback shows or
     * hides it, so that callback must not run before initView.
     */
    lateinit var vDot :View
    /**
     * Starts false, so a click on the version row before the check answers takes the update branch
     * and then stops at the null versionInfo check.
     */
    private var isNew = false
    /**
     * Set only when the server reports a pending update; otherwise it stays null.
     */
    private var versionInfo: VersionBean? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.rl_setting_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clear_cache).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_version).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener(this)
        // Shows the installed version name with a V prefix, so 2.1.0 becomes V2.1.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getAppVersionName()
        vDot = findViewById(R.id.v_version_dot)
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        checkAppVersion()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v?.id
        if (id != null && id == R.id.rl_setting_account) {
            StartActivityUtils.gotoAccountSetting(this)
        } else if (id != null && id == R.id.rl_clear_cache) {
            val handler =
                Handler(Looper.getMainLooper())
            // Clears the app's internal cache; the success toast follows one second later.
            CleanUtils.cleanInternalCache()
            // The toast text does not depend on what cleanInternalCache returned; the toast shows
            // after the delay either way.
            val runnable = Runnable { Toast.makeText(this@SettingActivity, "清理成功", Toast.LENGTH_SHORT).show() }
            handler.postDelayed(runnable, 1000)
        } else if (id != null && id == R.id.rl_about) {
            StartActivityUtils.gotoAbout(this)
        } else if (id != null && id == R.id.tv_logout) {
            val repo = MineRepo()
            val empty = HashMap<String, Any?>()
            repo.logout(
                TAG,
                empty,
                object : ResultCallback<Any>(
                    Any::class.java
                ) {
                    // Only success is handled. The cancel command reaches PlayerService before the
                    // user is cleared and the main screen closed, and unlike account deletion,
                    // this activity is not finished here.
                    override fun onSuccess(data: Any) {
                        val mmkv = MMKV.defaultMMKV()
                        mmkv.remove(KvConstant.PLAY_LIST_ITEM)
                        //通知service
                        val service = Intent(
                            this@SettingActivity,
                            PlayerService::class.java
                        )
                        service.putExtra("param_state_type", PlayerService.TYPE_CANCEL)
                        startService(service)
                        UserManager.getInstance().clear()
                        ActivityUtils.finishActivity(MainActivity::class.java)
                        StartActivityUtils.gotoLoginActivity(
                            this@SettingActivity
                        )
                    }
                })
        } else if (id != null && id == R.id.rl_version) {
            // isNew is true when the check found no newer version or the release is in approval.
            if (isNew) {
                ToastUtils.showShort("当前已经是最新版本！")
            } else {
                // Reached before the check answers or when it never stored a bean; the click then
                // does nothing.
                if (versionInfo == null) return
                // Builds the update dialog from the stored VersionBean, whose title is the update
                // string followed by the server's version number.
                UpdateAppUtils.init(MsdxApplication.getInstance())
                UpdateAppUtils.getInstance()
                    .apkUrl(versionInfo?.versionUploadUrl!!)
                    .updateTitle(resources.getString(R.string.common_upd_app) + versionInfo?.versionNumber)
                    .updateContent(versionInfo?.versionNotes!!)
                    .uiConfig(
                        UiConfig().apply {
                            uiType = "PLENTIFUL"
                            cancelBtnText = resources.getString(R.string.common_upd_app_cancel)
                            updateLogoImgRes = R.mipmap.ic_launcher_round
                            updateBtnBgRes = R.drawable.selector_login_btn
                            titleTextColor = Color.BLACK
                            titleTextSize = 15F
                            contentTextColor = resources.getColor(R.color.biank333)
                        }
                    )
                    .updateConfig(UpdateConfig().apply {
                        // The update is forced only when updateTypeCode is exactly 1; any other
                        // code makes it optional.
                        force = versionInfo?.updateTypeCode == 1
                        checkWifi = true
                        needCheckMd5 = true
                        showNotification = true
                        notifyImgRes = R.mipmap.ic_launcher_round
                        showDownloadingToast = true
                        // The save folder is the download manager's version path with the
                        // installed version name appended, and the file is named after that same
                        // installed version name.
                        apkSavePath =
                            DownloadManager.getInstance().versionPath + AppManager.getAppVersionName(
                                MsdxApplication.getInstance()
                            )
                        apkSaveName = AppManager.getAppVersionName(this@SettingActivity)
                    }).update()
            }
        }
    }

    override fun addCommonTitlebar(parentView: RelativeLayout): View {
        val titleView = CommonTitleBar(this, parentView)
        titleView.initTitleBar(this, resources.getString(R.string.setting_title), null, null)
        return titleView
    }

    private fun checkAppVersion() {
        // Exceptions thrown while starting the request are caught and dropped, so isNew and
        // versionInfo keep their starting values.
        try {
            val repo = MainRepo()
            val empty = HashMap<String, Any>()
            repo.checkAppVersion(
                TAG,
                empty,
                object : ResultCallback<VersionBean>(VersionBean::class.java) {
                    override fun onSuccess(data: VersionBean) {

                        val serverVersion = data.versionNumber
                        val appVersionName = AppManager.getAppVersionName(this@SettingActivity)
                        // Versions are compared part by part, so 1.3.0 is newer than 1.2.10. A
                        // part that is not a number throws NumberFormatException inside the
                        // callback.
                        Log.d("版本判斷：", "server:$serverVersion ; client:$appVersionName")
                        // A result of zero or more marks the app as current and skips every later
                        // check.
                        if (AppManager.compareVersion(appVersionName, serverVersion) >= 0) {
                            isNew = true
                            vDot.visibility = View.GONE
                            return
                        }
                        // Only the value 1 counts here; any other value goes on to the
                        // isCurrentVersion test.
                        if (data.isInApproval() == 1) {
                            //审核期间不提示更新
                            isNew = true
                            vDot.visibility = View.GONE
                            return
                        }
                        // Only a value of 0 keeps the bean for the update dialog. For example, 0
                        // shows the marker and lets the version row open the dialog, while 1 hides
                        // the marker and makes the row show the up-to-date toast.
                        if (data.isCurrentVersion() == 0) {
                            versionInfo = data
                            isNew = false
                        } else {
                            isNew = true
                        }
                        // By this point isNew has been decided above; this just mirrors it onto
                        // the marker.
                        if (isNew) {
                            vDot.visibility = View.GONE
                        } else {
                            vDot.visibility = View.VISIBLE
                        }
                    }
                })
        } catch (e: Exception) {
        }
    }
}
