/*
 * Lets the user request a withdrawal of a caller-supplied amount to a bound bank card. initData
 * shows PARAM_AMOUNT and PARAM_DATA, prefills the amount field and loads the cards through
 * MineRepo. A successful return from the add-card screen reloads the cards, and submit sends the
 * first card with the date and typed amount.
 */
package com.dorlebex.msdx.module.mine.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.module.mine.card.CardData
import com.dorlebex.msdx.module.mine.card.ItemCard
import com.dorlebex.msdx.utils.StartActivityUtils

class WithdrawActivity : AppBaseActivity() {
    lateinit var llcard: LinearLayout
    /**
     * Value of PARAM_DATA, which is null if the extra is absent; submit then leaves out the date
     * parameter.
     */
    var date: String? = null
    /**
     * Cards from the latest myBankList response. It stays null until the first load returns, and
     * submit treats that the same as having no card.
     */
    var bankList: List<ItemCard>? = null
    /**
     * Tags the add-card request so onActivityResult can recognise its result.
     */
    val REQUEST_CODE = 100

    override fun getLayoutResId(): Int {
        return R.layout.activity_withdraw
    }

    companion object {
        const val PARAM_AMOUNT: String = "param_amount"
        const val PARAM_DATA: String = "param_data"
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.main_color)
        val tv_withdraw_title = findViewById(R.id.tv_withdraw_title) as TextView
        val tv_withdraw_value = findViewById(R.id.tv_withdraw_value) as TextView
        // A missing extra falls back to 0f, so both views show "0.0"; for 12.5f they show "12.5".
        tv_withdraw_value.text = intent.getFloatExtra(PARAM_AMOUNT, 0f).toString()
        val et_withdraw_amount = findViewById(R.id.et_withdraw_amount) as EditText
        et_withdraw_amount.setText(intent.getFloatExtra(PARAM_AMOUNT, 0f).toString())

        date = intent.getStringExtra(PARAM_DATA)
        tv_withdraw_title.text = date + "可提现金额"
        getData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        llcard = findViewById(R.id.ll_card)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_add_card).setOnClickListener { StartActivityUtils.gotoAddCard(this@WithdrawActivity, REQUEST_CODE) }
        findViewById<Button>(R.id.bt_submit).setOnClickListener { submit() }
    }

    fun submit() {
        // Only the first card of the latest list is sent.
        val itemCard = bankList?.firstOrNull()
        if (itemCard == null) {
            ToastUtils.showShort("请绑定银行卡！")
            return
        }
        val params = HashMap<String, Any>()
        date?.let {
            params["date"] = it
        }

        params["bankCard"] = itemCard.bankCardNo
        // Sent as the field's raw text, so any edit to the prefilled value is what gets submitted.
        params["amount"] = findViewById<EditText>(R.id.et_withdraw_amount).text.toString()

        MineRepo().withdraw(TAG, params, object : ResultCallback<NoDataBean>(NoDataBean::class.java) {
            override fun onSuccess(data: NoDataBean) {
                ToastUtils.showShort("提现申请已提交")
                finish()
            }

        })
    }

    fun getData() {
        MineRepo().myBankList(TAG, HashMap(), object : ResultCallback<CardData>(CardData::class.java) {
            override fun onSuccess(data: CardData) {
                // Clearing first stops a reload after adding a card from duplicating rows.
                llcard.removeAllViews()
                bankList = data.myBanks
                for (bank in data.myBanks) {
                    val view = View.inflate(this@WithdrawActivity, R.layout.item_bank_widthdraw, null)
                    val tv_bank_title = view.findViewById(R.id.tv_bank_title) as TextView
                    val tv_card_type = view.findViewById(R.id.tv_card_type) as TextView
                    val tv_card_no = view.findViewById(R.id.tv_card_no) as TextView

                    tv_bank_title.text = bank.bankName
                    // A bankCardType of 2 gets the credit label, and any other value gets the
                    // debit label.
                    tv_card_type.text = if (bank.bankCardType == 2) getString(R.string.card_type_credit) else
                        getString(R.string.card_type_debit)
                    tv_card_no.text = bank.bankCardNo
                    llcard.addView(view)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a reload; a cancelled add-card screen leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getData()
        }
    }
}
