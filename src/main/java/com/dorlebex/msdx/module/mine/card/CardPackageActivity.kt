/*
 * Lists the user's bank cards and reloads them after a card is added. initData sets up the
 * vertical list and its adapter before it requests data, so the adapter already exists when the
 * callback uses it. Tapping the add text opens the add-card screen with REQUEST_CODE.
 * onActivityResult fetches the list again when that screen returns RESULT_OK.
 */
package com.dorlebex.msdx.module.mine.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

import java.util.HashMap

/**
 * 我的银行卡 */
class CardPackageActivity : AppBaseActivity() {
    var isPersonal = false
    lateinit var rvCard: RecyclerView
    lateinit var adapter: CardListAdapter
    /**
     * Request code 100 links the add-card launch to the result check in onActivityResult.
     */
    val REQUEST_CODE = 100

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        rvCard.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CardListAdapter(this, R.layout.item_bank)
        rvCard.adapter = adapter
        getData()
    }

    /**
     * Sends the card list request with an empty parameter map. The callback overrides only
     * onSuccess, so failures are not handled here.
     */
    fun getData() {
        val mineRepo = MineRepo()
        val param = HashMap<String, Any>()
        mineRepo.myBankList(
            TAG,
            param,
            object : ResultCallback<CardData>(CardData::class.java) {
                override fun onSuccess(bean: CardData) {
                    // Clearing before adding replaces the rows instead of appending to them, so a
                    // reload after adding a card shows no duplicates.
                    adapter.clear()
                    adapter.addList(bean.myBanks)
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvCard = findViewById(R.id.rv_bank)
        val tv = findViewById<TextView>(R.id.tv_add_card)
        tv.setOnClickListener {
            StartActivityUtils.gotoAddCard(this, REQUEST_CODE)
        }
    }

    override fun addCommonTitlebar(rlLayout: RelativeLayout): View? {
        val view = CommonTitleBar(this, rlLayout)
        view.initTitleBar(
            this, getString(R.string.card_title),
            null, null
        )
        return view
    }

    override fun getLayoutResId(): Int = R.layout.activity_card_package

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add, or a result for a different request code, leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getData()
        }
    }
}
