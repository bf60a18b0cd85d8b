/*
 * Lets the user move their account to a new phone number in two steps: request an SMS code for the
 * typed number, then submit the number with that code. getCode sends the number through
 * AccountRepo.sendYZM and starts a countdown on the get-code view. submit sends the number and
 * code through MineRepo.changePhone, and on success it stops the countdown and closes the screen.
 * Both steps check only that their fields are not empty.
 */
package com.dorlebex.msdx.module.mine.account

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.account.AccountRepo
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.CountDownTimerUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class ChangePhoneActivity : AppBaseActivity() {
    lateinit var etPhone: EditText
    lateinit var etCode: EditText
    lateinit var tvGetCode: TextView
    lateinit var btOk: Button
    /**
     * lateinit, so it must be created before getCode or submit call start or cancel.
     */
    lateinit var timer: CountDownTimerUtils

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        // The countdown is bound to tvGetCode, so this relies on initView having already assigned
        // that lateinit field.
        timer = CountDownTimerUtils(tvGetCode, 60 * 1000, 1000)
    }

    override fun initView(savedInstanceState: Bundle?) {
        etPhone = findViewById(R.id.et_phone)
        etCode = findViewById(R.id.et_code)
        tvGetCode = findViewById(R.id.tv_get_code)
        btOk = findViewById(R.id.bt_ok)

        tvGetCode.setOnClickListener(this)
        btOk.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_get_code -> getCode()
            R.id.bt_ok -> submit()
        }
    }

    /**
     * Only emptiness is checked, so any non-empty text, such as "123", is sent as the phone
     * number.
     */
    fun getCode() {
        var phone = etPhone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getString(R.string.setting_chagne_phone))
            return
        }
        var map: HashMap<String, Any> = HashMap<String, Any>()
        map.put("telephone", phone)
        // The success callback is empty, so nothing on screen changes when the server accepts the
        // request.
        AccountRepo().sendYZM(TAG,
            map,
            object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                override fun onSuccess(data: NoDataBean) {

                }
            })
        // The countdown starts as soon as the request is sent, without waiting for the server's
        // reply.
        timer.start()
    }

    /**
     * The number is checked first and then the code, with one toast per missing field, and no
     * request is made until both are non-empty.
     */
    fun submit() {
        var phone = etPhone.text.toString()
        var code = etCode.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getString(R.string.setting_chagne_phone))
            return
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(getString(R.string.input_code))
            return
        }
        var map: HashMap<String, Any> = HashMap<String, Any>()
        // The number goes under "newPhone", while getCode sends it under "telephone".
        map.put("newPhone", phone)
        map.put("smsCode", code)
        MineRepo().changePhone(TAG,
            map,
            object : ResultCallback<Any>(Any::class.java) {
                override fun onSuccess(data: Any) {
                    ToastUtils.showShort(getString(R.string.setting_change_success))
                    // The countdown is cancelled before the screen closes, so it stops running.
                    timer.cancel()
                    finish()
                }
            })
    }
    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val bar = CommonTitleBar(this, root)
        bar.initTitleBar(
            this,
            getString(R.string.setting_change_phone),
            null,
            null
        )
        return bar
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_phone
    }


}
