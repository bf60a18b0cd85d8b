/*
 * Shows the current user's invoice records in a vertical list and offers a button that opens the
 * order screen. initView binds the views. initData then builds the adapter, attaches it to the
 * RecyclerView and requests the list from MineRepo for the signed-in user. On success, the
 * returned invoices are passed to the adapter. Taps reach onClick and are routed by view id.
 */
package com.dorlebex.msdx.module.mine.receipt

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.utils.StartActivityUtils
import com.dorlebex.msdx.widget.CommonTitleBar

class ReceiptActivity : AppBaseActivity() {
    private lateinit var mRv: RecyclerView
    private lateinit var tvInvoicing: TextView
    private lateinit var adapter: ReceiptAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_receipt
    }

    override fun addCommonTitlebar(root: RelativeLayout?): View {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(this,
            resources.getString(R.string.receipt_title),
            resources.getString(R.string.receipt_often_info),
            object : View.OnClickListener {
                override fun onClick(v: View?) {

                }

            })
        return commonTitleBar
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRv = findViewById(R.id.rv_receipt)
        tvInvoicing = findViewById(R.id.tv_invoicing)

        // The activity itself is the listener, so this tap is handled by the onClick override
        // below.
        tvInvoicing?.setOnClickListener(this)
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
         // mRv must already be bound by initView, because it is a lateinit field and reading it
         // unset throws.
         adapter = ReceiptAdapter(this, R.layout.item_receipt)
        mRv?.layoutManager = LinearLayoutManager(this@ReceiptActivity,RecyclerView.VERTICAL,false)
        mRv?.adapter = adapter

        val hashMap = HashMap<String, Any>()
        // The user id is sent as a string, not a number.
        hashMap.put("userId",UserManager.getInstance().user.id.toString())
        MineRepo().tickList(TAG,hashMap,object : ResultCallback<ReceiptData>(ReceiptData::class.java){
            override fun onSuccess(data: ReceiptData) {
                adapter.addList(data.invoices)
            }

        })

    }

    override fun onClick(v: View?) {
        // The base class handles the click first; only then is the invoicing tap routed here.
        super.onClick(v)
        when(v?.id){
            R.id.tv_invoicing->{
                StartActivityUtils.gotoOrder(this)
            }
        }
    }

}
