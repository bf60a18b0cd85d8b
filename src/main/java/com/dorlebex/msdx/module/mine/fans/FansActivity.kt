/*
 * Shows the logged-in user's fans in a vertical list and lets each row's button follow or unfollow
 * that fan. initView looks up the list and empty-state views, then initData attaches FansAdapter
 * and calls getList. getList fetches the fans and replaces the adapter's rows. Tapping a row's
 * button calls doFollow, which sends the request and, on success, reloads the whole list and calls
 * Task.getUserSpace for the current user.
 */
package com.dorlebex.msdx.module.mine.fans

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.NoDataBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.account.AccountRepo
import com.dorlebex.msdx.module.mine.MineRepo
import com.dorlebex.msdx.task.Task
import com.dorlebex.msdx.widget.CommonTitleBar

import java.util.HashMap

class FansActivity :AppBaseActivity() {

    /**
     * mRv and emptyData are assigned in initView, and reading them earlier throws
     * UninitializedPropertyAccessException, so initView must run before initData.
     */
    private lateinit var mRv:RecyclerView
    private lateinit var adapter: FansAdapter
    lateinit var emptyData:LinearLayout

    override fun initData() {

        mStatusBarHelper.setBarStyle(R.color.white)
        mRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        // FansAdapter binds each row's follow button to doFollow.
        adapter = FansAdapter(this,R.layout.item_fans)

        mRv.adapter = adapter

        getList()
    }

    fun doFollow(item:ItemFans){
        val map = HashMap<String,Any>()
        // the fan, the same user the row's avatar opens
        map["followedUserId"] = item.userId
        // A row with status 0 sends action 2, and any other status, for example 1, sends action 1,
        // matching the two button styles FansAdapter draws.
        map["action"] = if(item.status==0) 2 else 1
        map["userId"] = UserManager.getInstance().user.id


        AccountRepo().dofollow(TAG,map,object :ResultCallback<NoDataBean>(NoDataBean::class.java){
            override fun onSuccess(data: NoDataBean) {

                // Only success is handled: refetching the list redraws the row from the server's
                // new status, because ItemFans is immutable and is not changed in place.
                getList()
                Task.getUserSpace(UserManager.getInstance().user.id)
            }
        })



    }

    fun getList(){

        var map = HashMap<String,Any>()
        map["userId"] = UserManager.getInstance().user.id
        MineRepo().myFansList(TAG,map,object :ResultCallback<FansData>(FansData::class.java){
            override fun onSuccess(data: FansData) {
                // Clearing first makes each fetch replace the rows rather than append to them. The
                // placeholder shows when follows is null or empty.
                adapter.clear()
                adapter.addList(data.follows)
                if(data.follows!=null && data.follows.size!=0){
                    emptyData.visibility = View.GONE
                }else{
                    emptyData.visibility = View.VISIBLE
                }
            }
        })
    }


    override fun initView(savedInstanceState: Bundle?) {

        mRv = findViewById<RecyclerView>(R.id.rv)
        emptyData= findViewById(R.id.ll_empty_data)
    }

    override fun addCommonTitlebar(com_title_bar: RelativeLayout): View? {
        val commonTitleBar = CommonTitleBar(this, com_title_bar)
        commonTitleBar.initTitleBar(this, resources.getString(R.string.fans_title),null,null)
        return commonTitleBar
    }

    override fun getLayoutResId(): Int {


        return R.layout.activity_fans
    }

}
