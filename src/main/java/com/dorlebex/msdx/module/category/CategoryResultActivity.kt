/*
 * Shows a paged list of courses for the category id passed in the intent, with pull-to-refresh and
 * load-more. initView hands mCourseCatalogs to the adapter as the same list instance, so
 * updateData changes that list in place and then tells the adapter to redraw. initData reads the
 * id and fetches page 1, and the two refresh listeners set pageNum before calling updateData
 * again. The lateinit views assigned in initView must exist before any response arrives, because
 * both callbacks use them.
 */
package com.dorlebex.msdx.module.category

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.entity.CourseCatalogs
import com.dorlebex.msdx.entity.HomeBean
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback
import com.dorlebex.msdx.module.homepage.HomeRepo
import com.dorlebex.msdx.widget.CommonTitleBar

class CategoryResultActivity : AppBaseActivity() {

    lateinit var mRefreshLayout: SmartRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var categoryResultAdapter: CategoryResultAdapter
    lateinit var rlNoData: LinearLayout
    /**
     * Sent to the server as the tagIds parameter.
     */
    var categoryId: String = ""
    /**
     * Counts from 1: page 1 replaces the list, and any higher page appends to it.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * Shared by reference with the adapter, so it is only cleared and filled, never reassigned.
     */
    private val mCourseCatalogs: ArrayList<CourseCatalogs> = ArrayList()
    override fun initData() {
        // The !! throws if the activity was started without a categoryId extra.
        categoryId = intent.getStringExtra("categoryId")!!
        updateData()
    }

    /**
     * Builds the request for the current pageNum and puts the returned page into the list
     * according to that page number.
     */
    private fun updateData() {
        val map = HashMap<String, Any>()
        map["tagIds"] = categoryId
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = pageSize.toString()
        // updateSort is the only value put as an Int; the other values are strings.
        map["updateSort"] = 1
        showProgress(getString(R.string.wait))
        HomeRepo().homeCourses(TAG, map, object : ResultCallback<HomeBean>(HomeBean::class.java) {
            override fun onSuccess(data: HomeBean) {
                dismissProgress()
                // The 1000 ms delay keeps the header and footer visible for a moment before they
                // close.
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
                if (data.courseCatalogs.list != null && !data.courseCatalogs.list
                        .isEmpty()
                ) {
                    rlNoData.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    val mSizeCourse = data.courseCatalogs.list.size
                    val list: List<CourseCatalogs?>? = data.courseCatalogs.list
                    // Example with pageSize 10: page 1 returning 7 items replaces the list and
                    // sets no-more-data, while page 3 returning 10 items is appended and load-more
                    // stays enabled.
                    if (pageNum == 1) {
                        mCourseCatalogs.clear()
                        mCourseCatalogs.addAll(data.courseCatalogs.list)
                        // Turns load-more back on in case an earlier page had marked the list as
                        // finished.
                        mRefreshLayout.setNoMoreData(false)
                        if (mSizeCourse < pageSize) {
                            mRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        list?.let {
                            mCourseCatalogs.addAll(data.courseCatalogs.list)
                        }

                        if (mSizeCourse < pageSize) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                } else {
                    // An empty later page leaves the items already shown in place; only an empty
                    // first page switches to the no-data view.
                    if (pageNum == 1) {
                        rlNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                }
                // Redraws every row, because the list may have been replaced or extended.
                categoryResultAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                // Both finish calls run because the request may come from either a refresh or a
                // load more; a failed load more steps pageNum back, so the next one asks again.
                if (pageNum > 1) pageNum--
                mRefreshLayout.finishRefresh(1000)
                mRefreshLayout.finishLoadMore(1000)
                dismissProgress()
            }

        })
    }

    override fun initListener() {
        super.initListener()
        mRefreshLayout.setOnRefreshListener {
            pageNum = 1
            updateData()
        }
        mRefreshLayout.setOnLoadMoreListener {
            // pageNum advances before the request, so updateData always asks for the page just
            // requested.
            pageNum++
            updateData()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        categoryResultAdapter = CategoryResultAdapter(this, mCourseCatalogs)
        recyclerView.adapter = categoryResultAdapter
        // The rl_no_search view serves as the no-data placeholder.
        rlNoData = findViewById(R.id.rl_no_search)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mRefreshLayout.setRefreshHeader(ClassicsHeader(this))
        mRefreshLayout.setRefreshFooter(ClassicsFooter(this))
    }


    /**
     * Uses the category string as the title and hides the right-hand title item.
     */
    override fun addCommonTitlebar(root: RelativeLayout): View {
        val mTitlebar = CommonTitleBar(this, root)
        mTitlebar.initTitleBar(
            this, resources.getString(R.string.category),
            resources.getString(R.string.learn_edit), null
        )
        mTitlebar.mTitleRight.visibility = View.GONE
        return mTitlebar
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_cateory_result
    }
}
