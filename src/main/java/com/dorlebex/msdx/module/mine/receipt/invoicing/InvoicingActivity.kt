/*
 * Shows an invoice request form and submits it through MineRepo, taking the amount and order ids
 * from the launching intent's extras. initView binds the views and wires the listeners, and
 * initData then shows the amount, so initView must run first. The submit click checks three
 * required fields and builds a map mostly keyed like Invoicing's fields. It closes the screen once
 * the request succeeds.
 */
package com.dorlebex.msdx.module.mine.receipt.invoicing

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 * 申请开票
 */
class InvoicingActivity : AppBaseActivity() {

    lateinit var tvAmount: TextView

    lateinit var tvContent: TextView //发票内容
    lateinit var tvSubmit: TextView //提交申请

    lateinit var cbBusiness: CheckBox //单位
    lateinit var cbPersonal: CheckBox //个人

    lateinit var etContacts: EditText; //联系人信息
    lateinit var etRemarks: EditText; //备注
    lateinit var etTaxpayerNumber: EditText; //纳税人识别号
    lateinit var etPhone: EditText;  //联系电话
    lateinit var etTitle: EditText;  //发票抬头

    /**
     * Amount from the launching intent; it stays 0.0 until initData reads it, and it is sent
     * unchanged as the amount entry.
     */
    var money = 0.0f

    /**
     * 初始化数据
     */
    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        // A missing extra gives 0f, so the screen shows 0.0 and submits zero.
        money = intent.getFloatExtra(PARAM_MONEY, 0f)
        tvAmount.text = money.toString()
    }

    /**
     * 初始化界面
     */
    override fun initView(savedInstanceState: Bundle?) {

        tvAmount = findViewById(R.id.tv_amount)
        cbBusiness = findViewById(R.id.cb_business)
        cbPersonal = findViewById(R.id.cb_personal)
        tvContent = findViewById(R.id.tv_content)
        etContacts = findViewById(R.id.et_contacts)
        etRemarks = findViewById(R.id.et_remaks)
        etTaxpayerNumber = findViewById(R.id.et_taxpayer_number)
        etPhone = findViewById(R.id.et_phone)
        etTitle = findViewById(R.id.et_title)
        // Checking one box clears the other, which makes the pair act like radio buttons. The
        // cleared box's listener sees false and does nothing, so there is no loop. Unchecking a
        // box leaves both boxes clear.
        cbBusiness.setOnCheckedChangeListener { _, b ->
            if (b) {
                cbPersonal.isChecked = !b
            }
        }

        cbPersonal.setOnCheckedChangeListener { _, b ->
            if (b) {
                cbBusiness.isChecked = !b
            }
        }

        // Contacts, taxpayer number and title are checked in that order; the first empty one shows
        // its toast and stops the submit, while phone and remarks may be empty.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val map = HashMap<String, Any>()
            //联系人信息
            val contacts = etContacts.text.toString()
            //纳税人识别号
            val taxpayerNumber = etTaxpayerNumber.text.toString()
            //发票抬头
            val title = etTitle.text.toString()
            if (TextUtils.isEmpty(contacts)) {
                ToastUtils.showShort(getString(R.string.invoice_empty_contacts))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(taxpayerNumber)) {
                ToastUtils.showShort(getString(R.string.invoice_empty_taxpayerNumber))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showShort(getString(R.string.invoice_empty_title))
                return@setOnClickListener
            }
            map["amount"] = money
            map["contacts"] = contacts
            map["content"] = tvContent.text
            map["mediaType"] = 0
            map["remarks"] = etRemarks.text.toString()
            map["taxpayerIdNumber"] = taxpayerNumber
            map["telephone"] = etPhone.text.toString()
            map["titleComment"] = title
            // With neither box checked the type falls to 1; for example, a user who unchecks
            // personal and never ticks business submits as business.
            map["titleType"] = if (cbPersonal.isChecked) 0 else 1 //0--个人 1--单位
            map["userId"] = UserManager.getInstance().user.id
            // A missing extra becomes an empty array, so the orderIds key is always sent.
            map["orderIds"] = intent.getLongArrayExtra(PARAM_ORDER_IDS) ?: LongArray(0)
            MineRepo()
                .invoicing(TAG, map, object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
                    // Only success is handled here: it toasts and finishes the activity.
                    override fun onSuccess(data: NoDataBean) {
                        ToastUtils.showShort("提交成功")
                        finish()
                    }
                })
        }
    }

    override fun addCommonTitlebar(rlBaseRoot: RelativeLayout?): View {

        // apply sets up the bar with the invoicing title, and run returns that same bar as the
        // header view.
        CommonTitleBar(this, rlBaseRoot).apply {
            initTitleBar(
                this@InvoicingActivity,
                resources.getString(R.string.invoicing_title),
                null,
                null
            )
        }.run {
            return this
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_invoicing
    }

    companion object {
        /**
         * Extra keys that callers must use when starting this activity.
         */
        const val PARAM_MONEY = "money"
        const val PARAM_ORDER_IDS = "orderIds"
    }
}
