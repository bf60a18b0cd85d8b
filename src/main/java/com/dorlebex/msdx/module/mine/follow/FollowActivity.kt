/*
 * Shows the signed-in user's followed users in a vertical list, with an empty-state panel when
 * none come back. The base activity is expected to call initView before initData, because initData
 * uses the lateinit list and panel views bound there. initData attaches the adapter and requests
 * the list for the current user's id. The success callback appends the returned rows and shows or
 * hides the panel.
 */
package com.dorlebex.msdx.module.mine.follow

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 * 我关注的用户列表
 */
class FollowActivity : AppBaseActivity() {
    private lateinit var mRv: RecyclerView
    private lateinit var adapter: FollowAdapter
    private lateinit var emptyData:LinearLayout
    override fun initData() {
        mStatusBarHelper.setBarStyle(R.color.white)
        adapter = FollowAdapter(this, R.layout.item_follow)
        mRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRv.adapter = adapter
        val map = hashMapOf<String, Any>()
        // The request carries only the current user's id, read from UserManager at the moment
        // initData runs.
        map["userId"] = UserManager.getInstance().user.id
        MineRepo().myFollowList(
            TAG,
            map,
            object : ResultCallback<FollowData>(FollowData::class.java) {
                override fun onSuccess(data: FollowData) {
                    adapter.addList(data.follows)
                    // The panel is hidden only when at least one follow is returned; a null or
                    // empty list leaves it showing.
                    if(data.follows != null && data.follows.size!=0){
                        emptyData.visibility =View.GONE
                    }else{
                        emptyData.visibility =View.VISIBLE
                    }
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRv = findViewById(R.id.rv)
        emptyData = findViewById(R.id.ll_empty_data)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_follow
    }

    /**
     * Builds the shared title bar with the follow-list title and returns it for the base activity
     * to place in the root layout.
     */
    override fun addCommonTitlebar(root: RelativeLayout): View {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(this, resources.getString(R.string.follow_title), null, null)
        return commonTitleBar
    }
}
