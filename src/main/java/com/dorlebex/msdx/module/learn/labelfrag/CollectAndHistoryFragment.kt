/*
 * Pages through the play log or the collection, chosen by type, with SmartRefreshLayout. Pull-down
 * reloads page 1, pull-up asks for the next page, and updateData sends the request through
 * LearnRepo. Results build up in mCollections, the same list the adapter was given, and the
 * no-data view shows while it is empty. An event with the matching request code resets to page 1
 * and reloads.
 */
package com.dorlebex.msdx.module.learn.labelfrag

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment
import com.dorlebex.msdx.constant.EventConstant
import com.dorlebex.msdx.entity.CollectAndHistoryBean
import com.dorlebex.msdx.entity.MyCollection
import com.dorlebex.msdx.event.MessageEvent
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.manager.UserManager
import com.dorlebex.msdx.module.learn.LearnRepo
import com.dorlebex.msdx.module.learn.labelfrag.adapter.CollectAndHistoryAdapter
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 学习记录（myPlayLogs）或我的收藏（collection）的分页列表；
 * 学习记录在 UPDATE_RECORD、收藏在 UPDATE_COLLECT 时从第一页重新加载
 */
class CollectAndHistoryFragment(private val type: Int = TYPE_HISTORY) : AppBaseFragment() {

    companion object {
        const val TYPE_HISTORY = 0
        const val TYPE_COLLECTION = 1
    }

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var rlNoData: LinearLayout
    private lateinit var mAdapter: CollectAndHistoryAdapter
    private val mCollections = ArrayList<MyCollection>()
    /**
     * Page index starting at 1. Refresh and events set it back to 1, and load-more raises it
     * before the request is sent.
     */
    private var pageNum = 1
    private val pageSize = 10

    override fun getLayoutResId(): Int {
        return R.layout.fragment_learn_list
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        recyclerView = findView(R.id.recyclerView)
        rlNoData = findView(R.id.rl_no_data)
        mRefreshLayout = findView(R.id.refreshLayout)
        mRefreshLayout.setRefreshHeader(ClassicsHeader(activity))
        mRefreshLayout.setRefreshFooter(ClassicsFooter(activity))
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = CollectAndHistoryAdapter(requireActivity(), mCollections)
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        updateData()
    }

    override fun initListener() {
        super.initListener()
        mRefreshLayout.setOnRefreshListener {
            pageNum = 1
            updateData()
        }
        mRefreshLayout.setOnLoadMoreListener {
            pageNum++
            updateData()
        }
    }

    private fun updateData() {
        val map = HashMap<String, Any?>()
        // Every value is sent as a string; the user id comes from UserManager's current user.
        map["userId"] = UserManager.getInstance().user.id.toString()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        val callback = object : ResultCallback<CollectAndHistoryBean>(CollectAndHistoryBean::class.java) {
            override fun onSuccess(data: CollectAndHistoryBean) {
                // 1000 is the delay in milliseconds before the header or footer closes. Both are
                // finished because either a refresh or a load-more may be running.
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
                val list = data.myCollections.list
                // Page 1 replaces the list; a page shorter than pageSize is the last one
                if (pageNum == 1) {
                    mCollections.clear()
                    mCollections.addAll(list)
                    // Clears a no-more-data state left by an earlier last page, so load-more works
                    // again after a refresh.
                    mRefreshLayout.setNoMoreData(false)
                    // With pageSize 10, a first page of 7 items marks the end at once, while a
                    // full page of 10 leaves load-more on.
                    if (list.size < pageSize) {
                        mRefreshLayout.finishRefreshWithNoMoreData()
                    }
                } else {
                    mCollections.addAll(list)
                    if (list.size < pageSize) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
                rlNoData.visibility = if (mCollections.isEmpty()) View.VISIBLE else View.GONE
                mAdapter.notifyDataSetChanged()
            }

            // This replaces ResultCallback.onError, so server error codes, parse failures and
            // network failures only close the spinners. onFailure is not called and the list stays
            // as it was.
            override fun onError(code: Int, msg: String) {
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
            }
        }
        // Both requests share the one callback; only the endpoint differs.
        if (type == TYPE_COLLECTION) {
            LearnRepo().collection(TAG, map, callback)
        } else {
            LearnRepo().myPlayLogs(TAG, map, callback)
        }
    }

    override fun isUseEventBus(): Boolean {
        return true
    }

    override fun eventMain(event: MessageEvent<*>) {
        super.eventMain(event)
        if ((type == TYPE_HISTORY && event.requestCode == EventConstant.UPDATE_RECORD)
            || (type == TYPE_COLLECTION && event.requestCode == EventConstant.UPDATE_COLLECT)
        ) {
            pageNum = 1
            updateData()
        }
    }
}
