/*
 * Shows a list of bank names fetched from the server and hands the tapped name back to the screen
 * that opened it. The adapter is created in initView, and initData fills it from getAllBank; when
 * a row is tapped, the activity sets RESULT_OK with the name under BankName and finishes.
 */
package com.dorlebex.msdx.module.mine.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

import java.util.HashMap

class AllBankListActivity : AppBaseActivity () {
    companion object{
        /**
         * The extra key shared with AddCardActivity, which reads the picked name with it.
         */
        const val BankName = "bankName"
    }

    lateinit var rvBank:RecyclerView
    lateinit var adapter:BankListAdapter
    override fun getLayoutResId(): Int {
        return R.layout.activity_all_bank_list
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val commonTitleBar = CommonTitleBar(this,root)
        commonTitleBar.initTitleBar(this,getString(R.string.bank_list_title),null,null)
        return commonTitleBar
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        // Each returned name is appended to the adapter one at a time, and an empty array leaves
        // the list empty.
        MineRepo().getAllBank(TAG,HashMap<String,Any>(),object : ResultCallback<Array<String>>(Array<String>::class.java){
            override fun onSuccess(data: Array<String>) {
                for(item in data){
                    adapter.addItem(item)
                }
            }

        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        rvBank = findViewById(R.id.rv_bank_list)
        rvBank.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        adapter = BankListAdapter(this,R.layout.item_bank_name)
        rvBank.adapter = adapter
        adapter.setOnItemClickListener(object : BankListAdapter.ClickListener{
            // The adapter's item at the tapped position becomes the result, so rows must map
            // one-to-one to the names added in initData.
            override fun onClick(v: View?, pos: Int) {
                val intent = Intent()
                intent.putExtra(BankName,adapter.getItem(pos))
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        })
    }
}
