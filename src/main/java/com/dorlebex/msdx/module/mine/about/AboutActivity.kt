/*
 * Shows the installed version name and three clickable rows, all handled by one onClick that
 * dispatches by view id. The version row asks the server for version information through MainRepo.
 * The service and privacy rows open fixed web pages through StartActivityUtils. When the reply
 * says the installed build is not current and the app is not under approval, it fills a UiConfig
 * and an UpdateConfig and hands them, with the download URL, to UpdateAppUtils to show the update
 * prompt.
 */
package com.dorlebex.msdx.module.mine.about

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorlebex.msdx.MsdxApplication
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.VersionBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.AppManager
import com.dorlebex.msdx.manager.DownloadManager
import com.dorlebex.msdx.module.main.MainRepo
import com.dorlebex.msdx.utils.PackageUtils
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import model.UiConfig
import model.UpdateConfig

import update.UpdateAppUtils

class AboutActivity : AppBaseActivity() {
    /**
     * Nullable and filled in initView, so it is null until initView has run.
     */
    var tvVersion: TextView? = null
    /**
     * Fixed addresses for the two agreement pages, each opened with its own localized page title.
     */
    private val USER_SERVICE: String = "https://h5.example/protocol?type=service"
    private val USER_PRIVACY: String = "https://h5.example/protocol?type=privacy"

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The three rows share this activity as their listener, so each new row needs a matching
        // branch in onClick.
        findViewById<ConstraintLayout>(R.id.cl_version)
            .setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_user_service)
            .setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.cl_user_privacy)
            .setOnClickListener(this)
        tvVersion = findViewById(R.id.tv_version)
        tvVersion?.run {
            // The version is shown with a "V" prefix, so a version name of 2.3.1 appears as
            // "V2.3.1".
            text = "V" + PackageUtils.getVersionName(this@AboutActivity)
        }

        tvVersion?.setOnClickListener(this@AboutActivity)
    }

    override fun onClick(v: View?) {
        // The base class handling runs first, and ids with no branch below do nothing more.
        super.onClick(v)
        when (v?.id) {
            R.id.cl_version -> checkAppVersion()
            R.id.cl_user_service -> StartActivityUtils.gotoWebViewActivity(
                this,
                USER_SERVICE,
                getString(R.string.user_service)
            )
            R.id.cl_user_privacy -> StartActivityUtils.gotoWebViewActivity(
                this,
                USER_PRIVACY,
                getString(R.string.user_privacy)
            )
        }
    }

    /**
     * 检测版本
     */
    private fun checkAppVersion() {
        // An empty parameter map is sent, and the reply comes back asynchronously to the anonymous
        // callback, which reads resources from this activity.
        MainRepo().checkAppVersion(TAG, HashMap<String, Any>(), object : ResultCallback<VersionBean>(
            VersionBean::class.java
        ) {
            override fun onSuccess(data: VersionBean) {
                // While the server reports the app as under approval, the check ends silently,
                // even when a newer version exists.
                if (data.isInApproval == 1) {
                    return
                }
                // Only a value of 0 leads to the prompt, and any other value ends the check with
                // nothing shown.
                if (data.isCurrentVersion == 0) {
                    // UpdateAppUtils is initialised with the application instance before
                    // getInstance is called.
                    UpdateAppUtils.init(MsdxApplication.getInstance())
                    var updateAppUtils = UpdateAppUtils.getInstance()
                    var uiConfig: UiConfig = UiConfig()
                    uiConfig.uiType = "PLENTIFUL"
                    uiConfig.cancelBtnText = resources.getString(R.string.common_upd_app_cancel)
                    uiConfig.updateLogoImgRes = R.mipmap.ic_launcher_round
                    uiConfig.updateBtnBgRes = R.drawable.selector_login_btn
                    uiConfig.titleTextColor = Color.BLACK
                    uiConfig.titleTextSize = 15f
                    uiConfig.contentTextColor = resources.getColor(R.color.biank333)
                    var updateConfig: UpdateConfig = UpdateConfig()
                    // For example, isInApproval 0, isCurrentVersion 0 and updateTypeCode 1 give a
                    // forced update, while any other updateTypeCode leaves force false.
                    updateConfig!!.force = data.updateTypeCode == 1
                    updateConfig!!.checkWifi = true
                    updateConfig!!.isNeedCheckMd5 = true
                    updateConfig!!.showNotification = true
                    updateConfig!!.notifyImgRes = R.mipmap.ic_launcher_round
                    updateConfig!!.showDownloadingToast = true
                    // The download directory and the version name are joined with plain
                    // concatenation, so any separator between them has to come from
                    // getVersionPath.
                    updateConfig!!.apkSavePath = (DownloadManager.getInstance()
                        .getVersionPath() + AppManager.getAppVersionName(MsdxApplication.getInstance()))
                    updateConfig!!.apkSaveName =
                        AppManager.getAppVersionName(this@AboutActivity)
                    // The title is the localized prefix followed by versionNumber, the body is
                    // versionNotes, and update() comes last, after every setting is in place.
                    updateAppUtils
                        .apkUrl(data.versionUploadUrl)
                        .updateTitle(resources.getString(R.string.common_upd_app) + data.versionNumber)
                        .updateContent(data.versionNotes)
                        .uiConfig(uiConfig)
                        .updateConfig(updateConfig)
                        .update()
                }
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        // The title bar shows the about title, and null is passed for the other two arguments.
        val bar = CommonTitleBar(this, root)
        bar.initTitleBar(
            this,
            getString(R.string.setting_about),
            null,
            null
        )
        return bar
    }
}
