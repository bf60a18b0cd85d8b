/*
 * Shows the signed-in user's VIP subscriptions as a vertical list under a title bar. initView
 * creates the RecyclerView and its VipListAdapter, then initData fills the adapter from
 * UserManager's vipList. initData therefore depends on initView having run first, or reading the
 * lateinit adapter throws.
 */
package com.dorlebex.msdx.module.mine.vip

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.widget.CommonTitleBar

class VipListActivity : AppBaseActivity() {
    lateinit var rv: RecyclerView
    lateinit var adapter: VipListAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_vip_list
    }

    override fun addCommonTitlebar(root: RelativeLayout): View {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(this, "Vip有效期", null, null)
        return commonTitleBar
    }

    override fun initData() {
        // Adds the list already held by UserManager; no request is made here.
        adapter.addList(UserManager.getInstance().vipList)
    }

    override fun initView(savedInstanceState: Bundle?) {
        rv = findViewById(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = VipListAdapter(this, R.layout.list_vip_card_item)
        rv.adapter = adapter
    }
}
