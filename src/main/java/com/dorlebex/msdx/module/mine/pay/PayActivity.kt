/*
 * A payment screen that reads a course tag id and an amount from the launching intent, shows the
 * amount, and lets the user choose Alipay or WeChat through two checkboxes kept mutually
 * exclusive. On submit it asks MineRepo to create a payment and passes the returned string on. For
 * Alipay, the string goes to PayTask on a worker thread, and the result comes back through
 * mHandler. For WeChat, the string is parsed as JSON into a PayReq and sent through wxApi, and the
 * outcome arrives later as an event-bus message. Both paths open the order page on success.
 */
package com.dorlebex.msdx.module.mine.pay

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 充值
 */
class PayActivity : AppBaseActivity() {
    companion object {
        //课程标签ID
        const val PARAM_ID = "id"
        //充值金额
        const val PARAM_AMOUNT = "amount"
    }

    /**
     * 支付金额
     */
    lateinit var tvAmount: TextView
    lateinit var clWechat: ConstraintLayout
    lateinit var clAliPay: ConstraintLayout
    lateinit var cbWechat: CheckBox
    lateinit var cbAlipay: CheckBox
    /**
     * Holds the intent's value, or 0 when the extra is missing, so it is never null by the time
     * submit runs.
     */
    var courseTagId: Int? = 0
    var amountValue: Float? = 0f

    /**
     * Turning on the event bus is what lets eventMain receive the WeChat payment result.
     */
    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun initData() {
        // The WeChat API is created and registered here, so wxPay depends on initData having run.
        // tvAmount must already be bound by initView.
        appId = resources.getString(R.string.WECHAT_APPID)
        mStatusBarHelper.setBarStyle(R.color.white)
        wxApi = WXAPIFactory.createWXAPI(this, appId, false) //根据自己项目需求而定
        wxApi.registerApp(appId)
        //获取传递的课程标签跟充值金额
        courseTagId = intent.getIntExtra(PARAM_ID, 0)
        amountValue = intent.getFloatExtra(PARAM_AMOUNT, 0f)
        // The amount is treated as hundredths; for example, an extra of 1990 is shown as ￥19.9.
        tvAmount.text = "￥" + amountValue!! / 100
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvAmount = findViewById(R.id.tv_amount_value)
        clWechat = findViewById(R.id.cl_wechat)
        clAliPay = findViewById(R.id.cl_alipay)
        cbWechat = findViewById(R.id.cb_wechat)
        cbAlipay = findViewById(R.id.cb_alipay)
        findViewById<Button>(R.id.bt_submit).setOnClickListener(this)
        clWechat.setOnClickListener(this)
        clAliPay.setOnClickListener(this)
        // Checking one box unchecks the other, and unchecking one checks the other. The second
        // listener then sets a value that is already in place, so the two listeners do not loop.
        cbWechat.setOnCheckedChangeListener { _, checked ->
            cbAlipay.setChecked(!checked)
        }
        cbAlipay.setOnCheckedChangeListener { _, checked ->
            cbWechat.setChecked(!checked)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cl_wechat ->{
                // Tapping a row only checks its box, and the checkbox listeners clear the other
                // box.
                cbWechat.isChecked = true
            }
            R.id.cl_alipay ->{
                cbAlipay.isChecked = true
            }
            R.id.bt_submit ->{
                // 2 = 支付宝, 3 = 微信
                var payType  =  if (cbAlipay.isChecked) 2 else 3
                var map  = HashMap<String,Any>()
                courseTagId?.let { map.put("courseTagId", it) }
                map.put("payType",payType)
                // The same success string is read as an Alipay order string or as WeChat JSON,
                // depending on the payType sent.
                MineRepo().pay(TAG,map,object : ResultCallback<String>(String::class.java){
                    override fun onSuccess(data: String) {
                        if(payType == 2){
                            aliPay(data)
                        }else{
                            wxPay(data)
                        }
                    }
                })
            }
        }
    }

    override fun addCommonTitlebar(rlContainer: RelativeLayout): View {
        val bar = CommonTitleBar(this, rlContainer)
        bar.initTitleBar(
            this,
            getString(R.string.pay_title), null, null
        )
        return bar
    }

    fun aliPay(orderInfo:String) {
        Log.d("支付信息",orderInfo)
        // payV2 blocks while the Alipay flow runs, so it is run on a new thread. Its result map is
        // handed to mHandler so it can be handled on the thread that created the handler.
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private val SDK_PAY_FLAG = 1
    private val SDK_AUTH_FLAG = 2
    /**
     * The handler is created during construction on the activity's thread, so it processes
     * messages on that thread's looper.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult.result // 同步返回需要验证的信息
                    Log.d("支付结果：",msg.obj.toString())
                    // Any status other than 9000 is only logged, and the user stays on this
                    // screen.
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        StartActivityUtils.gotoMyOrder(this@PayActivity) //跳转到订单页面
                    }
                }
            }
        }
    }

    //-------------------------------------------------------微信支付---------------------------------------------------------
    lateinit var wxApi: IWXAPI
    private var appId: String? = null

    // 调用微信支付
    fun wxPay(wechatPayStr: String) {
        val gson = Gson()
        // The JSON field values are copied one for one into the PayReq, including the paySign
        // value that becomes req.sign.
        val wxPayResult = gson.fromJson<WeChatPayInfo>(wechatPayStr, WeChatPayInfo::class.java)
        val req = PayReq()
        req.appId = wxPayResult.appId
        req.partnerId = wxPayResult.partnerid
        req.prepayId = wxPayResult.prepayid
        req.packageValue = wxPayResult.packageValue
        req.nonceStr = wxPayResult.nonceStr
        req.timeStamp = wxPayResult.timeStamp
        req.sign = wxPayResult.paySign
        Log.d("WXPayEntryActivity",wxPayResult.toString())
        wxApi.sendReq(req)
    }

    override fun eventMain(messageEvent: MessageEvent<*>) {
        super.eventMain(messageEvent)
        // Request codes other than 7 get no extra handling here beyond the base class call.
        when(messageEvent.requestCode){
            // 微信支付成功
            7 ->{
                StartActivityUtils.gotoMyOrder(this) //跳转到订单页面
            }
        }
    }
}
