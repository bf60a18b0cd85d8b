/*
 * Shows the user's profit summary: withdrawable, total and withdrawn income, yesterday's income
 * and a percentage text. initView binds the value views and makes the activity the click listener
 * for five views. initData requests the figures from MineRepo, and its callback writes them into
 * those views. onClick either opens another screen through StartActivityUtils or explains a figure
 * in a dialog, and the title bar's right label opens the card package.
 */
package com.dorlebex.msdx.module.mine.profit

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import java.util.HashMap

class MyProfitActivity : AppBaseActivity() {

    /**
     * Bound in initView; the request callback in initData writes into them, so touching one before
     * initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var tvWithdrawValue: TextView
    lateinit var tvWithdrawAll: TextView
    lateinit var tvWithdrawFinish: TextView
    lateinit var tvYesterdayProfitValue: TextView
    lateinit var tvYesterdayPlayValue: TextView

    override fun initView(savedInstanceState: Bundle?) {
        tvWithdrawValue = findViewById(R.id.tv_withdraw_value)
        tvWithdrawAll = findViewById(R.id.tv_withdraw_all)
        tvWithdrawFinish = findViewById(R.id.tv_withdraw_finish)
        tvYesterdayProfitValue = findViewById(R.id.tv_yesterday_profit_value)
        tvYesterdayPlayValue = findViewById(R.id.tv_yesterday_play_value)

        // The activity is the listener for these five views; onClick tells them apart by id.
        findViewById<TextView>(R.id.tv_widthdraw).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_earnings).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_withdraw).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_profit_calculation).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yesterday_play_tip).setOnClickListener(this)
    }


    override fun initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white)
        // Sends the profit request with an empty parameter map, tagged with TAG; the views keep
        // their layout text until onSuccess runs, and no failure handling is overridden here.
        MineRepo().currentProfit(
            TAG,
            HashMap(),
            object : ResultCallback<ProfitData>(
                ProfitData::class.java
            ) {
                override fun onSuccess(data: ProfitData) {
                    data.run {
                        tvWithdrawValue.text = pickUpIncome.toString()
                        tvWithdrawAll.text = allIncome.toString()
                        tvWithdrawFinish.text = pickUpEdIncome.toString()
                        // Float.toString gives the display text, so yesterdayIncome 12.5 shows as
                        // "+12.5" and 3 shows as "+3.0".
                        tvYesterdayProfitValue.text = "+" + yesterdayIncome.toString()
                        // Shows persent as given, or "0%" when it is null, the same text as the
                        // ProfitData default.
                        if (persent != null) {
                            tvYesterdayPlayValue.text = persent
                        } else {
                            tvYesterdayPlayValue.text = "0%"
                        }
                    }
                }
            })

    }

    override fun addCommonTitlebar(bottom: RelativeLayout): View? {
        return CommonTitleBar(this, bottom).apply {
            this.initTitleBar(
                this@MyProfitActivity,
                resources.getString(R.string.profit_title),
                resources.getString(R.string.profit_card_bag),
                View.OnClickListener {
                    StartActivityUtils.gotoCardPackage(this@MyProfitActivity)
                }
            )
        }
    }

    override fun onClick(v: View?) {
        // super.onClick runs first for every click; a null view or an unlisted id then does
        // nothing more here.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_widthdraw -> {
                StartActivityUtils.gotoMonthWithdraw(this)
            }
            R.id.cl_earnings -> {
                StartActivityUtils.gotoEarningRecord(this)
            }
            R.id.cl_withdraw -> {
                StartActivityUtils.gotoWithdrawRecord(this)
            }
            R.id.tv_profit_calculation -> {
                showTipDialog(
                    getString(R.string.profit_calculation_method),
                    getString(R.string.profit_calculation_value)
                )
            }
            R.id.tv_yesterday_play_tip -> {
                showTipDialog(
                    getString(R.string.profit_yesterday_play_method),
                    getString(R.string.profit_yesterday_play_tip_value)
                )
            }
        }
    }

    /**
     * Shows a dialog with the given title and message and one OK button that only closes it.
     */
    fun showTipDialog(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(getString(R.string.ok)) { dialog, _ -> dialog?.dismiss() }
            .show()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_profit
    }
}
