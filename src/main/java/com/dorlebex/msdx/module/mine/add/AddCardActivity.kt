/*
 * Runs a two-page form for adding a bank card: page one (cl1) and page two (cl2) are swapped by
 * showPage1 and showPage2, with step recording which page is shown. The bank field opens
 * AllBankListActivity for a result and shows the returned name. Submitting chains two MineRepo
 * calls: verifySms first, then addBank. When addBank succeeds, the screen cancels the code timer,
 * shows a toast and finishes with RESULT_OK.
 */
package com.dorlebex.msdx.module.mine.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.CountDownTimerUtils
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import java.util.HashMap

class AddCardActivity: AppBaseActivity() {

    /**
     * The same code is passed to gotoAllBankList and checked in onActivityResult, so the bank
     * picker's reply is told apart from other results.
     */
    val REQUEST_CODE = 100
    /**
     * Value 1 means cl1 is visible and bt_next opens page two; value 2 means cl2 is visible,
     * bt_next submits, and the back key returns to page one.
     */
    var step = 1//步骤 一共2步
    lateinit var cl1:ConstraintLayout
    lateinit var cl2:ConstraintLayout
    lateinit var etName:EditText
    lateinit var etNo:EditText
    lateinit var tvBankValue:TextView
    lateinit var etPhone:EditText
    lateinit var etCode:EditText
    lateinit var tvGetCode:TextView
    lateinit var btNext:Button
    /**
     * Holds the last name the picker returned and is read only in onActivityResult; submit sends
     * the label text instead.
     */
    var bankNameStr:String? = null
    lateinit var timer:CountDownTimerUtils

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_card
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val commonTitleBar = CommonTitleBar(this,root)
        commonTitleBar.initTitleBar(this,getString(R.string.add_title),null,null)
        return commonTitleBar
    }


    /**
     * timer is lateinit and is assigned only here, so getSMSCode and submit's success path need
     * this method to have run first.
     */
    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        cl2.visibility = View.GONE
        cl1.visibility = View.VISIBLE
        // Built over the get-code view with 60000 and 1000; it is started on each code request and
        // cancelled only after the card is added.
        timer= CountDownTimerUtils(tvGetCode,60000,1000)
    }

    /**
     * The activity itself is the click listener for all three views, so every tap goes through
     * onClick.
     */
    override fun initView(savedInstanceState: Bundle?) {
        cl1 = findViewById(R.id.cl1)
        cl2 =findViewById(R.id.cl2)
        etName=findViewById(R.id.et_name)
        etNo = findViewById(R.id.et_no)
        tvBankValue = findViewById(R.id.tv_bank_value)
        etPhone = findViewById(R.id.et_phone)
        etCode = findViewById(R.id.et_code)
        tvGetCode = findViewById(R.id.tv_get_code)
        btNext = findViewById(R.id.bt_next)
        tvBankValue.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        btNext.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_bank_value->{//选择银行列表
                StartActivityUtils.gotoAllBankList(this,REQUEST_CODE)
            }
            R.id.tv_get_code->{//获取验证码
                getSMSCode()
            }
            R.id.bt_next->{
                // For example, the first tap on bt_next only switches to page two, and a second
                // tap while on page two calls submit.
                if(step == 1){
                    showPage2()
                }else{
                    submit()
                }
            }
        }
    }

    //发送短信验证码
    fun getSMSCode() {
        val map = HashMap<String,Any>()
        // The phone text is sent exactly as typed; this method does no checks on it.
        map["telephone"] = etPhone.text.toString()
        // The success callback does nothing, and the timer starts right after the request is sent
        // rather than when a reply comes back.
        MineRepo().addBankSms(TAG,map,object : ResultCallback<Any>(Any::class.java){
            override fun onSuccess(data: Any) {

            }
        })
        timer.start()
    }

    /**
     * addBank is sent only from inside verifySms's onSuccess, so the card is never added unless
     * the code check succeeds first.
     */
    fun submit(){
        val map = HashMap<String,Any>()
        map["telephone"] = etPhone.text.toString()
        map["smsCode"] = etCode.text.toString()
        MineRepo().verifySms(TAG,map,object : ResultCallback<Any>(Any::class.java){
            override fun onSuccess(data: Any) {
                // This map shadows the outer one and carries the card fields, not the SMS code.
                val map = HashMap<String,Any>()
                map["bankCardNo"] = etNo.text.toString()
                // The label's text is sent, so if the picker returned an empty name, the hint
                // string shown there is sent as the bank name.
                map["bankName"] = tvBankValue.text.toString()
                map["telephone"] = etPhone.text.toString()
                map["cardHolder"] = etName.text.toString()
                MineRepo().addBank(TAG,map,object : ResultCallback<Any>(Any::class.java){
                    override fun onSuccess(data: Any) {
                        timer.cancel()
                        ToastUtils.showShort(getString(R.string.add_bank_success))
                        // Tells the screen that opened this one that a card was added.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                })
            }

        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On step 2 the back key returns to step 1 and is used up there.
        if (keyCode == KeyEvent.KEYCODE_BACK && step == 2) {
            showPage1()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showPage2(){
        step = 2
        cl1.visibility = View.GONE
        cl2.visibility = View.VISIBLE
        // The button text is the same on both pages; only step decides what a tap does.
        btNext.text = getString(R.string.ok)
    }

    fun showPage1(){
        step = 1
        cl1.visibility = View.VISIBLE
        cl2.visibility = View.GONE
        btNext.text = getString(R.string.ok)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any reply that carries an Intent updates the label, and a
        // reply without one leaves it unchanged.
        if(requestCode == REQUEST_CODE && data != null){//从选择银行列表的回调
            bankNameStr = data.getStringExtra(AllBankListActivity.BankName)
            // A null or empty name puts the hint back instead of a blank label.
            if(TextUtils.isEmpty(bankNameStr)){
                tvBankValue.text = getString(R.string.add_card_name_hint)
            }else{
                tvBankValue.text = bankNameStr
            }
        }
    }

}
