/*
 * Decides where the app goes at launch. It starts the push agent if permission was stored,
 * requests remote config, and saves a device id and the app version on first start. With a stored
 * user it loads that user's tags, or the full category tree if there are none, and opens the main
 * screen with them as JSON; any request error opens the login screen. Without a user it first
 * needs agreement in the protocol dialog, then loads the category tree and opens the main screen
 * with at most nine tags. Each route starts the next screen and then finishes this activity;
 * cancelling the dialog only finishes it.
 */
package com.dorlebex.msdx.module.account

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.constant.KvConstant
import com.dorlebex.msdx.entity.ChildNode
import com.dorlebex.msdx.entity.MyCategoryBean
import com.dorlebex.msdx.entity.UserBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultListCallback
import com.dorlebex.msdx.manager.AppManager
import com.dorlebex.msdx.manager.ConfigManager
import com.dorlebex.msdx.manager.UmengManager
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.label.LabelRepo
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.config.ConfigInfo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.tencent.mmkv.MMKV
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotifyClick
import com.umeng.message.entity.UMessage

class SplashActivity : AppBaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_splash

    /**
     * Category nodes received in getCategory are appended here and then walked from index 0.
     */
    var tags = ArrayList<ChildNode>()

    /**
     * Receives the launching intent in onCreate.
     */
    private val mNotificationClick: UmengNotifyClick = object : UmengNotifyClick() {
        protected override fun onMessage(msg: UMessage) {
            val raw: String = msg.raw.toString()

        }
    }

    override fun initData() {
        // The default of false means a fresh install does not start the push agent until the
        // permission flag has been stored.
        if (MMKV.defaultMMKV().decodeBool(KvConstant.ALLOW_PERMISSION,false)) {
            val mPushAgent = PushAgent.getInstance(this)
            //app启动
            mPushAgent.onAppStart()
        }
        //设置全面屏
        mStatusBarHelper.setBarStyleFullScreenWithStatus(true)
        // Runs without being waited on and has no error handler here, so routing never depends on
        // it; config is saved only on success.
        configInfo()
        //判断是不是首次启动app
        if (MMKV.defaultMMKV().decodeBool(KvConstant.FIRST_START, true)) {
            //保存设备唯一id
            MMKV.defaultMMKV().encode(KvConstant.UDID, AppManager.getInstance().generateUniqueId(this))
            //保存app版本号
            MMKV.defaultMMKV().encode(KvConstant.APP_VERSION, AppManager.getAppVersionCode(this))
        }
        // A stored user JSON selects the logged-in route; otherwise the protocol and guest route
        // runs.
        if (MMKV.defaultMMKV().decodeString(KvConstant.USER) != null) {
            val params: MutableMap<String, Any> = HashMap()
            params["userId"] = Gson().fromJson(MMKV.defaultMMKV().decodeString(KvConstant.USER), UserBean::class.java).id.toString()
            // Builds a per-user key name, for example user id 42 gives "download_storage42", and
            // sets it before any tag request returns.
            KvConstant.DOWNLOAD_STORAGE = "download_storage" + UserManager.getInstance().user.id
            LabelRepo().getMyTags(
                "",
                params,
                object : ResultListCallback<MyCategoryBean>(
                    MyCategoryBean::class.java
                ) {
                    override fun onSuccess(list: ArrayList<MyCategoryBean>) {
                        // An empty saved-tag list falls back to the full category tree.
                        if (list.size == 0) {
                            //获取分类数据
                            LabelRepo().category(
                                TAG,
                                HashMap(),
                                object : ResultListCallback<ChildNode>(
                                    ChildNode::class.java
                                ) {
                                    override fun onSuccess(list: ArrayList<ChildNode>) {
                                        // no categories either: the main screen with no tags, not a splash that stays
                                        val tList = ArrayList<MyCategoryBean>()
                                        if (list.size > 0) {
                                            var i = 0
                                            for (j in list.indices) {
                                                // orEmpty skips parents whose child list is null. i
                                                // runs across all parents, so parents with 2 and 3
                                                // children give indexes 0 to 4. There is no cap
                                                // here, and the owner id is parsed again from the
                                                // stored user for each entry.
                                                for (k in list[j].childNodes.orEmpty().indices) {
                                                    tList.add(
                                                        MyCategoryBean(
                                                            i,
                                                            list[j].childNodes[k].parentId,
                                                            list[j].childNodes[k].parentName,
                                                            list[j].childNodes[k].id,
                                                            list[j].childNodes[k].content,
                                                            Gson().fromJson(
                                                                MMKV.defaultMMKV().decodeString(KvConstant.USER),
                                                                UserBean::class.java
                                                            ).id
                                                        )
                                                    )
                                                    i++
                                                }
                                            }
                                        }
                                        // An empty tList is sent as "[]".
                                        StartActivityUtils.gotoMain(this@SplashActivity, 1, Gson().toJson(tList))
                                        finish()
                                    }

                                    // A failure of the fallback category request also sends the
                                    // user to login.
                                    override fun onError(code: Int, msg: String) {
                                        //登陆发生异常
                                        StartActivityUtils.gotoLogin(this@SplashActivity)
                                        finish()
                                    }
                                })
                        } else {
                            // The saved tags are passed on as received.
                            StartActivityUtils.gotoMain(this@SplashActivity, 1, Gson().toJson(list))
                            finish()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        //登陆发生异常
                        StartActivityUtils.gotoLogin(this@SplashActivity)
                        finish()
                    }
                })
        } else {
            // decodeBool without a default yields false for a missing key, so a new install shows
            // the protocol dialog.
            val isConfirmProtocol = MMKV.defaultMMKV().decodeBool(KvConstant.CONFIRM)
            val hasPermission = MMKV.defaultMMKV().decodeBool(KvConstant.ALLOW_PERMISSION)
            if (isConfirmProtocol) {
                val lastTag = MMKV.defaultMMKV().decodeLong(KvConstant.PERMISSION_DIALOG_TAG)
                // The window is one hour (3600000 ms). A lastTag of 0, meaning no dialog time was
                // ever recorded, gives isDelay false; a timestamp from 30 minutes ago gives true.
                val isDelay = lastTag > 0 && System.currentTimeMillis() - lastTag < 3600000L
                // The permission flag is stored as true only when it is unset and there is no
                // recent dialog timestamp; both branches go on to getCategory.
                if (!hasPermission && !isDelay) {
                    MMKV.defaultMMKV().encode(KvConstant.ALLOW_PERMISSION, true)
                    getCategory()
                } else {
                    getCategory()
                }
            } else {
                showPrivateDialog()
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed without a choice. Agreeing records CONFIRM and loads
     * categories; cancelling closes the splash without routing anywhere.
     */
    private fun showPrivateDialog() {
        var dialog: Dialog? = null
        val spannable = SpannableString("我们非常重视您的个人信息保护，关于个人信息收集和使用的详细信息，在使用示例APP前，请您认真查阅《隐私政策》和《用户协议》，您同意并接收全部条款后再使用我们的服务")
        // 48 and 54 are fixed character offsets into the literal, so any edit to the text must
        // move this range and the matching colour range below together.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                StartActivityUtils.gotoWebViewActivity(
                    this@SplashActivity,
                    "https://h5.demo-app.example/protocol?type=privacy",
                    "隐私协议"
                )
            }
        }, 48, 54, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#00d9cd")),
            48,
            54,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Second link range, 55 to 61, paired with the colour span that follows.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                StartActivityUtils.gotoWebViewActivity(
                    this@SplashActivity,
                    "https://h5.demo-app.example/protocol?type=service",
                    "服务协议"
                )
            }
        }, 55, 61, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#00d9cd")),
            55,
            61,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val view = View.inflate(this, R.layout.dialog_protocol, null)
        val tvInfo = view.findViewById<TextView>(R.id.tv_info)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvOk = view.findViewById<TextView>(R.id.tv_ok)
        // Without LinkMovementMethod, taps on the ClickableSpan ranges are not dispatched.
        tvInfo.movementMethod = LinkMovementMethod.getInstance()
        tvCancel.setOnClickListener {
            // dialog is assigned when show() returns, before any button can be tapped, so it is
            // non-null here.
            dialog?.dismiss()
            finish()
        }
        tvOk.setOnClickListener {
            dialog?.dismiss()
            //记录已同意协议
            MMKV.defaultMMKV().encode(KvConstant.CONFIRM, true)
            getCategory()
        }
        tvInfo.text = spannable
        // setCancelable(false) means Back and outside taps do nothing; only the two buttons close
        // it.
        dialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).show()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same launching intent is handed to both onCreate and onNewIntent of the handler.
        mNotificationClick.onCreate(this, intent)
        mNotificationClick.onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Guest route. Each entry uses -1 as its owner id instead of a user id.
     */
    private fun getCategory() {
        LabelRepo().category(
            "",
            HashMap(),
            object : ResultListCallback<ChildNode>(
                ChildNode::class.java
            ) {
                override fun onSuccess(list: ArrayList<ChildNode>) {
                    tags.addAll(list)
                    val tList = ArrayList<MyCategoryBean>()
                    var i = 0
                    // The label lets the break below leave both loops at once.
                    outer@ for (j in tags.indices) {
                        for (k in tags[j].childNodes.orEmpty().indices) {
                            tList.add(
                                MyCategoryBean(
                                    i,
                                    tags[j].childNodes[k].parentId,
                                    tags[j].childNodes[k].parentName,
                                    tags[j].childNodes[k].id,
                                    tags[j].childNodes[k].content,
                                    -1
                                )
                            )
                            // The pre-increment makes i the count of entries already added, so the
                            // loop stops after the ninth. For example, parents with 5 and 6
                            // children give all 5 from the first and 4 from the second.
                            if (++i == 9) {
                                break@outer
                            }
                        }
                    }
                    // tList may hold fewer than nine entries, or none.
                    StartActivityUtils.gotoMain(this@SplashActivity, 1, Gson().toJson(tList))
                    finish()
                }

                override fun onError(code: Int, msg: String) {
                    // no categories (no network): the main screen with no tags, as with an empty tree
                    StartActivityUtils.gotoMain(this@SplashActivity, 1, "[]")
                    finish()
                }
            })
    }

    private fun configInfo() {
        MineRepo().getConfigInfo(
            "",
            HashMap(),
            object : ResultCallback<ConfigInfo>(
                ConfigInfo::class.java
            ) {
                override fun onSuccess(data: ConfigInfo) {
                    ConfigManager.getInstance().saveConfig(data)
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array leaves allGranted true.
        var allGranted = true
        for (index in grantResults.indices) {
            // The first denial stops the scan.
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])
                allGranted = false
                break
            }
        }
        // 全部授权后才记录并初始化友盟
        if (allGranted) {
            // Only a full grant stores the flag and initialises the push SDK with the application
            // context.
            MMKV.defaultMMKV().encode(KvConstant.ALLOW_PERMISSION, true)
            UmengManager.init(application)
        }
        // The time is recorded whatever the outcome; initData's one-hour check reads it.
        MMKV.defaultMMKV().encode(
            KvConstant.PERMISSION_DIALOG_TAG,
            System.currentTimeMillis()
        )
        // Continues to the guest route whether or not permissions were granted.
        getCategory()
    }
}
